/*
 * Defines each column the receipt table can show as one constant bundling a TextPool title key, a
 * function that reads the cell value from a receipt, the column class, a factory for the cell
 * renderer and an optional factory for the header renderer. ReceiptGroupTableModel keeps a list of
 * these constants and asks them for names, classes and values by column index. The table builds
 * its renderers through createCellRenderer and createHeaderRenderer. Which columns appear, and in
 * what order, is set by the list a ReceiptGroupTableColumnsFactory returns, not here.
 */
package de.fenbebex.eur.gui.receipttable;

import de.fenbebex.datetools.Date;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.eur.gui.tooltip.TooltipFactory;
import de.fenbebex.eur.receipt.Receipt;
import de.fenbebex.eur.receipt.ReceiptInfo;
import de.fenbebex.eur.receipt.gui.renderer.IconTableCellRenderer;
import de.fenbebex.eur.receipt.gui.renderer.ReceiptAccountCellRenderer;
import de.fenbebex.eur.receipt.gui.renderer.ReceiptCellRenderer;
import de.fenbebex.eur.receipt.gui.renderer.ReceiptDateCellRenderer;
import de.fenbebex.eur.receipt.gui.renderer.ReceiptDescriptionCellRenderer;
import de.fenbebex.eur.receipt.gui.renderer.ReceiptDirectionCellRenderer;
import de.fenbebex.eur.receipt.gui.renderer.ReceiptIDCellRenderer;
import de.fenbebex.eur.receipt.gui.renderer.ReceiptMoneyCellRenderer;
import de.fenbebex.eur.receipt.gui.renderer.ReceiptPercentCellRenderer;
import de.fenbebex.eur.receipt.gui.renderer.ReceiptStatusCellRenderer;

import java.math.BigDecimal;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.swing.ImageIcon;
import javax.swing.table.TableCellRenderer;

public enum ReceiptGroupTableColumns {
    /**
     * Most value functions pass a ReceiptInfo key to getReceiptInfo, so the cell holds whatever
     * the receipt reports for that key; each renderer lambda ignores the arguments its renderer
     * does not need.
     */
    NUMBER("titleColumnNumber", r -> r.getReceiptInfo(ReceiptInfo.GET_INFO_RECEIPT_NUMBER), Integer.class, 
            (dc, model, cache, localization) -> new ReceiptCellRenderer(model), null),
    
    DATE("titleColumnDate", r -> r.getReceiptInfo(ReceiptInfo.GET_INFO_RECEIPT_DATE), Date.class, 
            (dc, model, cache, localization) -> new ReceiptDateCellRenderer(model, cache), null),

    /**
     * A receipt can carry a set of account numbers here, so the column class is Set and display is
     * left to ReceiptAccountCellRenderer.
     */
    ACCOUNT("titleColumnAccount", r -> r.getReceiptInfo(ReceiptInfo.GET_INFO_BOOKING_ACCOUNT_NUMBERS_ADDED_TO), Set.class, 
            (dc, model, cache, localization) -> new ReceiptAccountCellRenderer(model, cache), null),

    RECEIPT_ID("titleColumnID", r -> r.getReceiptInfo(ReceiptInfo.GET_INFO_RECEIPT_ID), String.class, 
                    (dc, model, cache, localization) -> new ReceiptIDCellRenderer(model), null),

    RECEIPT_DESCRIPTION("titleColumnDescription", r -> r.getReceiptInfo(ReceiptInfo.GET_INFO_RECEIPT_DESCRIPTION), String.class, 
            (dc, model, cache, localization) -> new ReceiptDescriptionCellRenderer(model), null),

    /**
     * The value function yields an empty string for every receipt. ReceiptStatusCellRenderer is
     * the only renderer given the DataCenter, and STATUS is the only column with its own header
     * renderer, an info icon.
     */
    STATUS("titleColumnStatus", r -> "", ImageIcon.class, 
            (dc, model, cache, localization) -> new ReceiptStatusCellRenderer(dc, model, cache), 
            () -> new IconTableCellRenderer(JesIcons.ICON_STATUS_INFO)),

    /**
     * The value is the Boolean from isIncomingReceipt, which is handed on to
     * ReceiptDirectionCellRenderer.
     */
    INCOMING_OUTGOING("titleColumnIncomingOutgoing", r -> r.isIncomingReceipt(), ImageIcon.class, 
            (dc, model, cache, localization) -> new ReceiptDirectionCellRenderer(model), null),

