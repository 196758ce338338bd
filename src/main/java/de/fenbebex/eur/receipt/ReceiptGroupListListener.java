package de.fenbebex.eur.receipt;

/**
 * @brief Listener to receipt groups.
 * 
 * This interface is to be implemented by classes that
 * wish to be informed about changes in the general data structure of 
 * receipt groups, that are created, deleted, renamed, etc.
 */
public interface ReceiptGroupListListener {
    /**
     * @brief Notification of changes in the list of receipt groups.
     */
    void receiptGroupListChanged();
}
