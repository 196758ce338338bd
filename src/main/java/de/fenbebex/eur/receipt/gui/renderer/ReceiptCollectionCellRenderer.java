package de.fenbebex.eur.receipt.gui.renderer;

import de.fenbebex.eur.gui.receipttable.ReceiptGroupTableModel;
import de.fenbebex.tools.ToStringHelper;

/**
 * Renders cell values as text through ToStringHelper, used for values that may be collections.
 */
public class ReceiptCollectionCellRenderer
        extends ReceiptCellRenderer {

    /**
     * Creates a new instance of the generic table cells renderer.
     *
     * @param tableModel
     *            the table model holding the data
     */
    public ReceiptCollectionCellRenderer(final ReceiptGroupTableModel tableModel) {
        super(tableModel);
    }

    private final ToStringHelper toStringHelper = new ToStringHelper();

    @Override
    public void setValue(final Object value) {
        // Replaces the default toString-based text of DefaultTableCellRenderer.
        this.setText(this.toStringHelper.toString(value));
    }

}
