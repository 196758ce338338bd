/*
 * Formats a payment's gross amount as currency text through the localization manager, reversing
 * its sign when the payment is booked on an outgoing account.
 */
package de.fenbebex.eur.receipt.payment.formatter;

import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.receipt.payment.Payment;

import java.math.BigDecimal;

public class PaymentAmountIncludingTaxFormatter implements PaymentFormatter {

    @Override
    public String getFormattedPaymentContentsAsText(LocalizationManager localizationManager, Payment p) {        
        BigDecimal amount = p.getAmountIncludingTax();
        // Example: a gross amount of 119.00 on an outgoing account becomes -119.00 before
        // formatting.
        if(p.getBookingAccount().isOutgoingAccount()) amount = amount.negate();
        return localizationManager.amountToCurrencyString(amount, false);
    }

}
