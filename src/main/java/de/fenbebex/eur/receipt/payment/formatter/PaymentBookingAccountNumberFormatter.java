/*
 * Renders the account number of a payment's booking account as plain decimal text, without using
 * the localization manager.
 */
package de.fenbebex.eur.receipt.payment.formatter;

import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.receipt.payment.Payment;

public class PaymentBookingAccountNumberFormatter implements PaymentFormatter {

    @Override
    public String getFormattedPaymentContentsAsText(LocalizationManager localizationManager, Payment p) {
        BookingAccount bookingAccount = p.getBookingAccount();
        // Integer.toString applies no locale-specific digit grouping.
        return Integer.toString(bookingAccount.getAccountNumber());
    }

}
