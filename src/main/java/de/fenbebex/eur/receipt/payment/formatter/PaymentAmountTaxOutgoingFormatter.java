/*
 * Formats a payment's outgoing tax amount as currency text through the localization manager.
 */
package de.fenbebex.eur.receipt.payment.formatter;

import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.receipt.payment.Payment;

import java.math.BigDecimal;

public class PaymentAmountTaxOutgoingFormatter implements PaymentFormatter {

    @Override
    public String getFormattedPaymentContentsAsText(LocalizationManager localizationManager, Payment p) {
        // The amount is negated whatever the booking account is; for example, a stored 19.00 is
        // shown as -19.00.
        BigDecimal amount = p.getAmountTaxOutgoing().negate();
        return localizationManager.amountToCurrencyString(amount, false);
    }

}
