/*
 * Static helpers that return a new list of the receipts in a collection that pass one filter, or
 * all filters of a collection, keeping the element type T.
 */
package de.fenbebex.eur.receipt.filter;

import de.fenbebex.eur.receipt.Receipt;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public class ReceiptListFilter {

   public static <T extends Receipt> List<T> filterReceiptList(
         final Collection<T> receiptList, final ReceiptFilter filter) {
      // The result keeps the encounter order of the source collection's stream.
      return receiptList.stream().filter(filter::useReceipt)
            .collect(Collectors.toList());
   }

   public static <T extends Receipt> List<T> filterReceiptList(
         final Collection<T> receiptList, final Collection<ReceiptFilter> filters) {
      return receiptList.stream().filter(r -> allFiltersMatch(r, filters))
            .collect(Collectors.toList());
   }

   /**
    * Short-circuits on the first rejection; an empty filter collection accepts every receipt.
    */
   private static boolean allFiltersMatch(final Receipt r,
         final Collection<ReceiptFilter> filters) {
      for (final ReceiptFilter filter : filters) {
         if (!filter.useReceipt(r)) {
            return false;
         }
      }
      return true;
   }

}
