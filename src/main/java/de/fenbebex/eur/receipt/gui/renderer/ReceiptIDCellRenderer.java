package de.fenbebex.eur.receipt.gui.renderer;

import de.fenbebex.eur.gui.receipttable.ReceiptGroupTableModel;

/**
 * Renders the receipt ID column as text, with the colour and bold marks of
 * {@link ReceiptCellRenderer}.
 */
public class ReceiptIDCellRenderer
        extends ReceiptCellRenderer {

    /**
     * Creates a new instance of the ID table cells renderer.
     *
     * @param tableModel
     *            the table model holding the data
     */
    public ReceiptIDCellRenderer (final ReceiptGroupTableModel tableModel) {
        // Behaviour comes entirely from ReceiptCellRenderer, which gets the model here.
        super (tableModel);
    }

}
