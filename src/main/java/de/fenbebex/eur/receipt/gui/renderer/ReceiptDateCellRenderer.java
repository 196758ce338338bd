/*
 * Shows date cells in the date format from the application settings and attaches the date tooltip
 * of the row's receipt. Any other value keeps the inherited text.
 */
package de.fenbebex.eur.receipt.gui.renderer;

import de.fenbebex.datetools.Date;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.gui.receipttable.ReceiptGroupTableModel;
import de.fenbebex.eur.gui.tooltip.ReceiptTooltip;
import de.fenbebex.eur.gui.tooltip.TooltipFactory;
import de.fenbebex.eur.receipt.AbstractReceipt;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;

public class ReceiptDateCellRenderer
        extends ReceiptCellRenderer {

    /**
     * Creates a new instance of the table cells renderer.
     *
     * @param tableModel
     *            the table model holding the data
     * @param tooltipCache
     *            the {@link TooltipFactory} that gives the tooltips
     */
    public ReceiptDateCellRenderer(final ReceiptGroupTableModel tableModel, final TooltipFactory tooltipCache) {
        super(tableModel);
        this.tooltipCache = tooltipCache;
    }

    private final TooltipFactory tooltipCache;

    /**
     * Called from the inherited getTableCellRendererComponent. The format is read on every call,
     * so a changed setting shows at the next repaint. Non-date values, including null, use the
     * inherited text.
     */
    @Override
    public void setValue(final Object value) {
        if (value != null && value instanceof Date) {
            final Date date = (Date) value;
            final String text = date.formatDate(SettingsManager.getInstance().getDateFormat());
            this.setText(text);
            return;
        }
        super.setValue(value);
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row,
            final int column) {
        // The inherited call sets the text through setValue and applies the paid, deleted and
        // depreciation styling before the tooltip is added.
        final JLabel outputComponent = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        final AbstractReceipt r = this.getReceipt(table, row);
        if (r == null) {
            return outputComponent;
        }

        outputComponent.setToolTipText(this.tooltipCache.getTooltip(r, ReceiptTooltip.TOOLTIP_DATE));
        return outputComponent;
    }
}
