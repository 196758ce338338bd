/*
 * Stand-in for the DJ swing suite library (package net.nextencia.dj.swingsuite), which no package
 * registry serves. It provides only the members that this program calls, written from those calls.
 */
package net.nextencia.dj.swingsuite;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Table helpers.
 */
public class SwingSuiteUtilities {
	/** Room added to the measured content so that the text is not cut at the column edge. */
	private static final int PADDING = 4;

	private SwingSuiteUtilities () {
	}

	/**
	 * Fits every column of the table to its content, see {@link #autoFitTableColumn(JTable, int, int)}.
	 */
	public static void autoFitTableColumns (JTable table, int maxWidth) {
		for (int i = 0; i < table.getColumnCount (); i++) {
			autoFitTableColumn (table, i, maxWidth);
		}
	}

	/**
	 * Sets the preferred width of a column to the width of its header or of its widest cell,
	 * whichever is larger, but not more than maxWidth.
	 *
	 * @param columnIndex The column index in the view.
	 */
	public static void autoFitTableColumn (JTable table, int columnIndex, int maxWidth) {
		TableColumn column = table.getColumnModel ().getColumn (columnIndex);
		int width = 0;
		TableCellRenderer headerRenderer = column.getHeaderRenderer ();
		if (headerRenderer == null && table.getTableHeader () != null) {
			headerRenderer = table.getTableHeader ().getDefaultRenderer ();
		}
		if (headerRenderer != null) {
			width = headerRenderer.getTableCellRendererComponent (table, column.getHeaderValue (), false, false, -1, columnIndex)
					.getPreferredSize ().width;
		}
		for (int row = 0; row < table.getRowCount (); row++) {
			width = Math.max (width, table.prepareRenderer (table.getCellRenderer (row, columnIndex), row, columnIndex)
					.getPreferredSize ().width);
		}
		width += table.getIntercellSpacing ().width + PADDING;
		column.setPreferredWidth (Math.min (width, maxWidth));
	}
}
