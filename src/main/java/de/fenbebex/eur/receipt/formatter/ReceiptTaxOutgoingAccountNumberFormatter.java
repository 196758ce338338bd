/*
 * Renders a receipt's outgoing tax account numbers as one string through a ToStringHelper, and
 * wraps that same string in an HtmlText for HTML output, so the text and HTML views always show
 * identical content; the HTML column is left-aligned and may wrap.
 */
package de.fenbebex.eur.receipt.formatter;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.receipt.Receipt;
import de.fenbebex.htmltools.HtmlAlignment;
import de.fenbebex.htmltools.HtmlBodyElement;
import de.fenbebex.htmltools.HtmlText;
import de.fenbebex.tools.ToStringHelper;

import java.util.Collection;

public class ReceiptTaxOutgoingAccountNumberFormatter implements ReceiptContentsFormatter {

  //////////////////////////////////////////////////////////////////////

  public final ToStringHelper toStringHelper = new ToStringHelper();

  //////////////////////////////////////////////////////////////////////

  public ReceiptTaxOutgoingAccountNumberFormatter() {
  }

  //////////////////////////////////////////////////////////////////////

  @Override
  public String getFormattedReceiptContentsAsText(final LocalizationManager localizationManager,
                                                  final Receipt r) {
    final Collection<Integer> taxAccounts = r.getOutgoingTaxAccountNumbers();
    // The whole collection is formatted by the helper's default settings; an empty collection is
    // passed through unchanged, so the result is whatever the helper produces for it.
    return toStringHelper.toString(taxAccounts);
  }

  @Override
  public HtmlBodyElement getFormattedReceiptContentsAsHtml(final LocalizationManager localizationManager,
                                                           final BusinessYear businessYear,
                                                           final Receipt r) {
    // Reuses the text result, so any change to the text format also changes the HTML cell.
    return new HtmlText(getFormattedReceiptContentsAsText(localizationManager, r));
  }

  @Override
  public HtmlAlignment getHtmlAlignment() {
    return HtmlAlignment.LEFT;
  }

  @Override
  public boolean nowrap() {
    // Returning false lets long account lists wrap in the HTML cell.
    return false;
  }

  //////////////////////////////////////////////////////////////////////

}
