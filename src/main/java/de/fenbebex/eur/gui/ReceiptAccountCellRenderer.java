/*
 * Adds a tooltip to the cells drawn by ReceiptCollectionCellRenderer, taken from TooltipCenter's
 * account tip for the receipt in that row.
 */
package de.fenbebex.eur.gui;

import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.gui.ReceiptGroupTableModel;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;

public class ReceiptAccountCellRenderer extends
		ReceiptCollectionCellRenderer {

	public ReceiptAccountCellRenderer(ReceiptGroupTableModel tableModel) {
		super(tableModel);

	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		JLabel outputComponent = (JLabel)super.getTableCellRendererComponent(
				table, value, isSelected, hasFocus, row, column);
		AbstractReceipt r = getReceipt(table, row);

		// When no receipt belongs to the row, the cell is returned without setting a tooltip.
		if (r == null)
			return outputComponent;
		
		outputComponent.setToolTipText(TooltipCenter.getInstance().getAccountTip(r));
		return outputComponent;
	}

}
