/*
 * Formats a receipt's value at the start of the formatter's business year, except when that year
 * equals the depreciation strategy's start year. In that case text output is an empty string, HTML
 * output is an element built from all-null arguments, and the protected formatter yields a
 * formatted zero. Otherwise the start-of-year amount from that year's depreciation record is used,
 * signed in text and absolute in HTML.
 */
package de.fenbebex.eur.depreciation.formatter;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.eur.data.EurConstants;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.kernels.HtmlContentsHelper;
import de.fenbebex.eur.receipt.Receipt;
import de.fenbebex.htmltools.HtmlBodyElement;
import de.fenbebex.htmltools.HtmlFactory;

import java.math.BigDecimal;

/**
 * A formatter which converts the amount at start of year to text.
 */
public class ValueAtStartOfYearFormatter extends DepreciationFormatter {
	public ValueAtStartOfYearFormatter(final BusinessYear businessYear) {
		super(businessYear);
	}

	@Override
	public String getFormattedReceiptContentsAsText(final LocalizationManager localizer, final Receipt r) {
		// Checked before formatting so the strategy's start year shows blank rather than a zero
		// amount.
		if (!getBusinessYear().equals(r.getDepreciationStrategy().getStartYear())) {
			return getFormattedReceiptContents(localizer, r, false);
		} else {
			return "";
		}
	}

	@Override
	protected String getFormattedReceiptContents(final LocalizationManager localizer, final Receipt r, final boolean addCurrency) {
		if (!getBusinessYear().equals(r.getDepreciationStrategy().getStartYear())) {
			final BigDecimal amount = getDepreciationInfo(r).getAmountStartOfYear();
			return localizer.amountToCurrencyString(amount, addCurrency);
		} else {
			// Returns a formatted zero without consulting the depreciation record for that year.
			return localizer.amountToCurrencyString(EurConstants.ZERO, addCurrency);
		}
	}

	@Override
	protected Object getReceiptInfo(final Receipt r) {
		return null;
	}

	@Override
	public HtmlBodyElement getFormattedReceiptContentsAsHtml(final LocalizationManager localizer, final BusinessYear businessYear, final Receipt r) {
		if (!getBusinessYear().equals(r.getDepreciationStrategy().getStartYear())) {
			final BigDecimal amount = getDepreciationInfo(r).getAmountStartOfYear();
			return HtmlContentsHelper.createHtmlElementForValue(localizer, amount.abs());
		} else {
			return HtmlFactory.createHtmlBodyElement(null, null, null, null, null);
		}
	}
}
