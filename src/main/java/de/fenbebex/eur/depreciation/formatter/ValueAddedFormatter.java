/*
 * Formats the amount added to a receipt's depreciation record in the formatter's business year,
 * read through the inherited getDepreciationInfo. Text output passes the signed amount without
 * currency, while HTML output passes its absolute value to HtmlContentsHelper, so a negative
 * amount shows its sign only in text.
 */
package de.fenbebex.eur.depreciation.formatter;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.kernels.HtmlContentsHelper;
import de.fenbebex.eur.receipt.Receipt;
import de.fenbebex.htmltools.HtmlBodyElement;

import java.math.BigDecimal;

/**
 * A formatter which converts the amount added in the specified businessyear to text.
 */
public class ValueAddedFormatter extends DepreciationFormatter {

	/**
	 * The year given here picks which DepreciationInfoRecord every later call reads.
	 */
	public ValueAddedFormatter(final BusinessYear businessYear) {
		super(businessYear);
	}

	@Override
	public String getFormattedReceiptContentsAsText(final LocalizationManager localizer, final Receipt r) {
		return getFormattedReceiptContents(localizer, r, false);
	}

	@Override
	protected String getFormattedReceiptContents(final LocalizationManager localizer, final Receipt r, final boolean addCurrency) {
		final BigDecimal amount = getDepreciationInfo(r).getAmountAdded();
		return localizer.amountToCurrencyString(amount, addCurrency);
	}

	@Override
	protected Object getReceiptInfo(final Receipt r) {
		return null;
	}

	/**
	 * The businessYear parameter is ignored; the constructor's year decides the record, and abs()
	 * drops any sign.
	 */
	@Override
	public HtmlBodyElement getFormattedReceiptContentsAsHtml(final LocalizationManager localizer, final BusinessYear businessYear, final Receipt r) {
		final BigDecimal amount = getDepreciationInfo(r).getAmountAdded();
		return HtmlContentsHelper.createHtmlElementForValue(localizer, amount.abs());
	}
}
