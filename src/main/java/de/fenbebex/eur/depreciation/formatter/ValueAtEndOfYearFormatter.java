/*
 * Formats a receipt's value at the end of the business year fixed at construction, taken from the
 * record its depreciation strategy returns for that year. Text and HTML use the same source figure
 * but differ: text keeps the sign and omits the currency, while HTML hands the absolute value to
 * HtmlContentsHelper instead of the base span built with currency.
 */
package de.fenbebex.eur.depreciation.formatter;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.kernels.HtmlContentsHelper;
import de.fenbebex.eur.receipt.Receipt;
import de.fenbebex.eur.receipt.formatter.ReceiptContentsFormatter;
import de.fenbebex.htmltools.HtmlBodyElement;

import java.math.BigDecimal;

/**
 * A formatter which converts the amount at end of year to text.
 */
public class ValueAtEndOfYearFormatter extends DepreciationFormatter implements ReceiptContentsFormatter {
	public ValueAtEndOfYearFormatter(final BusinessYear businessYear) {
		super(businessYear);
	}

	@Override
	public String getFormattedReceiptContentsAsText(final LocalizationManager localizer, final Receipt r) {
		return getFormattedReceiptContents(localizer, r, false);
	}

	@Override
	protected String getFormattedReceiptContents(final LocalizationManager localizer, final Receipt r, final boolean addCurrency) {
		// The record is fetched from the receipt's strategy on every call; nothing is cached in
		// this formatter.
		final BigDecimal amount = getDepreciationInfo(r).getAmountEndOfYear();
		return localizer.amountToCurrencyString(amount, addCurrency);
	}

	@Override
	protected Object getReceiptInfo(final Receipt r) {
		return null;
	}

	@Override
	public HtmlBodyElement getFormattedReceiptContentsAsHtml(final LocalizationManager localizer, final BusinessYear businessYear, final Receipt r) {
		final BigDecimal amount = getDepreciationInfo(r).getAmountEndOfYear();
		return HtmlContentsHelper.createHtmlElementForValue(localizer, amount.abs());
	}
}
