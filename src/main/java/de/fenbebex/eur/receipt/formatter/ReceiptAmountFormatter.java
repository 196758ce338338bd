/*
 * Formats a monetary value of a receipt, taken through the base class's getReceiptInfo, either as
 * a currency string or as an HTML element with an optional CSS class. The constructors mirror the
 * base class's four id and account combinations, and each has a variant that also sets the CSS
 * class. Both outputs use the same amount, so account restriction and the sign of subtracted
 * amounts come from the base class.
 */
package de.fenbebex.eur.receipt.formatter;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.eur.accounts.Account;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.kernels.HtmlContentsHelper;
import de.fenbebex.eur.receipt.Receipt;
import de.fenbebex.eur.receipt.ReceiptInfo;
import de.fenbebex.eur.receipt.ReceiptSliceInfo;
import de.fenbebex.htmltools.HtmlBodyElement;

import java.math.BigDecimal;

public class ReceiptAmountFormatter extends AbstractReceiptContentsFormatter {

   /**
    * Stays null when a constructor without htmlClass is used; it is passed unchanged to
    * addCssClass.
    */
   private String cssClass;

   public ReceiptAmountFormatter(final BusinessYear businessYear,
         final ReceiptInfo id) {
      super(businessYear, id);
   }

   public ReceiptAmountFormatter(final BusinessYear businessYear,
         final ReceiptInfo id, final Account account) {
      super(businessYear, id, account);
   }

   public ReceiptAmountFormatter(final BusinessYear businessYear,
         final ReceiptInfo id, final String htmlClass) {
      this(businessYear, id);
      this.cssClass = htmlClass;
   }

   public ReceiptAmountFormatter(final BusinessYear businessYear,
         final ReceiptInfo id, final Account account, final String htmlClass) {
      this(businessYear, id, account);
      this.cssClass = htmlClass;
   }

   public ReceiptAmountFormatter(final BusinessYear businessYear,
         final ReceiptSliceInfo id) {
      super(businessYear, id);
   }

   public ReceiptAmountFormatter(final BusinessYear businessYear,
         final ReceiptSliceInfo id, final Account account) {
      super(businessYear, id, account);
   }

   public ReceiptAmountFormatter(final BusinessYear businessYear,
         final ReceiptSliceInfo id, final String htmlClass) {
      this(businessYear, id);
      this.cssClass = htmlClass;
   }

   public ReceiptAmountFormatter(final BusinessYear businessYear,
         final ReceiptSliceInfo id, final Account account, final String htmlClass) {
      this(businessYear, id, account);
      this.cssClass = htmlClass;
   }

   @Override
   public String getFormattedReceiptContentsAsText(
         final LocalizationManager localizationManager, final Receipt r) {
      // Subtracted amounts arrive here already negated by getReceiptInfo, so the currency string
      // can show a negative value.
      final BigDecimal amount = getAmount(r);
      return localizationManager.amountToCurrencyString(amount, false);
   }

   @Override
   public HtmlBodyElement getFormattedReceiptContentsAsHtml(
         final LocalizationManager localizationManager,
         final BusinessYear businessYear, final Receipt r) {
      // HtmlContentsHelper builds the element for the amount, and the CSS class, possibly null, is
      // added afterwards.
      return HtmlContentsHelper
            .createHtmlElementForValue(localizationManager, getAmount(r))
            .addCssClass(this.cssClass);
   }

   private BigDecimal getAmount(final Receipt r) {
      // The cast requires an amount value; for a ReceiptInfo id outside the base class's amount
      // set, getReceiptInfo returns the provider's raw value, which must already be a BigDecimal
      // or a ClassCastException follows.
      final BigDecimal amount = (BigDecimal) getReceiptInfo(r);
      return amount;
   }

}
