/*
 * Returns the payment's text unchanged as its formatted contents, without using the localization
 * manager.
 */
package de.fenbebex.eur.receipt.payment.formatter;

import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.receipt.payment.Payment;

public class PaymentDescriptionFormatter implements PaymentFormatter {

    @Override
    public String getFormattedPaymentContentsAsText(LocalizationManager localizationManager, Payment p) {
        return p.getText();
    }
    
}
