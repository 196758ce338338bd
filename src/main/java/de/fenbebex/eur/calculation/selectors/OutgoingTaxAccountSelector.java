/*
 * Tax account selector that accepts only non-null accounts marked as outgoing tax.
 */
package de.fenbebex.eur.calculation.selectors;

import de.fenbebex.eur.accounts.TaxAccount;

public class OutgoingTaxAccountSelector extends TaxAccountSelector
{
    /**
     * Package-private, so instances are obtained from TaxAccountSelectorFactory.
     */
    OutgoingTaxAccountSelector()
    {
    }

    @Override
    public boolean selectAccount(TaxAccount account)
    {
        if (account == null || ! account.isOutgoingTax())
            return false;

        return true;
    }
}
