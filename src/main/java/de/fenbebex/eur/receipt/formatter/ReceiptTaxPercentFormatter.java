/*
 * Formats a receipt's percent-tax info, taken from GET_INFO_RECEIPT_PERCENT_TAX, with two
 * ToStringHelper instances that share one separator. Text output uses the plain helper, while HTML
 * output uses a helper configured with a trailing "%". Both paths go through
 * getFormattedReceiptContents, so they differ only in the helper passed in.
 */
package de.fenbebex.eur.receipt.formatter;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.receipt.Receipt;
import de.fenbebex.eur.receipt.ReceiptInfo;
import de.fenbebex.htmltools.HtmlBodyElement;
import de.fenbebex.htmltools.HtmlText;
import de.fenbebex.tools.ToStringHelper;

public class ReceiptTaxPercentFormatter extends AbstractReceiptContentsFormatter {

  //////////////////////////////////////////////////////////////////////

  private final ToStringHelper toStringHelperPercent;
  private final ToStringHelper toStringHelperPlain;

  //////////////////////////////////////////////////////////////////////

  public ReceiptTaxPercentFormatter(final String separator) {
    // The base class receives no business year, only the percent-tax info id.
    super(null, ReceiptInfo.GET_INFO_RECEIPT_PERCENT_TAX);
    // Apart from the separator, this helper is built with extra string arguments ending in "%"; it
    // is used only for HTML output.
    toStringHelperPercent = new ToStringHelper(separator, "", "", "", "%");
    toStringHelperPlain = new ToStringHelper(separator);
  }

  //////////////////////////////////////////////////////////////////////

  @Override
  public String getFormattedReceiptContentsAsText(final LocalizationManager localizationManager,
                                                  final Receipt r) {
    return getFormattedReceiptContents(r, toStringHelperPlain);
  }

  /**
   * Public entry point for either helper: it fetches the raw tax info object and lets the given
   * helper format it.
   */
  public String getFormattedReceiptContents(final Receipt r, final ToStringHelper toStringHelper) {
    final Object taxInfo = getReceiptInfo(r);
    return toStringHelper.toString(taxInfo);
  }

  @Override
  public HtmlBodyElement getFormattedReceiptContentsAsHtml(final LocalizationManager localizationManager,
                                                           final BusinessYear ignored,
                                                           final Receipt r) {
    return new HtmlText(getFormattedReceiptContents(r, toStringHelperPercent));
  }

  @Override
  protected Object getReceiptInfo(final Receipt r) {
    // Reads the percent-tax info directly from the receipt by the same id passed to the base
    // constructor.
    return r.getReceiptInfo(ReceiptInfo.GET_INFO_RECEIPT_PERCENT_TAX);
  }

  //////////////////////////////////////////////////////////////////////

}
