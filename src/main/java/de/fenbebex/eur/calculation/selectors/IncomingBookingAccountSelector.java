package de.fenbebex.eur.calculation.selectors;

import de.fenbebex.eur.accounts.BookingAccount;

/**
 * Selects incoming booking accounts, dropping tax accounts unless the selector includes them.
 */
public class IncomingBookingAccountSelector extends BookingAccountSelector
{
    IncomingBookingAccountSelector(boolean includeTaxAccounts)
    {
        super(includeTaxAccounts);
    }

    @Override
    public boolean selectAccount(BookingAccount account)
    {
        if (account == null || ! account.isIncomingAccount())
            return false;

        // Tax account tested only if we search for all accounts INCLUDING tax
        if (! isIncludeTaxAccounts() && account.isTaxAccount())
            return false;

        return true;
    }
}
