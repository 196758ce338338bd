/*
 * Renders each receipt table cell with the standard label, then styles it from the receipt behind
 * the row: bold for receipts with a depreciation strategy, red or orange text for unpaid ones, and
 * half-transparent text for deleted ones. Subclasses call this method first and use getReceipt to
 * find the same receipt for their tooltips.
 */
package de.fenbebex.eur.receipt.gui.renderer;

import de.fenbebex.eur.gui.receipttable.ReceiptGroupTableModel;
import de.fenbebex.eur.receipt.AbstractReceipt;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * The default renderer for the receipts list.
 */
public class ReceiptCellRenderer
        extends DefaultTableCellRenderer {

    /**
     * Creates a new instance of the default receipt table cell renderer.
     *
     * @param tableModel
     *            the table model holding the data
     */
    public ReceiptCellRenderer(final ReceiptGroupTableModel tableModel) {
        super();
        this.tableModel = tableModel;
    }

    // ----------------------------------
    // tableModel
    // ----------------------------------

    private final ReceiptGroupTableModel tableModel;

    /**
     * A separate, untouched renderer that is used only to read the table's normal foreground. On a
     * DefaultTableCellRenderer, setForeground also becomes the remembered unselected colour, so
     * reading that colour back from this renderer would carry red or faded colours into later
     * rows.
     */
    private final TableCellRenderer defaultRenderer = new DefaultTableCellRenderer();

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row,
            final int column) {
        final Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        final AbstractReceipt r = this.getReceipt(table, row);
        if (r == null) {
            return c;
        }
        if (r.hasDepreciationStrategy()) {
            c.setFont(c.getFont().deriveFont(java.awt.Font.BOLD));
        }

        // Base colour for the selected or unselected state; the null value leaves the helper's
        // text empty.
        Color foreground = new Color(this.defaultRenderer.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column).getForeground().getRGB());
        if (!r.isPaid()) {
            foreground = Color.RED;
            // On dark backgrounds the text is orange instead of red. For example, a background of
            // (40, 40, 40) has lightness 40, which is below 128.
            if (this.isDark(c.getBackground())) {
                foreground = Color.ORANGE;
            }
        }

        if (r.isDeleted()) {
            // Alpha 128 of 255 draws the paid or unpaid colour about half transparent.
            foreground = new Color(foreground.getRed(), foreground.getGreen(), foreground.getBlue(), 128);
        }
        c.setForeground(foreground);
        return c;
    }

    /**
     * Sorting changes the view order, so a view row is mapped to its model row first; view row 0
     * may be model row 5. Callers treat a null result as a row without a receipt and leave the
     * cell unstyled.
     */
    protected final AbstractReceipt getReceipt(final JTable table, final int row) {
        final RowSorter<? extends TableModel> rowSorter = table.getRowSorter();
        if (rowSorter != null) {
            return this.tableModel.getItemAt(rowSorter.convertRowIndexToModel(row));
        } else {
            return this.tableModel.getItemAt(row);
        }
    }

    private boolean isDark(final Color c) {
        return this.getColorLightness(c) < 128;
    }

    /**
     * Weighted brightness from 0 to 255, in which green counts most. White gives 255 and pure red
     * gives 76 (255 × 0.299).
     */
    private int getColorLightness(final Color c) {
        return (int) (c.getRed() * 0.299f + c.getGreen() * 0.587f + c.getBlue() * 0.114f);
    }

}
