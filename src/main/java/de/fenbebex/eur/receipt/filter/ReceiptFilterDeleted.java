package de.fenbebex.eur.receipt.filter;

import de.fenbebex.eur.receipt.Receipt;

/**
 * Class implementing the {@link ReceiptFilter} interface that filters only deleted Receipts.
 * 
 */
public class ReceiptFilterDeleted implements ReceiptFilter {

	@Override
	public boolean useReceipt(final Receipt r) {
		// Accepts deleted receipts only.
		return r.isDeleted();
	}

}
