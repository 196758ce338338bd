package de.fenbebex.eur.gui.extimport;

/**
 * Enumeration of all relations data elements used in GUI.
 */
public enum CsvImportableElement {

    /** Booking date relation */
    DATE,

    /** Receipt ID relation */
    ID,

    /** Receipt description relation */
    DESCRIPTION,

    /** Amount relation */
    AMOUNT,

    /** Attachment relation */
    ATTACHMENT

}
