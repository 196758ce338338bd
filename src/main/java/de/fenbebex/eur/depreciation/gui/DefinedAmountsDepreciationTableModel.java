package de.fenbebex.eur.depreciation.gui;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.eur.depreciation.DefinedAmountsDepreciationStrategy;
import de.fenbebex.eur.depreciation.DepreciationInfoRecord;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.tools.Numbers;

import java.math.BigDecimal;

import javax.swing.table.DefaultTableModel;

/**
 * TableModel to store and edit the depreciated amounts of a
 * {@link DefinedAmountsDepreciationStrategy}.
 */
public class DefinedAmountsDepreciationTableModel extends DefaultTableModel {

    /** The DefinedAmountsDepreciationStrategy this editor is working on. */
    private final DefinedAmountsDepreciationStrategy strategy;

    /** The columns' names to show on top of the table in the GUI. */
    private static String[] COLUMNS_DEFINED_AMOUNTS_DEPRECIATION = TextPool.getArray("COLUMNS_DEFINED_AMOUNTS_DEPRECIATION");

    /**
     * Creates the new model instance used in the editor.
     * @param currentYear the BusinessYear currently working on
     * @param strategy the DefinedAmountsDepreciationStrategy to edit
     */
    public DefinedAmountsDepreciationTableModel(BusinessYear currentYear, DefinedAmountsDepreciationStrategy strategy) {
        this.strategy = strategy;
    }

    @Override
    public int getColumnCount() {
        return COLUMNS_DEFINED_AMOUNTS_DEPRECIATION.length;
    }

    @Override
    public int getRowCount() {
        if (strategy != null) {
            // One row more than numYears, matching the inclusive year range used by the other
            // editors; a null strategy shows no rows.
            return strategy.getNumYears() + 1;
        } else {
            return 0;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Row n maps to the n-th year after the strategy's start year.
        DepreciationInfoRecord dr = strategy.getInfoRecord(strategy.getStartYear()
                .followingYear(rowIndex));
        switch (columnIndex) {
        case 0:
            // year
            return dr.getYear();
        case 1:
            // amount
            return dr.getDepreciation();
        default:
            return "";
        }
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // Column 0 (the year) is not editable (see isCellEditable() below)
        assert columnIndex > 0 : "Changing column 0 in DepreciationTableModel";

        BigDecimal newValue = null;
        // as the users may change it anytime when moving the cursor into
        // another cell aValue may be empty or of rubbish type. We should rely
        // on this and just do nothing in this case
        if ((aValue != null) && !aValue.toString().isEmpty()) {
            try {
                if (aValue instanceof BigDecimal) {
                    newValue = (BigDecimal) aValue;
                }
                if (aValue instanceof String) {
                    // aValue is a string, so it is an amount to be defined
                    newValue = new BigDecimal(((String) aValue).replace(",",
                            "."));
                }
                if (aValue instanceof Double) {
                    // because of the editor supporting Double, still convert
                    // to BigDecimal
                    newValue = BigDecimal.valueOf((Double) aValue);
                }
            } catch (Exception e) {
                // Unparsable input leaves the amount unchanged.
                return;
            }
            // Negative amounts are rejected silently, yet the table is still refreshed below,
            // restoring the old value on screen.
            if ((newValue != null) && !Numbers.isNegative(newValue)) {
                if (columnIndex == 1) {
                    // the user changed the defined depreciation amount
                    strategy.setAmount(strategy.getStartYear().followingYear(
                            rowIndex), newValue);
                }
            }

            dataChanged();
        }
    }

    /**
     * Queries the name of a column with a given index.
     * The columns' names are taken from {@link TextPool} and displayed in the table's header.
     * @param columnIndex the index of the column to get the name for
     * @return String name of the requested column
     */
    @Override
    public String getColumnName(int columnIndex) {
        return COLUMNS_DEFINED_AMOUNTS_DEPRECIATION[columnIndex];
    }

    /**
     * After a data change is done, the corresponding table is notified.
     */
    public void dataChanged() {
        fireTableDataChanged();
    }

    /**
     * All columns except the year column are editable within the strategy's years.
     */
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Rows beyond numYears are read-only; the year column never is editable.
        if ((columnIndex != 0) && (rowIndex <= strategy.getNumYears())) {
            return true;
        } else {
            return false;
        }
    }
}
