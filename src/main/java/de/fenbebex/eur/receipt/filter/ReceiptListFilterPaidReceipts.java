package de.fenbebex.eur.receipt.filter;

/**
 * {@code ReceiptListFilterPaidReceipts} is a {@link ReceiptListFilter} object that filters out all unpaid Receipts.
 * 
 */
public class ReceiptListFilterPaidReceipts extends ReceiptListFilter {

	/**
	 * Creates a new ReceiptListFilterPaidReceipts object.
	 */
	public ReceiptListFilterPaidReceipts() {
		// Keeps only receipts whose isPaid() is true.
		super(new ReceiptFilterPaid());
	}

}
