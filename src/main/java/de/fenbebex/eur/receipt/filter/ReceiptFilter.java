package de.fenbebex.eur.receipt.filter;

import de.fenbebex.eur.receipt.Receipt;

/**
 * The {@code ReceiptFilter} is used to decide if a {@link Receipt} should be processed or not. The decision is made for a single Receipt only and thus
 * may be used by different classes that process a {@link Collection} of Receipts like {@link List ReceiptLists}, {@link SortedSet SortedSets of
 * Receipts}, a source set of Receipts that is separated by a ReceiptFilter etc.
 * 
 */
public interface ReceiptFilter {
	/**
	 * Checks if a given {@link Receipt} should be processed by the object that calls this method.
	 * 
	 * @param r {@link Receipt} to be processed.
	 * @return {@code true} if the Receipt may be processed.<br>
	 *         {@code false} if the Receipt should not be processed.
	 */
	public boolean useReceipt(final Receipt r);
}
