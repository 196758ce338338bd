/*
 * Builds a chain of receipt input dialogs, starting with a simple and a split input, and asks the
 * chain which dialog fits a given receipt.
 */
package de.fenbebex.eur.receipt.gui;

import de.fenbebex.eur.receipt.Receipt;

/**
 * Maps a receipt to a suitable input dialog.
 */
public class ReceiptInputChain {

	private static AbstractReceiptInput first;
	static {
		addReceiptInput(new SimpleReceiptInput());
		addReceiptInput(new SplitReceiptInput());
	}

	public static void addReceiptInput(AbstractReceiptInput receiptInput) {
		if (first == null) {
			first = receiptInput;
		} else {
			// Later inputs are handed to the head, which links them into the rest of the chain.
			first.addReceiptInput(receiptInput);
		}
	}

	public static AbstractReceiptInput getReceiptInputFor(Receipt r) {
		if (first == null)
			return null;
		return first.getReceiptInputFor(r);
	}

}
