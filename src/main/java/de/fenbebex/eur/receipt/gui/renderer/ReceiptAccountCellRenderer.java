package de.fenbebex.eur.receipt.gui.renderer;

import de.fenbebex.eur.gui.receipttable.ReceiptGroupTableModel;
import de.fenbebex.eur.gui.tooltip.ReceiptTooltip;
import de.fenbebex.eur.gui.tooltip.TooltipFactory;
import de.fenbebex.eur.receipt.AbstractReceipt;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;

/**
 * The {@link TableCellRenderer} for the account table cells of the receipt
 * table.
 */
public class ReceiptAccountCellRenderer
        extends ReceiptCollectionCellRenderer {

    /**
     * Creates a new instance of the account table cells renderer.
     *
     * @param tableModel
     *            the table model holding the data
     * @param tooltipCache
     *            the {@link TooltipFactory} that gives the tooltips
     */
    public ReceiptAccountCellRenderer(final ReceiptGroupTableModel tableModel, final TooltipFactory tooltipCache) {
        super(tableModel);
        this.tooltipCache = tooltipCache;
    }

    //----------------------------------
    //  tooltipCache
    //----------------------------------

    private final TooltipFactory tooltipCache;

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row,
            final int column) {
        // The superclass sets text, colours and font first; the cast holds because
        // DefaultTableCellRenderer returns itself, which is a JLabel.
        final JLabel outputComponent = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        final AbstractReceipt r = this.getReceipt(table, row);
        // Without a receipt for the row the cell keeps the base rendering and gets no tooltip.
        if (r == null) {
            return outputComponent;
        }

        // The tooltip is set again on every call because one label instance renders every cell of
        // the column.
        outputComponent.setToolTipText(this.tooltipCache.getTooltip(r, ReceiptTooltip.TOOLTIP_BOOKING_ACCOUNT));
        return outputComponent;
    }

}
