/*
 * Formats a receipt's value depreciation for every business year except its final one, delegating
 * to ValueDepreciationFormatter then and giving empty text or an empty HtmlText in the final year.
 */
package de.fenbebex.eur.depreciation.formatter;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.receipt.Receipt;
import de.fenbebex.htmltools.HtmlBodyElement;
import de.fenbebex.htmltools.HtmlText;

public class ValueDepreciationNotLastYearFormatter extends
      ValueDepreciationFormatter {

   public ValueDepreciationNotLastYearFormatter(BusinessYear businessYear) {
      super(businessYear);
   }

   @Override
   public String getFormattedReceiptContentsAsText(LocalizationManager localizer, Receipt r) {
      if (!isLastYear(r))
         return super.getFormattedReceiptContentsAsText(localizer, r);
      return "";
   }

   @Override
   public HtmlBodyElement getFormattedReceiptContentsAsHtml(LocalizationManager localizer,
         BusinessYear businessYear, Receipt r) {
      // As in the text variant, the decision uses the constructor's business year, not the
      // businessYear argument.
      if (!isLastYear(r))
         return super.getFormattedReceiptContentsAsHtml(localizer, businessYear, r);
      return new HtmlText("");
   }

   /**
    * A receipt depreciated over years N to N+4 is handled for years N to N+3 and skipped in N+4.
    */
   private boolean isLastYear(Receipt r) {
      return !r.getDepreciationStrategy()
            .isDepreciatedInYear(getBusinessYear().followingYear());
   }
}
