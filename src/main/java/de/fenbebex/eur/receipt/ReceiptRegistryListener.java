package de.fenbebex.eur.receipt;

/**
 * @brief A listener for lists of receipts.
 */
public interface ReceiptRegistryListener {
    /**
     * This method is called to inform the listener about
     * changed receipts for certain time periods.
     * @param period which time period has been changed.
     */
    void dataChanged(final int period);
}
