/*
 * Formats the extra depreciation recorded for a receipt in the formatter's business year. Text
 * output formats the signed amount without currency; HTML output replaces the base span and passes
 * the absolute amount to HtmlContentsHelper, so a negative extra depreciation loses its sign only
 * in HTML.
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
 * A formatter which converts the additional depreciation in a specific {@link BusinessYear}.
 */
public class ValueExtraDepreciationFormatter extends DepreciationFormatter implements ReceiptContentsFormatter {
	public ValueExtraDepreciationFormatter(final BusinessYear businessYear) {
		super(businessYear);
	}

	@Override
	public String getFormattedReceiptContentsAsText(final LocalizationManager localizer, final Receipt r) {
		return getFormattedReceiptContents(localizer, r, false);
	}

	@Override
	protected String getFormattedReceiptContents(final LocalizationManager localizer, final Receipt r, final boolean addCurrency) {
		final BigDecimal amount = getDepreciationInfo(r).getExtraDepreciation();
		return localizer.amountToCurrencyString(amount, addCurrency);
	}

	@Override
	protected Object getReceiptInfo(final Receipt r) {
		return null;
	}

	/**
	 * The businessYear argument goes unused; the year given to the constructor chose the record in
	 * getDepreciationInfo.
	 */
	@Override
	public HtmlBodyElement getFormattedReceiptContentsAsHtml(final LocalizationManager localizer, final BusinessYear businessYear, final Receipt r) {
		final BigDecimal amount = getDepreciationInfo(r).getExtraDepreciation();
		return HtmlContentsHelper.createHtmlElementForValue(localizer, amount.abs());
	}
}