    /**
     * The four amount columns share the ReceiptMoneyCellRenderer class, and only these renderers
     * receive the LocalizationManager supplier.
     */
    AMOUNT_EXCLUDING_TAX("titleColumnAmountExcludingTax", r -> r.getReceiptInfo(ReceiptInfo.GET_INFO_RECEIPT_AMOUNT_EXCLUDING_TAX), BigDecimal.class, 
            (dc, model, cache, localization) -> new ReceiptMoneyCellRenderer(model, cache, localization), null),

    AMOUNT_INCLUDING_TAX("titleColumnAmountIncludingTax", r -> r.getReceiptInfo(ReceiptInfo.GET_INFO_RECEIPT_AMOUNT_INCLUDING_TAX), BigDecimal.class, 
            (dc, model, cache, localization) -> new ReceiptMoneyCellRenderer(model, cache, localization), null),

    AMOUNT_TAX_INCOMING("titleColumnTaxIncoming", r -> r.getReceiptInfo(ReceiptInfo.GET_INFO_RECEIPT_AMOUNT_TAX_INCOMING), BigDecimal.class, 
            (dc, model, cache, localization) -> new ReceiptMoneyCellRenderer(model, cache, localization), null),

    AMOUNT_TAX_OUTGOING("titleColumnTaxOutgoing", r -> r.getReceiptInfo(ReceiptInfo.GET_INFO_RECEIPT_AMOUNT_TAX_OUTGOING), BigDecimal.class, 
            (dc, model, cache, localization) -> new ReceiptMoneyCellRenderer(model, cache, localization), null),

    TAX_PERCENT("titleColumnTax", r -> r.getReceiptInfo(ReceiptInfo.GET_INFO_RECEIPT_PERCENT_TAX), Set.class, 
            (dc, model, cache, localization) -> new ReceiptPercentCellRenderer(model, cache), null);

    /**
     * Maps a receipt to its cell value; it runs for each cell that getValue is asked for.
     */
    private final Function<Receipt, Object> contentsSupplier;
    private final Class<?> columnClass;
    /**
     * Takes the DataCenter, table model, tooltip factory and localization supplier, in that order,
     * and returns a new renderer.
     */
    private final QuadFunction<DataCenter, ReceiptGroupTableModel, TooltipFactory, Supplier<LocalizationManager>, TableCellRenderer> cellRendererSupplier;
    /**
     * Null for every column except STATUS.
     */
    private final Supplier<TableCellRenderer> headerRendererSupplier;

    private final String titleId;

    private ReceiptGroupTableColumns(
            String titleId, 
            Function<Receipt, Object> contentsSupplier, 
            Class<?> columnClass,
            QuadFunction<DataCenter, ReceiptGroupTableModel, TooltipFactory, Supplier<LocalizationManager>, TableCellRenderer> cellRendererSupplier,
            Supplier<TableCellRenderer> headerRendererSupplier) 
    {
        this.titleId = titleId;
        this.contentsSupplier = contentsSupplier;
        this.columnClass = columnClass;
        this.cellRendererSupplier = cellRendererSupplier;
        this.headerRendererSupplier = headerRendererSupplier;
    }

    public String getTitleId() {
        return titleId;
    }

    public Object getValue(Receipt r) {
        return contentsSupplier.apply(r);
    }

    public Class<?> getColumnClass() {
        return columnClass;
    }

    /**
     * Builds a fresh renderer on each call, so columns that share a renderer class still get
     * separate instances.
     */
    public TableCellRenderer createCellRenderer(
            DataCenter dc, ReceiptGroupTableModel model, TooltipFactory cache, Supplier<LocalizationManager> localizationSupplier) 
    {
        return cellRendererSupplier.apply(dc, model, cache, localizationSupplier);
    }

    /**
     * A null result means the column defines no header renderer of its own.
     */
    public TableCellRenderer createHeaderRenderer() {
        if (headerRendererSupplier != null) {
            return headerRendererSupplier.get();
        } else {
            return null;
        }
    }

    /**
     * Four-argument counterpart of java.util.function.Function, whose standard interfaces stop at
     * two arguments; the cell renderer factories use it.
     */
    @FunctionalInterface
    static interface QuadFunction<T, U, V, W, R> {
        R apply(T t, U u, V v, W w);
    }
}
