/*
 * Static factory methods that create ReceiptGroupTable instances, either unsorted or sorted by the
 * column and order stored in the settings singleton. createWithDefaultSortOrder falls back to an
 * unsorted table when default sorting is off, when the saved index is out of range, or when the
 * model does not show the saved column.
 */
package de.fenbebex.eur.gui.receipttable;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.gui.AbstractReceiptGroupTable;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.gui.tooltip.TooltipFactory;

import javax.swing.JFrame;
import javax.swing.SortOrder;

public class ReceiptGroupTableFactory {
    /**
     * Length of the COLUMNS_MAIN text array, read once when the class loads; it bounds the
     * accepted saved sort index.
     */
    private static final int NUM_COLUMNS = TextPool.getArray("COLUMNS_MAIN").length;
    
    /**
     * Private so the class serves only as a holder for its static methods.
     */
    private ReceiptGroupTableFactory() {}
    
    public static AbstractReceiptGroupTable createWithNoSortOrder(
            JFrame parentFrame, DataCenter dataCenter, ReceiptGroupTableModel model, TooltipFactory tooltipCache) 
    {
        return new ReceiptGroupTable(parentFrame, dataCenter, model, tooltipCache);
    }
    
    /**
     * Same as the overload above, but passes the autoscroll flag on to the table.
     */
    public static AbstractReceiptGroupTable createWithNoSortOrder(
            JFrame parentFrame, DataCenter dataCenter, ReceiptGroupTableModel model, TooltipFactory tooltipCache,
            boolean autoscroll) 
    {
        return new ReceiptGroupTable(parentFrame, dataCenter, model, tooltipCache, autoscroll);
    }
    
    public static AbstractReceiptGroupTable createWithDefaultSortOrder(
            JFrame parentFrame, DataCenter dataCenter, ReceiptGroupTableModel model, TooltipFactory tooltipCache) 
    {
        boolean useDefaultSortOrder = SettingsManager.getInstance().doUseDefaultSortOrder();
        
        if (useDefaultSortOrder) {
            SortOrder sortOrder = SettingsManager.getInstance().getSortOrder();
            int sortColumn = SettingsManager.getInstance().getSortColumn();
            if ((sortColumn >= 0) && (sortColumn < NUM_COLUMNS)) {
                // The setting indexes COLUMNS_MAIN, which follows the default column list; the table
                // shows the columns chosen in the settings, so the index is looked up there (-1 if hidden).
                int modelColumn = model.getColumns().indexOf(new ReceiptGroupTableColumnsFactoryImpl().getColumnsList().get(sortColumn));
                if (modelColumn >= 0) {
                    return new ReceiptGroupTable(parentFrame, dataCenter, model, tooltipCache, modelColumn, sortOrder);
                }
            }
        }

        return new ReceiptGroupTable(parentFrame, dataCenter, model, tooltipCache);
    }
}
