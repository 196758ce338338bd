package de.fenbebex.eur.receipt.gui;

import de.fenbebex.eur.receipt.Receipt;

public interface ReceiptEditor {
    /**
     * Sets receipt contents.
     * @param r  new receipt
     */
    void setReceiptContents(Receipt r);

    /**
     * Sets the receipt r to show, together with the receipt that is currently edited, so that an
     * editor can tell a historical version from the current one.
     */
    void setReceiptContents(Receipt r, Receipt current);

    /**
     * For each internal account selector, sets the accounts to the currently stored accounts.
     */
    void updateSelectionComponents();
}
