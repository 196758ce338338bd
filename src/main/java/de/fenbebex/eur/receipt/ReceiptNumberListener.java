package de.fenbebex.eur.receipt;

/**
 * @brief Listener to observe the next receipt number in use.
 * 
 * Implement this in classes that want to be informed about the next
 * receipt number that will be used for the next {@link Receipt}.
 * 
 */
public interface ReceiptNumberListener {
    /**
     * Notes the next receipt number to use.
     * This is used when the next receipt should be added to the data.
     * 
     * @param number next number to use
     */
    public void setCurrentReceiptNumber(final int number);
}
