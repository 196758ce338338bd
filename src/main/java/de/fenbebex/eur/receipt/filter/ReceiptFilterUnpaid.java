package de.fenbebex.eur.receipt.filter;

import de.fenbebex.eur.receipt.Receipt;

/**
 * Class implementing the {@link ReceiptFilter} interface that filters only those Receipts that are <b>not</b> paid.
 * 
 */
public class ReceiptFilterUnpaid implements ReceiptFilter {

	@Override
	public boolean useReceipt(final Receipt r) {
		// Accepts unpaid receipts only.
		return !r.isPaid();
	}

}
