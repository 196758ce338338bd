/*
 * Draws the status column as one shared panel holding a row of icon labels: paid, deleted,
 * attachment, depreciation, recapitulative-statement info, and tag or sanity problem. For each
 * cell it paints the panel background to match the selection, looks up the receipt behind the view
 * row, and sets each label's icon from the receipt's state and the current business year from the
 * DataCenter. It then sets the status tooltip. The same panel and labels are returned for every
 * cell, so each call with a receipt must set every icon again.
 */
package de.fenbebex.eur.receipt.gui.renderer;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.datetools.Date;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.depreciation.DepreciationInfoRecord;
import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.eur.gui.receipttable.ReceiptGroupTableModel;
import de.fenbebex.eur.gui.tooltip.ReceiptTooltip;
import de.fenbebex.eur.gui.tooltip.TooltipFactory;
import de.fenbebex.eur.receipt.AbstractReceipt;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * The {@link TableCellRenderer} for the status of a receipt.
 */
public class ReceiptStatusCellRenderer
        extends ReceiptCellRenderer {

    /**
     * Creates a new instance of the status table cells renderer. The same label
     * components are used for all cells.
     *
     * @param dataCenter
     *            the {@link DataCenter} that provides the current business year
     * @param tableModel
     *            the table model holding the data
     * @param tooltipCache
     *            the {@link TooltipFactory} that gives the tooltips
     */
    public ReceiptStatusCellRenderer(final DataCenter dataCenter, final ReceiptGroupTableModel tableModel, final TooltipFactory tooltipCache) {
        super(tableModel);
        this.dataCenter = dataCenter;
        this.tooltipCache = tooltipCache;

        // With the row count fixed at one, GridLayout derives the column count from the number of
        // labels, so all of them sit side by side. The 1-pixel horizontal gap separates the icons.
        this.panel = new JPanel(new GridLayout(1, 5, 1, 0));
        // The opaque panel paints the cell background, and the labels below are transparent so
        // that colour shows through.
        this.panel.setOpaque(true);

        this.labelPaid = new JLabel();
        this.labelDeleted = new JLabel();
        this.labelAttachment = new JLabel();
        this.labelDepreciation = new JLabel();
        this.labelRecapStmtInfo = new JLabel();
        this.labelIncompleteOrTag = new JLabel();

        this.labelPaid.setOpaque(false);
        this.labelDeleted.setOpaque(false);
        this.labelAttachment.setOpaque(false);
        this.labelDepreciation.setOpaque(false);
        this.labelRecapStmtInfo.setOpaque(false);
        this.labelIncompleteOrTag.setOpaque(false);

        // The order in which the labels are added fixes the left-to-right order of the icons.
        this.panel.add(this.labelPaid);
        this.panel.add(this.labelDeleted);
        this.panel.add(this.labelAttachment);
        this.panel.add(this.labelDepreciation);
        this.panel.add(this.labelRecapStmtInfo);
        this.panel.add(this.labelIncompleteOrTag);
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row,
            final int column) {
        Color background;
        // The panel does not take the table's colours on its own, so its background is set here.
        // It uses the selection colour when the row is selected, otherwise the background an
        // untouched default renderer would use for this row.
        if (isSelected) {
            background = table.getSelectionBackground();
        } else {
            final Color oldBackground = this.defaultRenderer.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column).getBackground();
            background = new Color(oldBackground.getRGB());
        }
        // Covers a table whose selection background is null; in that case the panel keeps its
        // previous colour.
        if (background != null) {
            this.panel.setBackground(background);
        }

        final AbstractReceipt r = this.getReceipt(table, row);
        if (r == null) {
            return this.panel;
        }
        // A deleted receipt switches the paid icon to a deleted variant as well as filling the
        // deleted slot. Otherwise the deleted slot gets the empty icon, so no earlier row's icon
        // remains.
        if (r.isDeleted()) {
            this.labelDeleted.setIcon(JesIcons.ICON_STATUS_DELETED);
            if (r.isPaid()) {
                this.labelPaid.setIcon(JesIcons.ICON_STATUS_PAID_DELETED);
            } else {
                this.labelPaid.setIcon(JesIcons.ICON_STATUS_NOT_PAID_DELETED);
            }
        } else {
            this.labelDeleted.setIcon(JesIcons.ICON_EMPTY);
            if (r.isPaid()) {
                this.labelPaid.setIcon(JesIcons.ICON_STATUS_PAID);
            } else {
                this.labelPaid.setIcon(JesIcons.ICON_STATUS_NOT_PAID);
            }
        }

        if (r.hasDepreciationStrategy()) {
            final BusinessYear businessYear = this.dataCenter.getBusinessYear();
            final Date expiresDate = r.getDepreciationStrategy().getExpiresDate();
            // Shows the final-year icon when depreciation ends inside the current business year.
            // Otherwise the year's info record decides: equal start and end amounts show as done,
            // while a missing record or differing amounts show the ordinary depreciation icon.
            // compareTo ignores scale, so 100.0 and 100.00 count as equal.
            if (expiresDate != null && businessYear.containsDate(expiresDate)) {
                this.labelDepreciation.setIcon(JesIcons.ICON_STATUS_DEPRECIATION_FINAL_YEAR);
            } else {
                final DepreciationInfoRecord dr = r.getDepreciationStrategy().getInfoRecord(businessYear);
                if (dr != null && dr.getAmountStartOfYear().compareTo(dr.getAmountEndOfYear()) == 0) {
                    this.labelDepreciation.setIcon(JesIcons.ICON_STATUS_DEPRECIATION_DONE);
                } else {
                    this.labelDepreciation.setIcon(JesIcons.ICON_POPUP_DEPRECIATION);
                }
            }
        } else {
            this.labelDepreciation.setIcon(JesIcons.ICON_EMPTY);
        }

        // Any attachment, one or more, shows the attachment icon.
        final int size = r.getAttachments().size();
        if (size > 0) {
            this.labelAttachment.setIcon(JesIcons.ICON_STATUS_ATTACHMENT);
        } else {
            this.labelAttachment.setIcon(JesIcons.ICON_EMPTY);
        }

        if (r.getRecapitulativeStatementInfo() != null) {
            this.labelRecapStmtInfo.setIcon(JesIcons.ICON_POPUP_EU);
        } else {
            this.labelRecapStmtInfo.setIcon(JesIcons.ICON_EMPTY);
        }

        // The tag icon is set first so the sanity check below can overwrite it. When a tagged
        // receipt is also not sane, the exclamation mark wins.
        if (!r.getTags().isEmpty()) {
            this.labelIncompleteOrTag.setIcon(JesIcons.ICON_STATUS_TAG);
        } else {
            this.labelIncompleteOrTag.setIcon(JesIcons.ICON_EMPTY);
        }
        if (!r.getSanityState().isSane()) {
            this.labelIncompleteOrTag.setIcon(JesIcons.ICON_EXCLAMATION);
        }

        this.panel.setToolTipText(this.tooltipCache.getTooltip(r, ReceiptTooltip.TOOLTIP_STATUS));
        return this.panel;
    }

    /**
     * Used only to read the row's normal background; it is never returned.
     */
    private final TableCellRenderer defaultRenderer = new DefaultTableCellRenderer();

    // ----------------------------------
    // dataCenter
    // ----------------------------------

    private final DataCenter dataCenter;

    // ----------------------------------
    // tooltipCache
    // ----------------------------------

    private final TooltipFactory tooltipCache;

    // ----------------------------------
    // panel
    // ----------------------------------

    private final JPanel panel;
    private final JLabel labelPaid;
    private final JLabel labelDeleted;
    private final JLabel labelAttachment;
    private final JLabel labelDepreciation;
    private final JLabel labelRecapStmtInfo;
    private final JLabel labelIncompleteOrTag;

}
