/*
 * Selects booking accounts whose account number falls into at least one of the ranges added
 * through the addRange overloads after construction. Tax accounts are not excluded.
 */
package de.fenbebex.eur.calculation.selectors;

import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.calculation.Range;

import java.util.ArrayList;
import java.util.List;

public class BookingAccountRangesSelector extends BookingAccountSelector
{
    /**
     * Starts empty. While no range has been added, anyMatch yields false, so no account is
     * selected.
     */
    private final List<Range> ranges = new ArrayList<>();

    public BookingAccountRangesSelector()
    {
        // Passes true so that tax accounts are not filtered out by the base class flag; only the
        // ranges decide.
        super(true);
    }

    public void addRange(Range range)
    {
        this.ranges.add(range);
    }

    public void addRange(int min, int max)
    {
        this.ranges.add(new Range(min,max));
    }

    public void addRange(String range)
    {
        this.ranges.add(new Range(range));
    }

    @Override
    public boolean selectAccount(BookingAccount account)
    {
        if (account == null)
            return false;

        int accountNumber = account.getAccountNumber();
        return ranges.stream().anyMatch(range -> range.contains(accountNumber));
    }
}
