/*
 * Shows the yearly percentages of a pool depreciation strategy as a two-column Swing table of year
 * and percent. The values come straight from the strategy's records, not from rows stored in the
 * DefaultTableModel. An edit to a percent cell is parsed, written into the record, and followed by
 * a recalculation of the final year. If that leaves the final year's percent negative, the edit is
 * reverted and the strategy is recalculated again. Only percent cells of non-final rows whose year
 * is not before the current business year can be edited.
 */
package de.fenbebex.eur.depreciation.gui;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.eur.depreciation.DepreciationRecord;
import de.fenbebex.eur.depreciation.PoolDepreciationStrategy;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.tools.Numbers;

import java.math.BigDecimal;

import javax.swing.table.DefaultTableModel;

public class PoolDepreciationTableModel extends DefaultTableModel {

    /**
     * The length of these header labels sets getColumnCount. Any column index other than COL_YEAR
     * and COL_PERCENT shows an empty string.
     */
    private static final String[] COLUMNS_POOL_DEPRECIATION = TextPool.getArray("COLUMNS_POOL_DEPRECIATION");
    private static final int COL_YEAR = 0;
    private static final int COL_PERCENT = 1;
    private final PoolDepreciationStrategy strategy;
    private final BusinessYear currentYear;

    public PoolDepreciationTableModel(BusinessYear currentYear, PoolDepreciationStrategy strategy) {
        this.strategy = strategy;
        this.currentYear = currentYear;
    }

    @Override
    public int getColumnCount() {
        return COLUMNS_POOL_DEPRECIATION.length;
    }

    @Override
    public int getRowCount() {
        if (strategy != null) {
            // The row count is the strategy's number of years, so a null strategy gives an empty
            // table.
            return strategy.getNumYears();
        } else {
            return 0;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        DepreciationRecord dr = strategy.getDepreciationRecord(rowIndex);
        switch (columnIndex) {
            case COL_YEAR:
                return dr.getYear();
            case COL_PERCENT:
                return dr.getPercentAmount();
        }
        return "";
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        BigDecimal newValue = null;

        // Null or empty input is ignored without firing a table event.
        if (aValue == null || aValue.toString().isEmpty()) {
            return;
        }

        // A BigDecimal is used as is. A String may use a comma as decimal separator, so "12,5"
        // becomes 12.5. A Double is cut to its whole part, so 2.7 becomes 2. A parse failure
        // returns with nothing changed and no event fired.
        try {
            if (aValue instanceof BigDecimal) {
                newValue = (BigDecimal) aValue;
            }
            if (aValue instanceof String) {
                newValue = new BigDecimal(((String) aValue).replace(",", "."));
            }
            if (aValue instanceof Double) {
                newValue = new BigDecimal(((Double) aValue).intValue());
            }
        } catch (Exception e) {
            return;
        }

        // Negative values are dropped, and so are values of any other type (newValue stays null).
        // In those cases only the data-changed event below runs.
        if (newValue != null
                && !Numbers.isNegative(newValue)) {
            DepreciationRecord dr = strategy.getDepreciationRecord(rowIndex);
            BigDecimal oldValue = null;
            if (columnIndex == COL_PERCENT) {
                oldValue = dr.getPercentAmount();
                dr.setPercentAmount(newValue);
            }

            // neu berechnen
            strategy.calculateLastYear();

            // das neue Ergebnis darf nicht negativ sein
            DepreciationRecord drLast = strategy.getDepreciationRecord(strategy.getNumYears() - 1);
            // When the recalculated final year's percent is negative, the old value is put back.
            // The strategy is then recalculated once more so the final row matches the restored
            // input.
            if (columnIndex == COL_PERCENT) {
                if (Numbers.isNegative(drLast.getPercentAmount())) {
                    dr.setPercentAmount(oldValue);
                    // einstellung wieder ueberpruefen
                    strategy.calculateLastYear();
                }
            }
        }

        // This fires for every non-empty input, even a rejected one, so the table redraws from
        // whatever the strategy now holds.
        dataChanged();
    }

    public DepreciationRecord getItemAt(int rowIndex) {
        return strategy.getDepreciationRecord(rowIndex);
    }

    @Override
    public String getColumnName(int columnIndex) {
        return COLUMNS_POOL_DEPRECIATION[columnIndex];
    }

    public void dataChanged() {
        fireTableDataChanged();
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // The year column is never editable. The last row is excluded because it is the value
        // recomputed after each edit. Other rows are editable only when their year is the current
        // year or later.
        if (columnIndex != COL_YEAR
                && rowIndex < strategy.getNumYears() - 1) {
            BusinessYear selectedYear = strategy.getDepreciationRecord(rowIndex).getYear();
            return currentYear.isBeforeOrEqual(selectedYear);
        } else {
            return false;
        }
    }
}
