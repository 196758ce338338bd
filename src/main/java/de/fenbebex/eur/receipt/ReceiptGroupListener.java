/*
 * Callbacks a receipt group sends to its registered listeners when its receipts change.
 */
package de.fenbebex.eur.receipt;

public interface ReceiptGroupListener {
	void receiptGroupChanged();

	void receiptAdded(Receipt r, int position);

	void receiptDeleted(Receipt r, int position);

	void receiptChanged(Receipt r, int position);
}
