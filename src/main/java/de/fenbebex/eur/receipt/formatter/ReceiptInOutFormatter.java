/*
 * Marks a receipt's direction in a centered column: "+" for incoming, "-" for outgoing, and an
 * empty string when it is neither. The HTML variant wraps the same sign.
 */
package de.fenbebex.eur.receipt.formatter;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.receipt.Receipt;
import de.fenbebex.htmltools.HtmlAlignment;
import de.fenbebex.htmltools.HtmlBodyElement;
import de.fenbebex.htmltools.HtmlText;

public class ReceiptInOutFormatter implements ReceiptContentsFormatter
{
  @Override
  public String getFormattedReceiptContentsAsText(LocalizationManager localizationManager, Receipt r)
  {
    // The incoming check runs first, so a receipt reporting both directions shows "+".
    if (r.isIncomingReceipt())
    {
      return "+";
    }
    else if (r.isOutgoingReceipt())
    {
      return "-";
    }

    return "";
  }

  @Override
  public HtmlBodyElement getFormattedReceiptContentsAsHtml(LocalizationManager localizationManager, BusinessYear businessYear, Receipt r)
  {
    return new HtmlText(getFormattedReceiptContentsAsText(localizationManager,r));
  }

  protected Object getReceiptInfo(Receipt r)
  {
    return null;
  }

  @Override
  public HtmlAlignment getHtmlAlignment()
  {
    return(HtmlAlignment.CENTER);
  }

  @Override
  public boolean nowrap()
  {
    return false;
  }
}
