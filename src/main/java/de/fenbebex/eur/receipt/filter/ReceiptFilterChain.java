/*
 * Combines several receipt filters with logical AND: a receipt passes only if every filter in the
 * chain accepts it, checked in insertion order.
 */
package de.fenbebex.eur.receipt.filter;

import de.fenbebex.eur.receipt.Receipt;

import java.util.ArrayList;
import java.util.List;

public class ReceiptFilterChain implements ReceiptFilter {

   private List<ReceiptFilter> filter = new ArrayList<>();

   public ReceiptFilterChain() {
      // empty.
   }

   public ReceiptFilterChain(final ReceiptFilter... filter) {
      for (final ReceiptFilter f : filter) {
         this.filter.add(f);
      }
   }

   public void addToChain(final ReceiptFilter filter) {
      this.filter.add(filter);
   }

   @Override
   public boolean useReceipt(final Receipt r) {
      // Stops at the first rejecting filter, so later filters are not evaluated; an empty chain
      // accepts every receipt.
      for (final ReceiptFilter filter : this.filter) {
         if (!filter.useReceipt(r)) {
            return false;
         }
      }
      return true;
   }

}
