/*
 * Keeps ReceiptCellRenderer's receipt font and colours but sets each cell's text through
 * ToStringHelper instead of the default conversion.
 */
package de.fenbebex.eur.gui;

import de.fenbebex.eur.receipt.gui.ReceiptGroupTableModel;
import de.fenbebex.tools.ToStringHelper;

public class ReceiptCollectionCellRenderer extends ReceiptCellRenderer {

	public ReceiptCollectionCellRenderer(ReceiptGroupTableModel tableModel) {
		super(tableModel);
	}
	
	private final ToStringHelper toStringHelper = new ToStringHelper();

	@Override
	public void setValue(Object value) {
		setText(toStringHelper.toString(value));
	}
}
