package de.fenbebex.eur.receipt.filter;

/**
 * {@code ReceiptListFilterDeletedReceipts} is a {@link ReceiptListFilter} object that filters out all non-deleted Receipts.
 * 
 */
public class ReceiptListFilterDeletedReceipts extends ReceiptListFilter {

	/**
	 * Creates a new ReceiptListFilterDeletedReceipts object.
	 */
	public ReceiptListFilterDeletedReceipts() {
		// Keeps only receipts whose isDeleted() is true.
		super(new ReceiptFilterDeleted());
	}

}
