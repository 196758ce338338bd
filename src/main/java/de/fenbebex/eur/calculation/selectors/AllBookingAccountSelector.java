package de.fenbebex.eur.calculation.selectors;

import de.fenbebex.eur.accounts.BookingAccount;

/**
 * Selects every booking account, except tax accounts when the selector was built without them.
 */
public class AllBookingAccountSelector extends BookingAccountSelector
{
    AllBookingAccountSelector(boolean includeTaxAccounts)
    {
        super(includeTaxAccounts);
    }

    @Override
    public boolean selectAccount(BookingAccount account)
    {
        // A null account is never selected.
        if (account == null)
            return false;

        // Tax account tested only if we search for all accounts INCLUDING tax
        if (account.isTaxAccount() && ! isIncludeTaxAccounts())
            return false;

        return true;
    }
}
