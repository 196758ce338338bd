/*
 * Table model over rows of different lengths. The column count is the length of the longest row,
 * and missing cells show as empty strings. Headers come from a map of explicit names and fall back
 * to a numbered text format. Every change to the data or to a header fires a structure change, so
 * the table rebuilds its columns.
 */
package de.fenbebex.eur.gui.extimport;

import de.fenbebex.eur.gui.TextPool;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

public class SimpleTableModel<T> extends AbstractTableModel {

    private final String COLUMN_NAME_FORMAT = TextPool.getString("formatColumnName");

    /**
     * Null until data is given through setData or the constructor; getRowCount treats null as zero
     * rows.
     */
    private List<List<T>> data;
    /**
     * Cached, and recomputed only by setData and the data constructor, so rows changed in place
     * through getData do not update it.
     */
    private int numColumns;
    private final Map<Integer, String> columnNames = new HashMap<>();

    public SimpleTableModel() {
        super();
    }

    public SimpleTableModel(List<List<T>> data) {
        this.data = data;
        countColumns();
    }

    public void setData(List<List<T>> data) {
        this.data = data;
        countColumns();
        fireTableStructureChanged();
    }

    public List<List<T>> getData() {
        return data;
    }

    public void setColumnName(int column, String name) {
        columnNames.put(column, name);
        fireTableStructureChanged();
    }

    public void resetColumnName(String string) {
        // Collection.remove on the values view drops one matching entry per call, so the loop
        // repeats until none is left; if columns 0 and 2 are both named "Date", both fall back to
        // numbered headers.
        while (columnNames.values().remove(string)) {
            // remove all occurrences
        }
        fireTableStructureChanged();
    }

    private void countColumns() {
        if (data != null) {
            numColumns = data.stream()
                    .mapToInt(List::size)
                    .max()
                    .orElse(0);
        } else {
            numColumns = 0;
        }
    }

    @Override
    public int getRowCount() {
        if (data != null) {
            return data.size();
        }
        return 0;
    }

    @Override
    public int getColumnCount() {
        return numColumns;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Rows shorter than numColumns yield "" for the missing cells; rows [a,b,c] and [d] give 3
        // columns, and cell (1,2) is "".
        if (rowIndex<data.size()) {
            List<T> record = data.get(rowIndex);
            if (columnIndex<record.size()) {
                return record.get(columnIndex);
            }
        }
        return "";
    }

    @Override
    public String getColumnName(int column) {
        String columnName = columnNames.get(column);
        if (columnName == null) {
            // Column indexes are zero-based but the shown number starts at one, so column 0 is
            // labelled with 1.
            return String.format(COLUMN_NAME_FORMAT,column + 1);
        }
        return columnName;
    }
}
