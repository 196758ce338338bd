package de.fenbebex.eur.receipt.filter;

import de.fenbebex.eur.receipt.Receipt;

/**
 * Class implementing the {@link ReceiptFilter} interface that filters all non-deleted Receipts.
 * 
 */
public class ReceiptFilterNotDeleted implements ReceiptFilter {

	@Override
	public boolean useReceipt(final Receipt r) {
		// Accepts non-deleted receipts only.
		return !r.isDeleted();
	}

}
