/*
 * Renders amount cells. BigDecimal values become right-aligned currency strings from the
 * localization that the supplier returns, and any other value is shown left-aligned with the
 * inherited text. Each cell backed by a receipt also gets the amount tooltip, added after the
 * inherited paid, deleted and depreciation styling.
 */
package de.fenbebex.eur.receipt.gui.renderer;

import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.gui.receipttable.ReceiptGroupTableModel;
import de.fenbebex.eur.gui.tooltip.ReceiptTooltip;
import de.fenbebex.eur.gui.tooltip.TooltipFactory;
import de.fenbebex.eur.receipt.AbstractReceipt;

import java.awt.Component;
import java.math.BigDecimal;
import java.util.function.Supplier;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;

public class ReceiptMoneyCellRenderer
        extends ReceiptCellRenderer {

    /**
     * Creates a new instance of the table cells renderer.
     *
     * @param tableModel
     *            the table model holding the data
     * @param tooltipCache
     *            the {@link TooltipFactory} that gives the tooltips
     * @param localizationSupplier
     *            the supplier for the localization
     */
    public ReceiptMoneyCellRenderer(final ReceiptGroupTableModel tableModel, final TooltipFactory tooltipCache, final Supplier<LocalizationManager> localizationSupplier) {
        super(tableModel);
        this.tooltipCache = tooltipCache;
        this.localizationSupplier = localizationSupplier;
    }

    // ----------------------------------
    // tooltipCache
    // ----------------------------------

    private final TooltipFactory tooltipCache;

    // ----------------------------------
    // localizationSupplier
    // ----------------------------------

    private final Supplier<LocalizationManager> localizationSupplier;

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row,
            final int column) {
        final JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        final AbstractReceipt r = this.getReceipt(table, row);
        // Only rows backed by a receipt get the amount tooltip.
        if (r != null) {
            label.setToolTipText(this.tooltipCache.getTooltip(r, ReceiptTooltip.TOOLTIP_AMOUNT));
        }
        return label;
    }

    @Override
    public void setValue(final Object value) {
        if (value != null && value instanceof BigDecimal) {
            // The supplier is asked on every call, so the localization current at paint time
            // decides the currency format.
            final LocalizationManager screenLocalization = this.localizationSupplier.get();
            this.setText(screenLocalization.amountToCurrencyString((BigDecimal) value));
            // Alignment is set on both paths because the same label is reused for every cell.
            // Without the LEFT reset below, a text cell drawn after an amount would stay
            // right-aligned.
            this.setHorizontalAlignment(SwingConstants.RIGHT);
            return;
        }
        super.setValue(value);
        this.setHorizontalAlignment(SwingConstants.LEFT);
    }

}
