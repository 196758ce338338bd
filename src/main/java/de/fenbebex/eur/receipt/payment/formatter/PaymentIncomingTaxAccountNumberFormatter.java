/*
 * Renders the account number of a payment's incoming tax account as plain decimal text.
 */
package de.fenbebex.eur.receipt.payment.formatter;

import de.fenbebex.eur.accounts.TaxAccount;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.receipt.payment.Payment;

public class PaymentIncomingTaxAccountNumberFormatter implements PaymentFormatter {

    @Override
    public String getFormattedPaymentContentsAsText(LocalizationManager localizationManager, Payment p) {
        TaxAccount taxAccount = p.getTaxAccountIncoming();
        // A payment without an incoming tax account yields an empty string, so callers get blank
        // text.
        return taxAccount == null ? "" : Integer.toString(taxAccount.getAccountNumber());
    }

}
