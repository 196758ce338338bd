/*
 * Renders percentage cells right-aligned, turning each value into text with its own
 * ToStringHelper. It also attaches the tax-account tooltip of the row's receipt on top of the
 * inherited paid, deleted and depreciation styling.
 */
package de.fenbebex.eur.receipt.gui.renderer;

import de.fenbebex.eur.gui.receipttable.ReceiptGroupTableModel;
import de.fenbebex.eur.gui.tooltip.ReceiptTooltip;
import de.fenbebex.eur.gui.tooltip.TooltipFactory;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.tools.ToStringHelper;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;

public class ReceiptPercentCellRenderer
        extends ReceiptCellRenderer {

    /**
     * Creates a new instance of the table cells renderer.
     *
     * @param tableModel
     *            the table model holding the data
     * @param tooltipCache
     *            the {@link TooltipFactory} that gives the tooltips
     */
    public ReceiptPercentCellRenderer(final ReceiptGroupTableModel tableModel, final TooltipFactory tooltipCache) {
        super(tableModel);
        this.tooltipCache = tooltipCache;
    }

    /**
     * This renderer's cell text comes only from this helper, which is built with the strings
     * passed here.
     */
    private final ToStringHelper toStringHelper = new ToStringHelper(", ", "", "", "", "%");

    // ----------------------------------
    // tooltipCache
    // ----------------------------------

    private final TooltipFactory tooltipCache;

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row,
            final int column) {
        final JLabel outputComponent = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        final AbstractReceipt r = this.getReceipt(table, row);
        if (r == null) {
            return outputComponent;
        }

        // Percent cells show the tax-account tooltip of their receipt.
        outputComponent.setToolTipText(this.tooltipCache.getTooltip(r, ReceiptTooltip.TOOLTIP_TAX_ACCOUNT));
        return outputComponent;
    }

    @Override
    public void setValue(final Object value) {
        // Replaces the inherited text conversion for every value, null included, with no fallback
        // to super.setValue. Alignment is set on each call because one label serves all cells.
        this.setText(this.toStringHelper.toString(value));
        this.setHorizontalAlignment(SwingConstants.RIGHT);
    }

}
