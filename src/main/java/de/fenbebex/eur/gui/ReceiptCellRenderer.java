/*
 * Renders receipt table cells using the receipt in each row, found through the row sorter and the
 * ReceiptGroupTableModel. The font turns bold when the receipt has a depreciation strategy. The
 * text colour follows whether the receipt is deleted and whether it is paid.
 */
package de.fenbebex.eur.gui;

import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.gui.ReceiptGroupTableModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class ReceiptCellRenderer extends DefaultTableCellRenderer {
	
	private DefaultTableCellRenderer defaultrenderer = new DefaultTableCellRenderer();
	private ReceiptGroupTableModel tableModel;

	public ReceiptCellRenderer(ReceiptGroupTableModel tableModel) {
		super();
		this.tableModel = tableModel;
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		
		AbstractReceipt r = getReceipt(table, row);
		if (r != null && r.hasDepreciationStrategy()) {
			c.setFont(c.getFont().deriveFont(Font.BOLD));
		}		
		
		// A separate renderer that is never recoloured supplies the normal colour, because
		// DefaultTableCellRenderer.setForeground on this renderer would carry the last colour into
		// later cells.
		Color foreground = defaultrenderer.getTableCellRendererComponent(table,
				null, isSelected, hasFocus, row, column).getForeground();
		// Later checks win: deleted and paid gives light grey (white when selected), unpaid gives
		// red, and deleted and unpaid ends as orange.
		if (r != null && r.isDeleted())
			foreground = isSelected ? Color.WHITE : Color.LIGHT_GRAY;
		if (r != null && !r.isPaid())
			foreground = Color.RED;
		if (r != null && r.isDeleted() && !r.isPaid())
			foreground = Color.ORANGE;
		c.setForeground(foreground);
		
		return c;
	}
	
	/**
	 * Converts the view row to the model row, so the table must have a row sorter.
	 */
	protected final AbstractReceipt getReceipt(JTable table, int row) {
		return tableModel.getItemAt(table.getRowSorter()
				.convertRowIndexToModel(row));
	}
	
	protected TableCellRenderer getDefaultRenderer() {
		return defaultrenderer;
	}

}
