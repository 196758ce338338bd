/*
 * Formats a receipt by applying a caller-supplied function that turns it into a string. That
 * string is the text output and is also wrapped into an HTML body element for the HTML output.
 * Output is centered and may wrap, and the business year and localization manager are not used.
 */
package de.fenbebex.eur.receipt.formatter;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.receipt.Receipt;
import de.fenbebex.htmltools.HtmlAlignment;
import de.fenbebex.htmltools.HtmlBodyElement;
import de.fenbebex.htmltools.HtmlFactory;

import java.util.function.Function;

public class LambdaReceiptFormatter implements ReceiptContentsFormatter {

   /**
    * Produces the displayed string for a receipt; its result is used unchanged in both outputs.
    */
   private final Function<Receipt, String> predicate;

   public LambdaReceiptFormatter(final Function<Receipt, String> predicate) {
      this.predicate = predicate;
   }

   @Override
   public String getFormattedReceiptContentsAsText(
         final LocalizationManager localizationManager, final Receipt r) {
      return this.predicate.apply(r);
   }

   @Override
   public HtmlBodyElement getFormattedReceiptContentsAsHtml(
         final LocalizationManager localizationManager, final BusinessYear businessYear,
         final Receipt r) {
      // The HTML form reuses the text form, so both outputs show the same string; the four leading
      // arguments are empty strings.
      return HtmlFactory.createHtmlBodyElement("", "", "", "",
            getFormattedReceiptContentsAsText(localizationManager, r));
   }

   @Override
   public HtmlAlignment getHtmlAlignment() {
      return HtmlAlignment.CENTER;
   }

   @Override
   public boolean nowrap() {
      return false;
   }

}
