/*
 * Accepts every receipt unconditionally; useReceipt ignores its argument and returns true.
 */
package de.fenbebex.eur.receipt.filter;

import de.fenbebex.eur.receipt.Receipt;

public class ReceiptFilterAll implements ReceiptFilter {

   public ReceiptFilterAll() {
      // empty.
   }

   @Override
   public boolean useReceipt(final Receipt r) {
      return true;
   }

}
