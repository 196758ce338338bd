/*
 * Formats a payment's incoming tax amount as currency text through the localization manager.
 */
package de.fenbebex.eur.receipt.payment.formatter;

import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.receipt.payment.Payment;

import java.math.BigDecimal;

public class PaymentAmountTaxIncomingFormatter implements PaymentFormatter {

    @Override
    public String getFormattedPaymentContentsAsText(LocalizationManager localizationManager, Payment p) {
        // Unlike the outgoing tax formatter, no sign change is applied here.
        BigDecimal amount = p.getAmountTaxIncoming();
        return localizationManager.amountToCurrencyString(amount, false);
    }

}
