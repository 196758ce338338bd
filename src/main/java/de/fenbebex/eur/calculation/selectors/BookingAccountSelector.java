package de.fenbebex.eur.calculation.selectors;

import de.fenbebex.eur.accounts.BookingAccount;

/**
 * Selects {@link BookingAccount booking accounts} matching certain criteria. This is an abstract class only used as a
 * base for being used with {@link BookingAccountSumCalculator booking account calculators}. It should not be used on
 * its own and therefore does not have a public constructor.<br/>
 * Implements a strategy pattern.
 */
public abstract class BookingAccountSelector
{
    /**
     * Determines whether booking accounts that are themselves tax accounts may be selected.
     */
    private final boolean includeTaxAccounts;

    /**
     * Standard constructor.
     *
     * @param includeTaxAccounts    If <code>false</code>, booking accounts that are tax accounts never pass the test.
     */
    BookingAccountSelector(boolean includeTaxAccounts)
    {
        // Fixed at construction, so shared instances from the factory cannot change behaviour
        // later.
        this.includeTaxAccounts = includeTaxAccounts;
    }

    /**
     * @return  <code>true</code>, if booking accounts that are tax accounts may be selected.
     */
    public boolean isIncludeTaxAccounts()
    {
        return includeTaxAccounts;
    }

    /**
     * Returns <c>true</c> if the given booking account passes the selection criteria.
     *
     * @param account   The account that should be tested.
     * @return  <c>true</c> only if the account passes the selection criteria.
     */
    public abstract boolean selectAccount(BookingAccount account);
}
