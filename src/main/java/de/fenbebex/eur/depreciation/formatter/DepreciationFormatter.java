package de.fenbebex.eur.depreciation.formatter;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.depreciation.DepreciationInfoRecord;
import de.fenbebex.eur.receipt.Receipt;
import de.fenbebex.eur.receipt.formatter.ReceiptContentsFormatter;
import de.fenbebex.htmltools.HtmlAlignment;
import de.fenbebex.htmltools.HtmlBodyElement;
import de.fenbebex.htmltools.HtmlSimpleElement;

/**
 * The abstract base class of depreciation formatter, which use depreciation information to format receipt contents.
 * Depending on the contents made available by the corresponding {@link DepreciationStrategy}, different contents
 * can be made available to the user.
 *
 * Some formatters operate on receipt information (like receipt amount or receipt date), others operate on
 * depreciation information provided by combining receipt information and one specific {@link BusinessYear}.
 */
public abstract class DepreciationFormatter implements ReceiptContentsFormatter {
	/**
	 * May be null, as ValueAtPurchaseFormatter passes null, so any subclass that calls
	 * getDepreciationInfo or getBusinessYear must be constructed with a real year.
	 */
	private final BusinessYear businessYear;

	public DepreciationFormatter(final BusinessYear businessYear) {
		super();
		this.businessYear = businessYear;
	}

	public BusinessYear getBusinessYear() {
		return businessYear;
	}

	/**
	 * Looks up the record for this formatter's own year, not the year passed to
	 * getFormattedReceiptContentsAsHtml.
	 */
	public DepreciationInfoRecord getDepreciationInfo(final Receipt r) {
		return r.getDepreciationStrategy().getInfoRecord(businessYear);
	}

	protected abstract String getFormattedReceiptContents(LocalizationManager localizer, Receipt r, boolean addCurrency);

	/**
	 * Default returns null; subclasses shown override it with null as well.
	 */
	protected Object getReceiptInfo(final Receipt r) {
		return null;
	}

	@Override
	public HtmlAlignment getHtmlAlignment() {
		return HtmlAlignment.RIGHT;
	}

	@Override
	public boolean nowrap() {
		return true;
	}

	@Override
	public HtmlBodyElement getFormattedReceiptContentsAsHtml(final LocalizationManager localizer, final BusinessYear businessYear, final Receipt r) {
		return new HtmlSimpleElement("span", null, "amount", null, getFormattedReceiptContents(localizer, r, true));
	}
}
