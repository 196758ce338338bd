/*
 * Adapts a DepreciationStrategy to a JTable with one row per strategy year and column names from
 * TextHelper.COLUMNS_DEPRECIATION. Cells are read live from the strategy's records, so dataChanged
 * must be called after the strategy changes to refresh the table.
 */
package de.fenbebex.eur.depreciation.gui;

import de.fenbebex.eur.depreciation.DepreciationRecord;
import de.fenbebex.eur.depreciation.DepreciationStrategy;
import de.fenbebex.eur.gui.TextHelper;

import javax.swing.table.DefaultTableModel;

public class DepreciationTableModel extends DefaultTableModel {

    private DepreciationStrategy strategy;

    public DepreciationTableModel(DepreciationStrategy strategy) {
        this.strategy = strategy;
    }

    public int getColumnCount() {
        return TextHelper.COLUMNS_DEPRECIATION.length;
    }

    public int getRowCount() {
        if (strategy != null) {
            return strategy.getNumYears();
        }
        return 0;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        DepreciationRecord dr = strategy.getDepreciationRecord(rowIndex);
        // Column 0 is the year boxed as an Integer, and columns 1 and 2 are the record's percent
        // amount and percent tax. Any other column yields an empty string.
        switch(columnIndex) {
            case 0: return new Integer(dr.getYear());
            case 1: return dr.getPercentAmount();
            case 2: return dr.getPercentTax();
        }
        return "";
    }

    public DepreciationRecord getItemAt(int rowIndex) {
        return strategy.getDepreciationRecord(rowIndex);    
    }

    public String getColumnName(int columnIndex) {
        return TextHelper.COLUMNS_DEPRECIATION[columnIndex];
    }

    public void dataChanged() {
        fireTableDataChanged();
    }

}
