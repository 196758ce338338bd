/*
 * Maps each sort key to a function that pulls the matching value out of a Receipt.
 * ReceiptComparator calls getReceiptElementToCompare on both receipts and compares the returned
 * objects. The values come back as plain Object, so how they are ordered depends on whether their
 * runtime type is Comparable.
 */
package de.fenbebex.eur.receipt.comparators;

import de.fenbebex.eur.depreciation.DepreciationStrategy;
import de.fenbebex.eur.receipt.Receipt;
import de.fenbebex.eur.receipt.ReceiptInfo;

import java.util.Collection;
import java.util.function.Function;

public enum ReceiptComparatorStrategy {
   COMPARE_NUMBER(r -> r.getNumber()),
   COMPARE_DATE(r -> r.getDate()),
   COMPARE_ID(r -> r.getId()),
   /**
    * Uses the first entry of the added-to account numbers collection, or 0 when that collection is
    * empty, so receipts without such accounts sort as account 0.
    */
   COMPARE_ACCOUNT(
         r -> ((Collection) r.getReceiptInfo(ReceiptInfo.GET_INFO_BOOKING_ACCOUNT_NUMBERS_ADDED_TO))
               .stream().findFirst().orElse(0)),
   COMPARE_TEXT(r -> r.getReceiptDescription()),
   COMPARE_AMOUNT_INCL_TAX(
         r -> r.getReceiptInfo(ReceiptInfo.GET_INFO_RECEIPT_AMOUNT_INCLUDING_TAX)),
   COMPARE_AMOUNT_EXCL_TAX(
         r -> r.getReceiptInfo(ReceiptInfo.GET_INFO_RECEIPT_AMOUNT_EXCLUDING_TAX)),
   COMPARE_AMOUNT_TAX_INCOMING(
         r -> r.getReceiptInfo(ReceiptInfo.GET_INFO_RECEIPT_AMOUNT_TAX_INCOMING)),
   COMPARE_AMOUNT_TAX_OUTGOING(
         r -> r.getReceiptInfo(ReceiptInfo.GET_INFO_RECEIPT_AMOUNT_TAX_OUTGOING)),
   COMPARE_PURCHASE_DATE_OF_DEPRECIATION_RECEIPT(
         r -> r.getDepreciationStrategy().getOriginalReceiptDate()),
   /**
    * Sorts by the start year moved on by the depreciation's number of years, as returned by
    * followingYear for that count.
    */
   COMPARE_END_YEAR_OF_DEPRECIATION_RECEIPT(r -> {
      final DepreciationStrategy s = r.getDepreciationStrategy();
      return s.getStartYear().followingYear(s.getNumYears());
   });

   private final Function<Receipt, Object> elementExtractor;

   private ReceiptComparatorStrategy(final Function<Receipt, Object> elementExtractor) {
      this.elementExtractor = elementExtractor;
   }

   /**
    * Only applies the stored extractor; any null handling is left to the extractor and to the
    * comparator.
    */
   public Object getReceiptElementToCompare(final Receipt r) {
      return this.elementExtractor.apply(r);
   }

}
