package de.fenbebex.eur.receipt.gui.renderer;

import de.fenbebex.eur.gui.receipttable.ReceiptGroupTableModel;

/**
 * Renders the receipt description column as text, with the colour and bold marks of
 * {@link ReceiptCellRenderer}.
 */
public class ReceiptDescriptionCellRenderer
        extends ReceiptCellRenderer {

    /**
     * Creates a new instance of the description table cells renderer.
     *
     * @param tableModel
     *            the table model holding the data
     */
    public ReceiptDescriptionCellRenderer (final ReceiptGroupTableModel tableModel) {
        // Adds nothing of its own; content, colour and bold marks all come from
        // ReceiptCellRenderer.
        super (tableModel);
    }

}
