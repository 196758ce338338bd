/*
 * Formats a payment's net amount as currency text through the localization manager, reversing its
 * sign when the payment is booked on an outgoing account.
 */
package de.fenbebex.eur.receipt.payment.formatter;

import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.receipt.payment.Payment;

import java.math.BigDecimal;

public class PaymentAmountExcludingTaxFormatter implements PaymentFormatter {

    @Override
    public String getFormattedPaymentContentsAsText(LocalizationManager localizationManager, Payment p) {
        BigDecimal amount = p.getAmountExcludingTax();
        // Example: a net amount of 100.00 on an outgoing account becomes -100.00 before
        // formatting.
        if(p.getBookingAccount().isOutgoingAccount()) amount = amount.negate();
        return localizationManager.amountToCurrencyString(amount, false);
    }

}
