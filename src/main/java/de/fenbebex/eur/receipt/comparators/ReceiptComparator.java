/*
 * Orders receipts by one attribute chosen through a ReceiptComparatorStrategy, optionally
 * reversed. compare pulls the attribute from both receipts and uses natural ordering when both
 * values are Comparable. Otherwise it compares their toString forms, then negates the result for
 * descending order.
 */
package de.fenbebex.eur.receipt.comparators;

import de.fenbebex.eur.receipt.Receipt;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Comparator;

@SuppressFBWarnings("SE_COMPARATOR_SHOULD_BE_SERIALIZABLE")
public class ReceiptComparator implements Comparator<Receipt> {

   private final ReceiptComparatorStrategy strategy;
   /**
    * Defaults to false, meaning ascending, when the one-argument constructor is used.
    */
   private boolean descending;

   /**
    * A null strategy falls back to COMPARE_NUMBER, so strategy is never null after construction.
    */
   public ReceiptComparator(final ReceiptComparatorStrategy strategy) {
      if (strategy != null) {
         this.strategy = strategy;
      } else {
         this.strategy = ReceiptComparatorStrategy.COMPARE_NUMBER;
      }
   }

   public ReceiptComparator(final ReceiptComparatorStrategy strategy,
         final boolean descending) {
      this(strategy);
      this.descending = descending;
   }

   @Override
   public int compare(final Receipt o1, final Receipt o2) {
      final Object object1 = this.strategy.getReceiptElementToCompare(o1);
      final Object object2 = this.strategy.getReceiptElementToCompare(o2);
      final int res;
      if (object1 instanceof Comparable && object2 instanceof Comparable) {
         final Comparable<Object> c = (Comparable<Object>) object1;
         res = c.compareTo(object2);
      } else {
         // Values that are not both Comparable are ordered by their string forms, so "10" sorts
         // before "9".
         res = object1.toString().compareTo(object2.toString());
      }
      // Negating reverses the order; a result of 3 becomes -3, putting the larger value first.
      if (this.descending) {
         return -res;
      }
      return res;
   }

}
