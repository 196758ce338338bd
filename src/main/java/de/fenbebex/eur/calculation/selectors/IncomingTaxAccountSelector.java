/*
 * Tax account selector that accepts only non-null accounts marked as incoming tax.
 */
package de.fenbebex.eur.calculation.selectors;

import de.fenbebex.eur.accounts.TaxAccount;

public class IncomingTaxAccountSelector extends TaxAccountSelector
{
    /**
     * Package-private, so instances are obtained from TaxAccountSelectorFactory.
     */
    IncomingTaxAccountSelector()
    {
    }

    @Override
    public boolean selectAccount(TaxAccount account)
    {
        if (account == null || ! account.isIncomingTax())
            return false;

        return true;
    }
}
