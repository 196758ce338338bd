/*
 * Shows a single date from a receipt's history as right-aligned, non-wrapping text. Subclasses
 * choose which date through getDate. A receipt without a history, or a history with no such date,
 * yields the localized unknown-date text instead. The HTML variant wraps the same text.
 */
package de.fenbebex.eur.receipt.formatter;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.datetools.Date;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.data.date.History;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.Receipt;
import de.fenbebex.htmltools.HtmlAlignment;
import de.fenbebex.htmltools.HtmlBodyElement;
import de.fenbebex.htmltools.HtmlText;

public abstract class ReceiptHistoryFormatter implements ReceiptContentsFormatter
{
  /**
   * The localized fallback text is fetched once per instance, in the constructor.
   */
  private final String UNKNOWN ;
  private final Date.DateFormat dateFormat;

  public ReceiptHistoryFormatter(final Date.DateFormat dateFormat)
  {
    this.dateFormat = dateFormat;
    UNKNOWN = TextPool.getString("textDateUnknown");
  }

  @Override
  public String getFormattedReceiptContentsAsText(LocalizationManager localizationManager, Receipt r)
  {
    // The cast is unconditional, so a Receipt that is not an AbstractReceipt throws
    // ClassCastException.
    AbstractReceipt receipt = (AbstractReceipt)r;
    History history = receipt.getHistory();

    if (history != null)
    {
      Date date = getDate(history);

      if (date != null)
      {
        return(date.formatDate(dateFormat));
      }
      else
      {
        return(UNKNOWN);
      }
    }

    return(UNKNOWN);
  }

  /**
   * Called only with a non-null history; returning null makes the column show the unknown-date
   * text.
   */
  protected abstract Date getDate(History history);

  @Override
  public HtmlBodyElement getFormattedReceiptContentsAsHtml(LocalizationManager localizationManager, BusinessYear businessYear, Receipt r)
  {
    return(new HtmlText(getFormattedReceiptContentsAsText(localizationManager, r)));
  }

  @Override
  public HtmlAlignment getHtmlAlignment()
  {
    return(HtmlAlignment.RIGHT);
  }

  @Override
  public boolean nowrap()
  {
    return true;
  }
}
