package de.fenbebex.guitools;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Computes a viewport size for a table in a scroll pane from the widths of its headers and cells.
 */
public class TableColumnsSizer {

	/**
	 * Returns a size whose width is the sum of the column widths (each the widest of header and
	 * cells) and whose height is the given number of rows.
	 */
	public Dimension getPreferredScrollableViewportSize (JTable table, int rows) {
		int width = 0;
		// The margin is added once per column. For example, columns of 50, 80 and 40 with a margin
		// of 1 give a width of 173.
		int margin = table.getColumnModel ().getColumnMargin ();
		for (int col = 0; col < table.getColumnCount (); col++) {
			width += getColumnWidth (table, col) + margin;
		}
		// The height assumes every row has the table's common row height.
		return new Dimension (width, rows * table.getRowHeight ());
	}

	private int getColumnWidth (JTable table, int col) {
		TableColumn column = table.getColumnModel ().getColumn (col);
		TableCellRenderer headerRenderer = column.getHeaderRenderer ();
		if (headerRenderer == null && table.getTableHeader () != null) {
			headerRenderer = table.getTableHeader ().getDefaultRenderer ();
		}
		int width = 0;
		if (headerRenderer != null) {
			// Row -1 is passed because the header belongs to no row.
			Component header = headerRenderer.getTableCellRendererComponent (table, column.getHeaderValue (), false, false, -1, col);
			width = header.getPreferredSize ().width;
		}
		for (int row = 0; row < table.getRowCount (); row++) {
			// prepareRenderer sets the renderer up with the cell's value as the table would paint
			// it. Every row is measured, so the cost grows with the row count.
			Component cell = table.prepareRenderer (table.getCellRenderer (row, col), row, col);
			width = Math.max (width, cell.getPreferredSize ().width);
		}
		return width;
	}
}
