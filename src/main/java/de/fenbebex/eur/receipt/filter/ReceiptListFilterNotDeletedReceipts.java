package de.fenbebex.eur.receipt.filter;

/**
 * {@code ReceiptListFilterNotDeletedReceipts} is a {@link ReceiptListFilter} object that filters out all deleted Receipts.
 * 
 */
public class ReceiptListFilterNotDeletedReceipts extends ReceiptListFilter {

	/**
	 * Creates a new ReceiptListFilterNotDeletedReceipts object.
	 */
	public ReceiptListFilterNotDeletedReceipts() {
		// Keeps only receipts whose isDeleted() is false.
		super(new ReceiptFilterNotDeleted());
	}

}
