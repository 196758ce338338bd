package de.fenbebex.eur.depreciation.gui;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.datetools.Date;
import de.fenbebex.eur.depreciation.DepreciationInfoRecord;
import de.fenbebex.eur.depreciation.DepreciationStrategy;
import de.fenbebex.eur.gui.TextPool;

import javax.swing.table.AbstractTableModel;

/**
 * {@link DepreciationStrategy} calculation table model.
 * @see DepreciationStrategy
 */
public class DepreciationStrategyCalculationTableModel extends AbstractTableModel {
    /** Column index for business year. */
    private static final int COL_BUSINESS_YEAR = 0;
    /** Column index for value at business year start. */
    private static final int COL_AMOUNT_START_OF_YEAR = 1;
    /** Column index for "amount_added" value. */
    private static final int COL_AMOUNT_ADDED = 2;
    /** Column index for "extra depreciation" value. */
    private static final int COL_EXTRA_DEPRECIATION = 3;
    /** Column index for depreciation in the year. */
    private static final int COL_DEPRECIATION = 4;
    /** Column index for value at business year end. */
    private static final int COL_AMOUNT_END_OF_YEAR = 5;

    /** Depreciation calculation table column names. */
    private final String[] COLUMNS_DEPRECIATION_CALCULATION_TABLE;

    /** Depreciation strategy the data is shown for. */
    private DepreciationStrategy strategy;

    /**
     * Constructor.
     * @param strategy The {@link DepreciationStrategy} to show.
     * @param dateFormat Source of date strings.
     */
    public DepreciationStrategyCalculationTableModel(DepreciationStrategy strategy, Date.DateFormat dateFormat) {
        this.strategy = strategy;
        // Only the start year's first and last day feed the column titles, so the same day and
        // month appear in every row's header regardless of the year shown.
        BusinessYear startYear = strategy.getStartYear();
        String firstDayOfYear = dateFormat.getShortFormattedDate(startYear.getDateStart().getMonth(), startYear.getDateStart().getDay());
        String lastDayOfYear = dateFormat.getShortFormattedDate(startYear.getDateEnd().getMonth(), startYear.getDateEnd().getDay());

        String[] columnTitles = TextPool.getArray("COLUMNS_DEPRECIATION_CALCULATION_TABLE");

        // Titles containing "%s" take these dates in order: the first such title gets the start
        // day, the second the end day; a third "%s" title would index past the array and throw.
        String[] dates = {firstDayOfYear, lastDayOfYear};
        int date = 0;
        COLUMNS_DEPRECIATION_CALCULATION_TABLE = new String[columnTitles.length];
        for (int i = 0; i < columnTitles.length; i++) {
            // Titles without a placeholder are copied unchanged, so the title count comes from the
            // text pool, not from the COL_ constants.
            if (columnTitles[i].contains("%s"))
            {
                COLUMNS_DEPRECIATION_CALCULATION_TABLE[i] = String.format(columnTitles[i], dates[date++]);
            }
            else
            {
                COLUMNS_DEPRECIATION_CALCULATION_TABLE[i] = columnTitles[i];
            }
        }
    }

    /**
     * Set the current depreciation strategy.
     * @param strategy Current depreciation strategy
     */
    public void setDepreciationStrategy(DepreciationStrategy strategy) {
        // The column titles keep the dates of the strategy given to the constructor; only the row
        // data follows the new strategy.
        this.strategy = strategy;
        fireTableDataChanged();
    }


    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    @Override
    public int getColumnCount() {
        return COLUMNS_DEPRECIATION_CALCULATION_TABLE.length;
    }

    /* (non-Javadoc)
     * @see javax.swing.table.AbstractTableModel#getColumnName(int)
     */
    @Override
    public String getColumnName(int columnIndex)
    {
        return COLUMNS_DEPRECIATION_CALCULATION_TABLE[columnIndex];
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getRowCount()
     */
    @Override
    public int getRowCount() {
        // One row more than the number of years: with 5 years the table shows 6 business years,
        // starting at the start year itself.
        return strategy.getNumYears() + 1;
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    @Override
    public Object getValueAt(int y, int x) {
        // Row index y is an offset from the strategy's start year, so row 0 is the start year and
        // row 5 is five years later.
        BusinessYear targetYear = strategy.getStartYear().followingYear(y);

        DepreciationInfoRecord info = strategy.getInfoRecord(targetYear);
        // Column indices here must match the order of the titles in the text pool array; any extra
        // column returns null.
        switch (x) {
            case COL_BUSINESS_YEAR:             return targetYear;
            case COL_AMOUNT_START_OF_YEAR:      return info.getAmountStartOfYear();
            case COL_AMOUNT_ADDED:              return info.getAmountAdded();
            case COL_EXTRA_DEPRECIATION:        return info.getExtraDepreciation();
            case COL_DEPRECIATION:              return info.getDepreciation();
            case COL_AMOUNT_END_OF_YEAR:        return info.getAmountEndOfYear();
            default:
                return null;
        }
    }

    /* (non-Javadoc)
     * @see javax.swing.table.AbstractTableModel#isCellEditable(int, int)
     */
    @Override
    public boolean isCellEditable(int y, int x) {
        return false;
    }
}
