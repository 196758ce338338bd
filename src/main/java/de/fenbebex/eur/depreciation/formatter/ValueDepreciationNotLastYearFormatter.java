package de.fenbebex.eur.depreciation.formatter;

import de.fenbebex.eur.receipt.Receipt;
import de.fenbebex.htmltools.HtmlBodyElement;
import de.fenbebex.htmltools.HtmlText;

public class ValueDepreciationNotLastYearFormatter extends
      ValueDepreciationFormatter {

   public ValueDepreciationNotLastYearFormatter(int businessYear) {
      super(businessYear);
   }

   @Override
   public String getFormattedReceiptContentsAsText(Receipt r) {
      if (!isLastYear(r))
         return super.getFormattedReceiptContentsAsText(r);
      return "";
   }

   @Override
   public HtmlBodyElement getFormattedReceiptContentsAsHtml(Receipt r) {
      if (!isLastYear(r))
         return super.getFormattedReceiptContentsAsHtml(r);
      return new HtmlText("");
   }

   private boolean isLastYear(Receipt r) {
      return !r.getDepreciationStrategy()
            .isDepreciatedInYear(getBusinessYear() + 1);
   }
}
