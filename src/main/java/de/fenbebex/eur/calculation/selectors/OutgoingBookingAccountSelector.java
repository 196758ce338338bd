package de.fenbebex.eur.calculation.selectors;

import de.fenbebex.eur.accounts.BookingAccount;

public class OutgoingBookingAccountSelector extends BookingAccountSelector
{
    OutgoingBookingAccountSelector(boolean includeTaxAccounts)
    {
        super(includeTaxAccounts);
    }

    @Override
    public boolean selectAccount(BookingAccount account)
    {
        if (account == null || ! account.isOutgoingAccount())
            return false;

        // Tax account tested only if we search for all accounts INCLUDING tax
        if (! isIncludeTaxAccounts() && account.isTaxAccount())
            return false;

        return true;
    }
}
