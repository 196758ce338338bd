/*
 * Formats the depreciation of a receipt in the business year given at construction, read from the
 * strategy's record for that year. HTML output is not overridden, so it comes from the base span
 * holding the signed amount with currency, while text output omits the currency.
 */
package de.fenbebex.eur.depreciation.formatter;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.receipt.Receipt;
import de.fenbebex.eur.receipt.formatter.ReceiptContentsFormatter;

import java.math.BigDecimal;

/**
 * A formatter which converts the depreciation of a specific {@link Receipt} in a specific {@link BusinessYear}.
 */
public class ValueDepreciationFormatter extends DepreciationFormatter implements ReceiptContentsFormatter {
	public ValueDepreciationFormatter(final BusinessYear businessYear) {
		super(businessYear);
	}

	@Override
	public String getFormattedReceiptContentsAsText(final LocalizationManager localizer, final Receipt r) {
		return getFormattedReceiptContents(localizer, r, false);
	}

	@Override
	protected String getFormattedReceiptContents(final LocalizationManager localizer, final Receipt r, final boolean addCurrency) {
		// No abs() here, so a negative depreciation keeps its sign in both outputs.
		final BigDecimal amount = getDepreciationInfo(r).getDepreciation();
		return localizer.amountToCurrencyString(amount, addCurrency);
	}

	@Override
	protected Object getReceiptInfo(final Receipt r) {
		return null;
	}
}
