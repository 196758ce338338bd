/*
 * Tax account selector whose test accepts any account passed to it.
 */
package de.fenbebex.eur.calculation.selectors;

import de.fenbebex.eur.accounts.TaxAccount;

public class AllTaxAccountSelector extends TaxAccountSelector
{
    @Override
    public boolean selectAccount(TaxAccount account)
    {
        return true;
    }
}
