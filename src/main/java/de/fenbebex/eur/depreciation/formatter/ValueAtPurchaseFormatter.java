/*
 * Formats the receipt's amount excluding tax, read directly from the receipt rather than from any
 * depreciation record, so the figure does not depend on a business year. Both text and HTML output
 * use the absolute value.
 */
package de.fenbebex.eur.depreciation.formatter;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.kernels.HtmlContentsHelper;
import de.fenbebex.eur.receipt.Receipt;
import de.fenbebex.eur.receipt.ReceiptInfo;
import de.fenbebex.htmltools.HtmlBodyElement;

import java.math.BigDecimal;

/**
 * A formatter which converts the amount paid excluding tax to string.
 */
public class ValueAtPurchaseFormatter extends DepreciationFormatter {
	/**
	 * Passes a null year, so getBusinessYear returns null here; this class never calls
	 * getDepreciationInfo.
	 */
	public ValueAtPurchaseFormatter() {
		super(null);
	}

	@Override
	public String getFormattedReceiptContentsAsText(final LocalizationManager localizer, final Receipt r) {
		return getFormattedReceiptContents(localizer, r, false);
	}

	@Override
	protected String getFormattedReceiptContents(final LocalizationManager localizer, final Receipt r, final boolean addCurrency) {
		// The cast expects the receipt to hold this info as a BigDecimal; any other type throws
		// ClassCastException, and a null value fails at abs().
		final BigDecimal amount = (BigDecimal) r.getReceiptInfo(ReceiptInfo.GET_INFO_RECEIPT_AMOUNT_EXCLUDING_TAX);
		return localizer.amountToCurrencyString(amount.abs(), addCurrency);
	}

	@Override
	public HtmlBodyElement getFormattedReceiptContentsAsHtml(final LocalizationManager localizer, final BusinessYear businessYear, final Receipt r) {
		final BigDecimal amount = (BigDecimal) r.getReceiptInfo(ReceiptInfo.GET_INFO_RECEIPT_AMOUNT_EXCLUDING_TAX);
		return HtmlContentsHelper.createHtmlElementForValue(localizer, amount.abs());
	}
}
