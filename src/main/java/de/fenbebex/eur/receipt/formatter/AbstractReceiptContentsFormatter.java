/*
 * Base for formatters that pull one value from a receipt, identified either by a ReceiptInfo or by
 * a ReceiptSliceInfo for a business year, optionally restricted to one account. Each constructor
 * sets exactly one of INFORMATION_ID and SLICE_ID and fixes receiptContentsProvider to the
 * matching receipt lookup. Subclasses call getReceiptInfo, which returns a BigDecimal for amount
 * results and passes other values through unchanged. Alignment and wrapping are derived from the
 * same ids.
 */
package de.fenbebex.eur.receipt.formatter;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.eur.accounts.Account;
import de.fenbebex.eur.receipt.Receipt;
import de.fenbebex.eur.receipt.ReceiptInfo;
import de.fenbebex.eur.receipt.ReceiptSliceInfo;
import de.fenbebex.eur.receipt.Receipts;
import de.fenbebex.eur.receipt.builder.ReceiptElementSummer;
import de.fenbebex.htmltools.HtmlAlignment;

import java.math.BigDecimal;
import java.util.EnumSet;
import java.util.function.BiFunction;

public abstract class AbstractReceiptContentsFormatter
      implements ReceiptContentsFormatter {

   /**
    * The ReceiptInfo ids that yield monetary amounts; isAmountResult checks membership here.
    */
   private static final EnumSet<ReceiptInfo> AMOUNT_RESULT_IDS = EnumSet.of(
         ReceiptInfo.GET_INFO_RECEIPT_AMOUNT_EXCLUDING_TAX,
         ReceiptInfo.GET_INFO_RECEIPT_AMOUNT_INCLUDING_TAX,
         ReceiptInfo.GET_INFO_RECEIPT_AMOUNT_TAX_INCOMING,
         ReceiptInfo.GET_INFO_RECEIPT_AMOUNT_TAX_OUTGOING);

   protected final ReceiptInfo INFORMATION_ID;

   protected final ReceiptSliceInfo SLICE_ID;

   protected final Account ACCOUNT;

   /**
    * Chosen by the constructor; it receives the business year and the receipt, though the
    * ReceiptInfo variants ignore the year.
    */
   protected final BiFunction<BusinessYear, Receipt, Object> receiptContentsProvider;

   private final BusinessYear businessYear;

   public AbstractReceiptContentsFormatter(final BusinessYear businessYear,
         final ReceiptInfo id) {
      this.businessYear = businessYear;
      this.INFORMATION_ID = id;
      this.SLICE_ID = null;
      this.ACCOUNT = null;
      this.receiptContentsProvider = (year, receipt) -> receipt.getReceiptInfo(id);
   }

   public AbstractReceiptContentsFormatter(final BusinessYear businessYear,
         final ReceiptInfo id, final Account account) {
      this.businessYear = businessYear;
      this.INFORMATION_ID = id;
      this.SLICE_ID = null;
      this.ACCOUNT = account;
      this.receiptContentsProvider = (year, receipt) -> receipt.getReceiptInfo(id);
   }

   public AbstractReceiptContentsFormatter(final BusinessYear businessYear,
         final ReceiptSliceInfo id) {
      this.businessYear = businessYear;
      this.INFORMATION_ID = null;
      this.SLICE_ID = id;
      this.ACCOUNT = null;
      this.receiptContentsProvider = (year, receipt) -> receipt.getSliceInfo(year, id);
   }

   public AbstractReceiptContentsFormatter(final BusinessYear businessYear,
         final ReceiptSliceInfo id, final Account account) {
      this.businessYear = businessYear;
      this.INFORMATION_ID = null;
      this.SLICE_ID = id;
      this.ACCOUNT = account;
      this.receiptContentsProvider = (year, receipt) -> receipt.getSliceInfo(year, id);
   }

   /**
    * With an account set, a ReceiptElementSummer built for whichever id was given processes just
    * this receipt, and its total is returned. Without an account, the provider's value is cast to
    * BigDecimal and negated when Receipts.subtractAmount reports the id as subtracted for this
    * receipt, so a provider amount of 100 becomes -100. Non-amount results are returned as the
    * provider gives them.
    */
   protected Object getReceiptInfo(final Receipt r) {
      if (isAmountResult()) {
         final BigDecimal result;
         if (this.ACCOUNT != null) {
            final ReceiptElementSummer summer;
            if (this.INFORMATION_ID != null) {
               summer = new ReceiptElementSummer(this.businessYear, this.INFORMATION_ID);
            } else {
               summer = new ReceiptElementSummer(this.businessYear, this.SLICE_ID);
            }
            // The account is set before processReceipt is called, so it is in place when the
            // receipt is summed.
            summer.setAccountToProcess(this.ACCOUNT);
            summer.processReceipt(r);
            result = summer.getTotal();
         } else {
            result = (BigDecimal) this.receiptContentsProvider.apply(this.businessYear,
                  r);
            if ((this.INFORMATION_ID != null
                  && Receipts.subtractAmount(r, this.INFORMATION_ID))
                  || (this.SLICE_ID != null
                        && Receipts.subtractAmount(r, this.SLICE_ID))) {
               // the provider returns the plain amount, so subtracted
               // amounts are negated here.
               return result.negate();
            }
         }
         return result;
      }
      return this.receiptContentsProvider.apply(this.businessYear, r);
   }

   @Override
   public HtmlAlignment getHtmlAlignment() {
      // Only the receipt-id column is left-aligned; every other id, and every slice id, gives
      // right alignment.
      if (this.INFORMATION_ID == ReceiptInfo.GET_INFO_RECEIPT_ID) {
         return HtmlAlignment.LEFT;
      }
      return HtmlAlignment.RIGHT;
   }

   @Override
   public boolean nowrap() {
      // Amounts should not have word wrap turned on.
      return isAmountResult();
   }

   /**
    * Every slice id counts as an amount, while a ReceiptInfo counts only if it is in
    * AMOUNT_RESULT_IDS, so GET_INFO_RECEIPT_DATE is not an amount.
    */
   protected boolean isAmountResult() {
      return (this.INFORMATION_ID != null
            && AMOUNT_RESULT_IDS.contains(this.INFORMATION_ID))
            || this.SLICE_ID != null;
   }

   /**
    * True only for the receipt date id; slice-based formatters always return false here.
    */
   protected boolean isDateResult() {
      return ReceiptInfo.GET_INFO_RECEIPT_DATE == this.INFORMATION_ID;
   }

}
