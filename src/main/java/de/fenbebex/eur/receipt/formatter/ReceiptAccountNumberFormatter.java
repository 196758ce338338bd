package de.fenbebex.eur.receipt.formatter;

import de.fenbebex.eur.receipt.Receipt;
import de.fenbebex.htmltools.HtmlBodyElement;
import de.fenbebex.htmltools.HtmlText;
import de.fenbebex.tools.ToStringHelper;

/**
 * ReceiptContentsFormatter to extract the account numbers attached to a {@link Receipt}.<br>
 * The account information is formatted by its {@link #toStringHelper toStringHelper}.
 * 
 */
public class ReceiptAccountNumberFormatter extends AbstractReceiptContentsFormatter {

	/** ToStringHelper used to format the results. */
	public final ToStringHelper toStringHelper;

	/**
	 * Initializes a new ReceiptAccountNumberFormatter.
	 */
	public ReceiptAccountNumberFormatter() {
		// Id 4 is not an amount id, so getReceiptInfo returns the raw value with no account or
		// sign handling.
		super(4);
		this.toStringHelper = new ToStringHelper();
	}

	@Override
	public String getFormattedReceiptContentsAsText(final Receipt r) {
		final Object accountInformation = getReceiptInfo(r);
		// Formatting of collections and null is left entirely to ToStringHelper.
		return this.toStringHelper.toString(accountInformation);
	}

	@Override
	public HtmlBodyElement getFormattedReceiptContentsAsHtml(final Receipt r) {
		return new HtmlText(getFormattedReceiptContentsAsText(r));
	}

}
