/*
 * Adapts a ReceiptGroup to a Swing table: rows are the group's receipts in group order, and
 * columns are the given ReceiptGroupTableColumns in list order, each cell computed on demand by
 * its column's value function. The model registers itself as a listener on its group and answers
 * every group event with a full fireTableDataChanged queued through invokeLater, so table updates
 * run on the event dispatch thread. setReceiptGroup swaps groups, and detachListeners unregisters
 * the model from its current group.
 */
package de.fenbebex.eur.gui.receipttable;

import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.Receipt;
import de.fenbebex.eur.receipt.ReceiptGroup;
import de.fenbebex.eur.receipt.ReceiptGroupListener;

import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class ReceiptGroupTableModel extends AbstractTableModel implements ReceiptGroupListener {
    /**
     * Kept as passed in; its order fixes the column indexes used by getValueAt, getColumnName and
     * getColumnClass.
     */
    private final List<ReceiptGroupTableColumns> columns;
    
    private ReceiptGroup group;

    public ReceiptGroupTableModel(ReceiptGroup group, List<ReceiptGroupTableColumns> columns) {
        this.group = group;
        this.columns = columns;
        group.addReceiptGroupListener(this);
    }
    
    public void detachListeners() {
        group.removeReceiptGroupListener(this);
    }

    public void setReceiptGroup(ReceiptGroup group) {
        if (this.group != null) {
            this.group.removeReceiptGroupListener(this);
        }
        
        this.group = group;
        // The new group must be non-null, since it is registered straight away.
        this.group.addReceiptGroupListener(this);

        SwingUtilities.invokeLater(() -> fireTableDataChanged());
    }

    @Override
    public int getColumnCount() {
        return columns.size();
    }
    
    public AbstractReceipt getItemAt(int index) {
        // An out-of-range index yields null instead of an exception, for example a row the table
        // asks for after a deletion but before the queued refresh has run.
        if ((index >= 0) && (index < group.size())) {
            return group.get(index);
        } else {
            return null;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        AbstractReceipt r = getItemAt(rowIndex);
        if (r == null) {
            return null;
        }
        
        ReceiptGroupTableColumns column = columns.get(columnIndex);
        return column.getValue(r);
    }
    
    @Override
    public String getColumnName(int columnIndex) {
        return TextPool.getString(columns.get(columnIndex).getTitleId());
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        Class<?> columnClass = columns.get(columnIndex).getColumnClass();
        if (columnClass != null) {
            return columnClass;
        } else {
            // Reached only if a column's class is null, in which case AbstractTableModel answers
            // Object.class.
            return super.getColumnClass(columnIndex);
        }
    }

    @Override
    public int getRowCount() {
        return group.size();
    }

    @Override
    public void receiptGroupChanged() {
        SwingUtilities.invokeLater(() -> fireTableDataChanged());
    }

    @Override
    public void receiptAdded(Receipt r, int index) {
        // The event fires later, when the index may be stale, so it refreshes the whole table
        // instead of naming the row.
        SwingUtilities.invokeLater(() -> fireTableDataChanged());
    }

    @Override
    public void receiptDeleted(Receipt r, int index) {
        SwingUtilities.invokeLater(() -> fireTableDataChanged());
    }
    
    @Override
    public void receiptChanged(Receipt r, int index) {
        SwingUtilities.invokeLater(() -> fireTableDataChanged());
    }
    
    public List<ReceiptGroupTableColumns> getColumns() {
        // A read-only view, so callers such as ReceiptGroupTableFactory can search it but not
        // reorder the model's columns.
        return Collections.unmodifiableList(columns);
    }
}
