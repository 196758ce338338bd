/*
 * Shows a receipt's incoming tax account numbers as one left-aligned, wrapping string produced by
 * a ToStringHelper. The HTML variant wraps the same string.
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

public class ReceiptTaxIncomingAccountNumberFormatter implements ReceiptContentsFormatter
{
  /**
   * One helper per formatter, reused for every receipt formatted by it.
   */
  public final ToStringHelper toStringHelper = new ToStringHelper();

  @Override
  public String getFormattedReceiptContentsAsText(LocalizationManager localizationManager, Receipt r)
  {
    // The collection is passed to the helper unchanged; the string's format, including for an
    // empty collection, is decided there.
    Collection<Integer> taxAccounts = r.getIncomingTaxAccountNumbers();

    return toStringHelper.toString(taxAccounts);
  }

  @Override
  public HtmlBodyElement getFormattedReceiptContentsAsHtml(LocalizationManager localizationManager, BusinessYear businessYear, Receipt r)
  {
    return(new HtmlText(getFormattedReceiptContentsAsText(localizationManager,r)));
  }

  @Override
  public HtmlAlignment getHtmlAlignment()
  {
    return(HtmlAlignment.LEFT);
  }

  @Override
  public boolean nowrap()
  {
    return false;
  }
}
