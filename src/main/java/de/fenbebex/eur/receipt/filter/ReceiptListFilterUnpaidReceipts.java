package de.fenbebex.eur.receipt.filter;

/**
 * {@code ReceiptListFilterUnpaidReceipts} is a {@link ReceiptListFilter} object that filters out all paid Receipts.
 * 
 */
public class ReceiptListFilterUnpaidReceipts extends ReceiptListFilter {

	/**
	 * Creates a new ReceiptListFilterUnpaidReceipts object.
	 */
	public ReceiptListFilterUnpaidReceipts() {
		// Keeps only receipts whose isPaid() is false.
		super(new ReceiptFilterUnpaid());
	}

}
