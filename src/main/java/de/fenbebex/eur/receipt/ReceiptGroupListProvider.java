package de.fenbebex.eur.receipt;

import java.util.List;

/**
 * @brief Provider of a list of {@link ReceiptGroup}s.
 */
public interface ReceiptGroupListProvider {
    /**
     * Get a list of all occurring receipt groups.
     * @return a list of receipt groups, an empty list if none found.
     */
    List<ReceiptGroup> getReceiptGroupList();

    /**
     * Add a ReceiptGroupListListener to this.
     * @param listener
     */
    public void addReceiptGroupListListener(ReceiptGroupListListener listener);
    
    /**
     * Remove a previously added ReceiptGroupListListener.
     * @param listener
     */
    public void removeReceiptGroupListListener(ReceiptGroupListListener listener);
}
