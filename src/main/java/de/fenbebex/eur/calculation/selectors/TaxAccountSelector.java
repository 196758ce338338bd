package de.fenbebex.eur.calculation.selectors;

import de.fenbebex.eur.accounts.TaxAccount;

/**
 * Selects {@link TaxAccount tax accounts} matching certain criteria. This is an abstract class only used as a
 * base for being used with {@link TaxAccountSumCalculator tax account calculators}.
 */
public abstract class TaxAccountSelector
{
    /**
     * Returns <code>true</code> if the given tax account passes the selection criteria.
     *
     * @param account   The account that should be tested.
     * @return  <code>true</code> only if the account passes the selection criteria.
     */
    public abstract boolean selectAccount(TaxAccount account);
}
