/*
 * Selects tax accounts whose account number lies in any of the ranges added through the addRange
 * overloads.
 */
package de.fenbebex.eur.calculation.selectors;

import de.fenbebex.eur.accounts.TaxAccount;
import de.fenbebex.eur.calculation.Range;

import java.util.ArrayList;
import java.util.List;

public class TaxAccountRangesSelector extends TaxAccountSelector
{
    /**
     * Empty until addRange is called. With no ranges, anyMatch yields false and every account is
     * rejected.
     */
    private final List<Range> ranges = new ArrayList<>();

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
    public boolean selectAccount(TaxAccount account)
    {
        // Null accounts are rejected before the account number is read.
        if (account == null)
            return false;

        int accountNumber = account.getAccountNumber();
        return ranges.stream().anyMatch(range -> range.contains(accountNumber));
    }
}
