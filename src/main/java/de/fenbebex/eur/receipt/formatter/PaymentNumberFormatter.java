/*
 * Shows a split receipt's payment index as a one-based number.
 */
package de.fenbebex.eur.receipt.formatter;

import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.receipt.SplitReceipt;
import de.fenbebex.eur.receipt.payment.formatter.SplitReceiptPaymentFormatter;

public class PaymentNumberFormatter extends SplitReceiptPaymentFormatter {

   public PaymentNumberFormatter(final LocalizationManager localizationManager) {
      super(localizationManager);
   }

   @Override
   public String getFormattedContents(final SplitReceipt r, final int paymentNumber) {
      // paymentNumber is zero-based, so payment 0 is shown as "1" and payment 2 as "3".
      return Integer.toString(paymentNumber + 1);
   }

}
