/*
 * Gives access to the receipt at a table row index.
 */
package de.fenbebex.eur.gui.receipttable;

import de.fenbebex.eur.receipt.AbstractReceipt;

public interface ReceiptTableModel {

    AbstractReceipt getItemAt(int index);

}
