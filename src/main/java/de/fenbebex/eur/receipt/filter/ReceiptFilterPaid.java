package de.fenbebex.eur.receipt.filter;

import de.fenbebex.eur.receipt.Receipt;

/**
 * Class implementing the {@link ReceiptFilter} interface that filters only those Receipts that are paid.
 * 
 */
public class ReceiptFilterPaid implements ReceiptFilter {

	@Override
	public boolean useReceipt(final Receipt r) {
		// Accepts paid receipts only.
		return r.isPaid();
	}

}
