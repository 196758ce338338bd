package de.fenbebex.eur.gui;

import de.fenbebex.eur.receipt.gui.ReceiptGroupTableModel;
import de.fenbebex.tools.ToStringHelper;

/**
 * A {@link ReceiptCellRenderer} for percentage values.
 */
public class ReceiptPercentCellRenderer extends ReceiptCellRenderer {

	/**
	 * Constructs a new {@link ReceiptPercentCellRenderer} for the corresponding
	 * {@link ReceiptGroupTableModel}.
	 *
	 * @param tableModel the corresponding {@link ReceiptGroupTableModel}
	 */
	public ReceiptPercentCellRenderer(ReceiptGroupTableModel tableModel) {
		super(tableModel);
	}

	/**
	 * Lists are joined with ", " and each value gets a "%" suffix.
	 */
	private final ToStringHelper toStringHelper = new ToStringHelper(", ", "", "", "", "%");

	@Override
	public void setValue(Object value) {
		setText(toStringHelper.toString(value));
		setHorizontalAlignment(RIGHT);
	}

}
