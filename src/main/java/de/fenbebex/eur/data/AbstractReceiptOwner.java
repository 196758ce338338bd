/*
 * Keeps a list of receipt number listeners and pushes each new receipt number to all of them, in
 * the order they were added.
 */
package de.fenbebex.eur.data;

import de.fenbebex.eur.receipt.ReceiptNumberListener;
import de.fenbebex.eur.receipt.ReceiptOwner;

import java.util.ArrayList;

public abstract class AbstractReceiptOwner implements ReceiptOwner
{
    /**
     * Attribute in XML file that contains the number of receipts in the accounting system.
     */
    public static final String XML_RECEIPTS_ATT_COUNT = "count";

    /**
     * A list, not a set, so a listener added twice is notified twice, and remove drops only its
     * first occurrence.
     */
    private ArrayList<ReceiptNumberListener> receiptNumberListener = new ArrayList<ReceiptNumberListener>();

    public void addReceiptNumberListener(ReceiptNumberListener listener)
    {
        receiptNumberListener.add(listener);
    }

    public void removeReceiptNumberListener(ReceiptNumberListener listener)
    {
        receiptNumberListener.remove(listener);
    }

    public void fireReceiptNumberChanged(int newNumber)
    {
        for (ReceiptNumberListener listener : receiptNumberListener)
        {
            listener.setCurrentReceiptNumber(newNumber);
        }
    }
}
