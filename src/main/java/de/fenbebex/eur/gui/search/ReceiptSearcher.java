package de.fenbebex.eur.gui.search;

import de.fenbebex.eur.receipt.Receipt;

/**
 * Interface for filtering {@link Receipt}s when searching them.
 *
 */
public interface ReceiptSearcher
{
	/**
	 * Checks if the given {@link Receipt} is to be selected by the object implementing {@link ReceiptSearcher}.
	 *
	 * @param r the {@link Receipt} to be tested.
	 * @return true if the object implementing {@link ReceiptSearcher} deems the {@link Receipt} 'r' to be selected; false otherwise.
	 */
	boolean selectReceipt(Receipt r);

	/**
	 * Return the value of the internal flag "should be inverted".
	 *
	 * @return true if the search result is supposed to be inverted.
	 */
	boolean isInverted();

	/**
	 * Setting the flag for inverting the search result to the given state.
	 *
	 * @param inverted the flag's state to be set.
	 */
	void setInverted(boolean inverted);

	/**
	 * Method which returns true if a result could be selected but is supposed to be inverted, test 'selectReceipt' is negated.
	 * If the result is supposed to not be inverted, 'selectReceipt' is returned.
	 *
	 * @param selectReceipt The result of a selection of a receipt.
	 * @return true if either the result of the selection was true but is supposed to be inverted or if the result of the selection
	 *         was false but is supposed to be non-inverted.
	 */
	default boolean invert(final boolean selectReceipt)
	{
		// Only applies the inversion; callers have to pass the result of selectReceipt through
		// this method themselves.
		if (isInverted())
		{
			return !selectReceipt;
		}
		return selectReceipt;
	}
}
