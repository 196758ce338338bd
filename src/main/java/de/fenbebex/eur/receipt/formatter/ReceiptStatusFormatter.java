/*
 * Renders a receipt's status as a 48 by 12 pixel container of small divs whose CSS classes select
 * paid or unpaid, deleted, attachment and depreciation icons. A status that does not apply is
 * filled with the empty icon class rather than being left out. The text variant returns an empty
 * string, so the status appears only in HTML output.
 */
package de.fenbebex.eur.receipt.formatter;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.Receipt;
import de.fenbebex.htmltools.HtmlAlignment;
import de.fenbebex.htmltools.HtmlBodyElement;
import de.fenbebex.htmltools.HtmlContainer;

public class ReceiptStatusFormatter implements ReceiptContentsFormatter
{
  private static final String CSS_CLASS_ICON_DEPRECIATION = "iconDepreciation";
  private static final String CSS_CLASS_ICON_ATTACHMENT = "iconAttachment";
  private static final String CSS_CLASS_ICON_EMPTY = "iconEmpty";
  private static final String CSS_CLASS_ICON_DELETED = "iconDeleted";
  private static final String CSS_CLASS_ICON_UNPAID = "iconUnpaid";
  private static final String CSS_CLASS_ICON_PAID = "iconPaid";

  @Override
  public HtmlBodyElement getFormattedReceiptContentsAsHtml(LocalizationManager localizationManager, BusinessYear businessYear, Receipt r)
  {
    // The order of the appends below fixes the icon order: payment state, deleted, attachments,
    // depreciation.
    HtmlContainer iconContainer = new HtmlContainer().addCssStyle("width", "48px", "height", "12px");
    HtmlContainer iconDiv = new HtmlContainer().addCssClass(r.isPaid() ? CSS_CLASS_ICON_PAID : CSS_CLASS_ICON_UNPAID);

    iconContainer.addHtmlElement(iconDiv);

    // Each slot is a new container assigned to the same variable; divs already appended are not
    // changed.
    iconDiv = new HtmlContainer().addCssClass(r.isDeleted() ? CSS_CLASS_ICON_DELETED : CSS_CLASS_ICON_EMPTY);

    iconContainer.addHtmlElement(iconDiv);

    // The attachment slot exists only for AbstractReceipt. Other receipts get three divs instead
    // of four, and the depreciation icon becomes the third.
    if (r instanceof AbstractReceipt)
    {
      AbstractReceipt receipt = (AbstractReceipt)r;

      iconDiv = new HtmlContainer();

      iconDiv.addCssClass(receipt.hasAttachments() ? CSS_CLASS_ICON_ATTACHMENT : CSS_CLASS_ICON_EMPTY);

      iconContainer.addHtmlElement(iconDiv);
    }

    iconDiv = new HtmlContainer().addCssClass(r.hasDepreciationStrategy() ? CSS_CLASS_ICON_DEPRECIATION : CSS_CLASS_ICON_EMPTY);

    iconContainer.addHtmlElement(iconDiv);

    return iconContainer;
  }

  @Override
  public String getFormattedReceiptContentsAsText(LocalizationManager localizationManager, Receipt r)
  {
    return "";
  }

  protected Object getReceiptInfo(Receipt r)
  {
    return null;
  }

  @Override
  public HtmlAlignment getHtmlAlignment()
  {
    return(HtmlAlignment.LEFT);
  }

  @Override
  public boolean nowrap()
  {
    return true;
  }
}
