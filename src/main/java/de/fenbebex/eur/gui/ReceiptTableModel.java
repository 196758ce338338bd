package de.fenbebex.eur.gui;

import de.fenbebex.eur.receipt.AbstractReceipt;

/**
 * Model is used to access a receipt from a given row in the receipt table view.
 */
public interface ReceiptTableModel {
	/**
	 * Row indexes are those of the table view; implementations map a row back to the receipt shown
	 * there.
	 */
	AbstractReceipt getItemAt(int row);
}
