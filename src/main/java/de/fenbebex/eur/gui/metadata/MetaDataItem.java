/*
 * Names the three metadata values that can be read from a MetaDataDialog and maps each one to its
 * getter.
 */
package de.fenbebex.eur.gui.metadata;

public enum MetaDataItem {

    META_AMOUNT, META_PURPOSE, META_HOLDER;

    public Object getFromDialog(MetaDataDialog dialog) {
        switch (this) {
            case META_AMOUNT:
                return dialog.getAmount();
            case META_PURPOSE:
                // META_PURPOSE reads the receipt id and META_HOLDER reads the description.
                return dialog.getReceiptId();
            case META_HOLDER:
                return dialog.getDescription();
            default:
                throw new IllegalArgumentException();
        }
    }

}
