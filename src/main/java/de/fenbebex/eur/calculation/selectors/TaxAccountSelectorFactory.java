/*
 * Lazily creates and caches one instance each of the all, incoming and outgoing tax account
 * selectors, and returns the same object on every later call.
 */
package de.fenbebex.eur.calculation.selectors;

public class TaxAccountSelectorFactory
{
    private static AllTaxAccountSelector allTaxAccountSelector;
    private static IncomingTaxAccountSelector incomingTaxAccountSelector;
    private static OutgoingTaxAccountSelector outgoingTaxAccountSelector;

    public static AllTaxAccountSelector getAllTaxAccountSelector()
    {
        // Created only on the first request; the null check makes every later call reuse the
        // stored instance.
        if (allTaxAccountSelector == null)
            allTaxAccountSelector = new AllTaxAccountSelector();
        return allTaxAccountSelector;
    }

    public static IncomingTaxAccountSelector getIncomingTaxAccountSelector()
    {
        if (incomingTaxAccountSelector == null)
            incomingTaxAccountSelector = new IncomingTaxAccountSelector();
        return incomingTaxAccountSelector;
    }

    public static OutgoingTaxAccountSelector getOutgoingTaxAccountSelector()
    {
        if (outgoingTaxAccountSelector == null)
            outgoingTaxAccountSelector = new OutgoingTaxAccountSelector();
        return outgoingTaxAccountSelector;
    }
}
