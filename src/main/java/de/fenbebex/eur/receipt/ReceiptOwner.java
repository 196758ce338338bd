package de.fenbebex.eur.receipt;

import java.util.List;

/**
 * @brief Interface for objects that own a collection of receipts.
 * 
 * Compared to {@link ReceiptGroup}, this interface has no receipt
 * listener mechanism and thus is much coarser.
 * 
 */
public interface ReceiptOwner {
    /**
     * Adds a receipt to the collection.
     * 
     * @param r to be added
     */
    public void add(AbstractReceipt r);
    
    /**
     * Gives access to the list of receipts.
     * 
     * @return a list of all receipts
     */
    public List<AbstractReceipt> getReceiptList();
    
    /**
     * Replaces an old receipt with a new one.
     * 
     * @param oldReceipt receipt to be replaced
     * @param newReceipt replacing receipt
     */
    public void replace(AbstractReceipt oldReceipt, AbstractReceipt newReceipt);
}
