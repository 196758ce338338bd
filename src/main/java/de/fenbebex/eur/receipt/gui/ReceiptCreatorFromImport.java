package de.fenbebex.eur.receipt.gui;

import de.fenbebex.eur.gui.extimport.DefaultAccountSet;
import de.fenbebex.eur.gui.extimport.ImportableReceiptData;

import java.awt.Component;
import java.math.BigDecimal;

/**
 * Creator panel which may take over values from imported receipt data.
 */
public interface ReceiptCreatorFromImport {

    /**
     * Sets imported values on the panel.
     * @param rec  entries to fill into the panel
     * @param accSet  accounts of the importer
     */
    void setValuesFromImport(ImportableReceiptData rec, DefaultAccountSet accSet);

    /**
     * Resets all inputs on the panel.
     */
    void resetInputs();

    /**
     * Gets the user-declared total amount
     * @return  a specified total amount in the receipt or null if no value can be collected
     */
    BigDecimal getExpectedTotalAmount();

    /**
     * Obtains a title to name this panel.
     * @return  a title
     */
    String getTitle();
    
    /**
     * Obtains the component to place on a dialog.
     * 
     * @return  the component of the dialog
     */
    Component getComponent();
}
