/*
 * Hands out shared booking account selectors, one per kind (all, incoming, outgoing) and per tax
 * setting, which makes six cached instances. Each getter picks the field that matches its flag,
 * creates the selector on the first call and returns that same object on every later call, so all
 * callers share the instances.
 */
package de.fenbebex.eur.calculation.selectors;

public class BookingAccountSelectorFactory
{
    /**
     * Static caches that stay null until the matching getter first runs. The IncludingTax field
     * holds the instance built with true, and the ExcludingTax field holds the one built with
     * false.
     */
    private static AllBookingAccountSelector allBookingIncludingTax;
    private static AllBookingAccountSelector allBookingExcludingTax;

    private static IncomingBookingAccountSelector incomingBookingIncludingTax;
    private static IncomingBookingAccountSelector incomingBookingExcludingTax;

    private static OutgoingBookingAccountSelector outgoingBookingIncludingTax;
    private static OutgoingBookingAccountSelector outgoingBookingExcludingTax;

    public static AllBookingAccountSelector getAllBookingAccountSelector(boolean includeTaxAccounts)
    {
        // For example, calling getAllBookingAccountSelector(false) twice returns the same object,
        // whose test rejects tax accounts.
        if (includeTaxAccounts)
        {
            if (allBookingIncludingTax == null)
                allBookingIncludingTax = new AllBookingAccountSelector(true);
            return allBookingIncludingTax;
        }
        else
        {
            if (allBookingExcludingTax == null)
                allBookingExcludingTax = new AllBookingAccountSelector(false);
            return allBookingExcludingTax;
        }
    }

    /**
     * Same lazy caching as above, for selectors that accept only incoming accounts.
     */
    public static IncomingBookingAccountSelector getIncomingBookingAccountSelector(boolean includeTaxAccounts)
    {
        if (includeTaxAccounts)
        {
            if (incomingBookingIncludingTax == null)
                incomingBookingIncludingTax = new IncomingBookingAccountSelector(true);
            return incomingBookingIncludingTax;
        }
        else
        {
            if (incomingBookingExcludingTax == null)
                incomingBookingExcludingTax = new IncomingBookingAccountSelector(false);
            return incomingBookingExcludingTax;
        }
    }

    public static OutgoingBookingAccountSelector getOutgoingBookingAccountSelector(boolean includeTaxAccounts)
    {
        if (includeTaxAccounts)
        {
            if (outgoingBookingIncludingTax == null)
                outgoingBookingIncludingTax = new OutgoingBookingAccountSelector(true);
            return outgoingBookingIncludingTax;
        }
        else
        {
            if (outgoingBookingExcludingTax == null)
                outgoingBookingExcludingTax = new OutgoingBookingAccountSelector(false);
            return outgoingBookingExcludingTax;
        }
    }
}
