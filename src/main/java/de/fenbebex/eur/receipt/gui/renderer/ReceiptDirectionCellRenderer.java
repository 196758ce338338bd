package de.fenbebex.eur.receipt.gui.renderer;

import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.eur.gui.receipttable.ReceiptGroupTableModel;

import javax.swing.SwingConstants;

/**
 * Shows whether a receipt is incoming or outgoing as an icon. The cell value is the Boolean
 * {@code isIncomingReceipt()}.
 */
public class ReceiptDirectionCellRenderer
        extends ReceiptCellRenderer {

    /**
     * Creates a new instance of the direction table cells renderer.
     *
     * @param tableModel
     *            the table model holding the data
     */
    public ReceiptDirectionCellRenderer (final ReceiptGroupTableModel tableModel) {
        super (tableModel);
        // Centers the direction icon in the cell.
        this.setHorizontalAlignment (SwingConstants.CENTER);
    }

    @Override
    public void setValue (final Object value) {
        // The label is shared by all cells, so the icon is set or cleared on every call.
        if (value instanceof Boolean) {
            this.setIcon (((Boolean) value) ? JesIcons.ICON_MONEY_IN : JesIcons.ICON_MONEY_OUT);
            // The text is cleared so no "true" or "false" shows beside the icon.
            this.setText ("");
        } else {
            this.setIcon (null);
            // Any non-Boolean value, including null, is shown as text by the inherited rendering,
            // without an icon.
            super.setValue (value);
        }
    }

}
