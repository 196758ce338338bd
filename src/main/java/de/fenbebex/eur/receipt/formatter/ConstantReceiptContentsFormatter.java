/*
 * Ignores the receipt and outputs a fixed text in both plain and HTML form. The base class
 * receives a null business year and the receipt-number id. This makes the inherited alignment
 * right and nowrap false, and getReceiptInfo is never called.
 */
package de.fenbebex.eur.receipt.formatter;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.receipt.Receipt;
import de.fenbebex.eur.receipt.ReceiptInfo;
import de.fenbebex.htmltools.HtmlBodyElement;
import de.fenbebex.htmltools.HtmlFactory;

/**
 * This receipt contents formatter formats a constant string as the receipt
 * contents.
 */

public class ConstantReceiptContentsFormatter extends AbstractReceiptContentsFormatter {

   private final String text;

   public ConstantReceiptContentsFormatter(final String text) {
      super(null, ReceiptInfo.GET_INFO_RECEIPT_NUMBER);
      this.text = text;
   }

   @Override
   public String getFormattedReceiptContentsAsText(
         final LocalizationManager localizationManager, final Receipt r) {
      return this.text;
   }

   @Override
   public HtmlBodyElement getFormattedReceiptContentsAsHtml(
         final LocalizationManager localizationManager,
         final BusinessYear businessYear, final Receipt r) {
      // Wraps the text in an HTML element with all four leading arguments null.
      return HtmlFactory.createHtmlBodyElement(null, null, null, null, this.text);
   }

}
