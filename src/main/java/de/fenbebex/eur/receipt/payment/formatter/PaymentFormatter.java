package de.fenbebex.eur.receipt.payment.formatter;

import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.receipt.payment.Payment;

/**
 * Defines something that produces textual presentations for payments
 */
public interface PaymentFormatter {

    /**
     * Return a formatted text presentation for the contents of the payment
     * @param localizationManager
     * @param p The payment
     * @return The textual representation
     */
    public String getFormattedPaymentContentsAsText(LocalizationManager localizationManager, Payment p);
    
}
