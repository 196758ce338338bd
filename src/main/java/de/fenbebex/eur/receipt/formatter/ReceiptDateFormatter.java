/*
 * Formats a receipt's own date with a chosen Date.DateFormat, using ISO when none is given. The
 * HTML output wraps the same text, and the column is right-aligned without wrapping. It does not
 * extend the base formatter, so it reads the date directly from the receipt and ignores the
 * business year and localization manager.
 */
package de.fenbebex.eur.receipt.formatter;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.datetools.Date;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.receipt.Receipt;
import de.fenbebex.htmltools.HtmlAlignment;
import de.fenbebex.htmltools.HtmlBodyElement;
import de.fenbebex.htmltools.HtmlFactory;

public class ReceiptDateFormatter implements ReceiptContentsFormatter {

   private final Date.DateFormat dateFormat;

   public ReceiptDateFormatter(final Date.DateFormat dateFormat) {
      if (dateFormat != null) {
         this.dateFormat = dateFormat;
      } else {
         this.dateFormat = Date.DateFormat.ISO;
      }
   }

   @Override
   public String getFormattedReceiptContentsAsText(
         final LocalizationManager localizationManager, final Receipt r) {
      // The localization manager does not influence the result; only the stored dateFormat decides
      // the layout.
      return r.getDate().formatDate(this.dateFormat);
   }

   @Override
   public HtmlBodyElement getFormattedReceiptContentsAsHtml(
         final LocalizationManager localizationManager,
         final BusinessYear businessYear, final Receipt r) {
      final String date = getFormattedReceiptContentsAsText(localizationManager, r);
      return HtmlFactory.createHtmlBodyElement(null, null, null, null, date);
   }

   @Override
   public HtmlAlignment getHtmlAlignment() {
      return HtmlAlignment.RIGHT;
   }

   @Override
   public boolean nowrap() {
      // Dates are kept on one line in table output.
      return true;
   }

}
