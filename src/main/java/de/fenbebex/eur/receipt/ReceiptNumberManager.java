package de.fenbebex.eur.receipt;

import java.util.ArrayList;

/**
 * This class manages the current receipt number in a business year. Listeners can be added to this
 * manager and will be notified when the the current receipt number changes. This happens when a new
 * receipt is booked or deleted.
 */
public class ReceiptNumberManager {

    /**
     * Zero means no number has been used yet, so the first number handed out is 1; this field
     * holds the highest number reported as used.
     */
    private int currentNumber;
    private final ArrayList<ReceiptNumberListener> receiptNumberListener;

    /**
     * Constructor setting the current receipt number to zero.
     */
    public ReceiptNumberManager() {
        receiptNumberListener = new ArrayList<ReceiptNumberListener>();
    }

    /**
     * Returns the next unused receipt number
     *
     * @return The next receipt number
     */
    public int getNextReceiptNumber() {
        return currentNumber + 1;
    }

    /**
     * Informs the receipt number manager of a receipt number that has been used by another
     * receipt. Afterwards the next receipt number will be incremented.
     *
     * @param number The receipt number used by another receipt
     */
    public void setReceiptNumberUsed(int number) {
        // Only raises the counter, never lowers it, so reporting an older or duplicate number
        // keeps the current maximum; listeners are still notified with the same next number.
        if (number > currentNumber) {
            currentNumber = number;
        }
        // Listeners receive the next free number, not the used one: after using 7 they are told 8.
        fireReceiptNumberChanged(currentNumber + 1);
    }

    /**
     * Resets the receipt number manager to the beginning of a new business year.
     */
    public void reset() {
        // Listeners are not notified here, so they keep showing the old next number until
        // setReceiptNumberUsed or fireReceiptNumberChanged is called.
        currentNumber = 0;
    }

    /**
     * Adds a {@link ReceiptNumberListener} to this receipt number manager.
     *
     * @param l The listener to be added
     */
    public void addReceiptNumberListener(ReceiptNumberListener l) {
        receiptNumberListener.add(l);
    }

    /**
     * Removes a {@link ReceiptNumberListener} from this receipt number manager.
     *
     * @param l The listener to be removed
     */
    public void removeReceiptNumberListener(ReceiptNumberListener l) {
        receiptNumberListener.remove(l);
    }

    /**
     * Notifies all registered {@link ReceiptNumberListener}s of the given current receipt number.
     *
     * @param newNumber That current receipt number
     */
    public void fireReceiptNumberChanged(int newNumber) {
        for (ReceiptNumberListener l : receiptNumberListener) {
            l.setCurrentReceiptNumber(newNumber);
        }
    }

}
