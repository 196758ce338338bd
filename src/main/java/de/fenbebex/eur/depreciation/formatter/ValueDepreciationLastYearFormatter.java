/*
 * Formats a receipt's value depreciation only when the formatter's business year is the receipt's
 * final depreciation year, delegating to ValueDepreciationFormatter in that case and giving empty
 * text or an empty HtmlText otherwise.
 */
package de.fenbebex.eur.depreciation.formatter;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.receipt.Receipt;
import de.fenbebex.htmltools.HtmlBodyElement;
import de.fenbebex.htmltools.HtmlText;

public class ValueDepreciationLastYearFormatter extends
      ValueDepreciationFormatter {

   public ValueDepreciationLastYearFormatter(BusinessYear businessYear) {
      super(businessYear);
   }

   @Override
   public String getFormattedReceiptContentsAsText(LocalizationManager localizer, Receipt r) {
      if (isLastYear(r))
         return super.getFormattedReceiptContentsAsText(localizer, r);
      return "";
   }

   @Override
   public HtmlBodyElement getFormattedReceiptContentsAsHtml(LocalizationManager localizer,
         BusinessYear businessYear, Receipt r) {
      // The check uses the constructor's business year, not the businessYear argument.
      if (isLastYear(r))
         return super.getFormattedReceiptContentsAsHtml(localizer, businessYear, r);
      return new HtmlText("");
   }

   /**
    * True when the strategy has no depreciation in the following year, e.g. for depreciation over
    * years N to N+4 only business year N+4 qualifies.
    */
   private boolean isLastYear(Receipt r) {
      return !r.getDepreciationStrategy()
            .isDepreciatedInYear(getBusinessYear().followingYear());
   }
}
