package de.fenbebex.eur.receipt.filter;

import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.receipt.Receipt;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This filter filters based on an accounts list. The filter accepts a receipt
 * if at least one of its bookings match one of the accounts in the list.
 */

public class ReceiptFilterAccountsList implements ReceiptFilter {

   /**
    * A set gives constant-time lookups and drops duplicate account numbers.
    */
   private final Set<Integer> acceptedAccountNumbers = new HashSet<>();

   /**
    * An empty account list yields a filter that rejects every receipt.
    */
   public ReceiptFilterAccountsList(final List<BookingAccount> accounts) {
      for (final BookingAccount account : accounts) {
         final Integer accountNumber = account.getAccountNumber();
         this.acceptedAccountNumbers.add(accountNumber);
      }
   }

   @Override
   public boolean useReceipt(final Receipt r) {
      // The loop stops at the first booking account that is in the accepted set.
      final Collection<Integer> accountNumbers = r.getAllBookingAccountNumbers();
      for (final Integer i : accountNumbers) {
         if (this.acceptedAccountNumbers.contains(i)) {
            return true;
         }
      }
      return false;
   }

}
