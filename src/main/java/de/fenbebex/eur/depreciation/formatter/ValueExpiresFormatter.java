/*
 * Formats the amount expired in the constructor's business year, taken from that year's
 * depreciation record. HTML output comes from the base class, a span with the signed amount and
 * currency; text output is the same figure without currency.
 */
package de.fenbebex.eur.depreciation.formatter;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.receipt.Receipt;
import de.fenbebex.eur.receipt.formatter.ReceiptContentsFormatter;

import java.math.BigDecimal;

/**
 * A formatter which converts the amount expired in the specified businessyear to text.
 */
public class ValueExpiresFormatter extends DepreciationFormatter implements ReceiptContentsFormatter {
	public ValueExpiresFormatter(final BusinessYear businessYear) {
		super(businessYear);
	}

	@Override
	public String getFormattedReceiptContentsAsText(final LocalizationManager localizer, final Receipt r) {
		return getFormattedReceiptContents(localizer, r, false);
	}

	@Override
	protected String getFormattedReceiptContents(final LocalizationManager localizer, final Receipt r, final boolean addCurrency) {
		// Unlike the formatters that override HTML output, the sign is kept in both outputs.
		final BigDecimal amount = getDepreciationInfo(r).getExpiredAmount();
		return localizer.amountToCurrencyString(amount, addCurrency);
	}

	@Override
	protected Object getReceiptInfo(final Receipt r) {
		return null;
	}
}
