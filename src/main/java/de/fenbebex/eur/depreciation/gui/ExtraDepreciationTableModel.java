package de.fenbebex.eur.depreciation.gui;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.depreciation.ExtraDepreciation;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.settings.SettingsCluster;
import de.fenbebex.tools.Numbers;

import java.math.BigDecimal;

import javax.swing.table.AbstractTableModel;

/**
 * Edit table model for {@link ExtraDepreciation}.
 */
public class ExtraDepreciationTableModel extends AbstractTableModel {
    /** Percent column index. */
    public static final int COL_PERCENT = 1;
    /** Amount column index. */
    public static final int COL_AMOUNT = 2;

    /** Column names. */
    private static final String[] COLUMNS_EXTRA_DEPRECIATION = TextPool.getArray("COLUMNS_EXTRA_DEPRECIATION");

    /** Current extra depreciation. */
    private final ExtraDepreciation extraDepreciation;

    /** Current year. */
    /* gets set at instantiation, does not update. */
    private final BusinessYear currentYear;

    /** Editable flag. */
    private boolean editable;

    /**
     * Data center.
     */
    private final DataCenter dataCenter;

    /**
     * Constructor.
     * @param dataCenter Data source
     * @param extraDepreciation Extra depreciation to be edited
     * @param currentYear Current year
     */
    public ExtraDepreciationTableModel(DataCenter dataCenter, ExtraDepreciation extraDepreciation, BusinessYear currentYear) {
        this.dataCenter = dataCenter;
        this.extraDepreciation = extraDepreciation;
        this.currentYear = currentYear;
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    @Override
    public int getColumnCount() {
        return COLUMNS_EXTRA_DEPRECIATION.length;
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getRowCount()
     */
    @Override
    public int getRowCount() {
        if (extraDepreciation != null) {
            return extraDepreciation.getNumYears();
        } else {
            return 0;
        }
    }

    /* (non-Javadoc)
     * @see javax.swing.table.AbstractTableModel#getColumnName(int)
     */
    @Override
    public String getColumnName(int columnIndex)
    {
        return COLUMNS_EXTRA_DEPRECIATION[columnIndex];
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    @Override
    public Object getValueAt(int y, int x)
    {
        // No start year means no rows can be placed, so every cell is empty.
        if (extraDepreciation.getStartYear() == null) return null;

        BusinessYear year = extraDepreciation.getStartYear().followingYear(y);

        switch (x)
        {
            case 0:
                return year;
            // The fall-through is intended: if percent is unavailable the cell falls to the amount
            // check, so the percent column can show the amount, and otherwise an empty string.
            case COL_PERCENT:
                if (extraDepreciation.canReturnPercent()) return extraDepreciation.getPercentForYear(year);
            //$FALL-THROUGH$
            case COL_AMOUNT:
                if (extraDepreciation.canReturnAmount()) return extraDepreciation.getAmountForYear(year);
            //$FALL-THROUGH$
            default:
                return "";
        }
    }

    /* (non-Javadoc)
     * @see javax.swing.table.AbstractTableModel#setValueAt(java.lang.Object, int, int)
     */
    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        assert (columnIndex > 0) : "Changing column 0 in ExtraDepreciationTableModel";

        BigDecimal newValue = null;
        // Null or empty input is ignored without a change, as is any value that fails to parse or
        // is negative.
        if ((aValue == null) || (aValue.toString().isEmpty())) return;
        try
        {
            if (aValue instanceof BigDecimal) newValue = (BigDecimal) aValue;
            // A comma is read as the decimal separator, so "2,5" becomes 2.5.
            if (aValue instanceof String) newValue = new BigDecimal(((String) aValue).replace(",", "."));
            // Built from the exact binary double, so 0.1 gives a long decimal expansion rather
            // than 0.1.
            if (aValue instanceof Double) newValue = new BigDecimal(((Double) aValue).doubleValue());
        } catch (Exception e) { return; }
        if (newValue == null) return;
        if (Numbers.isNegative(newValue)) return;

        BusinessYear year = extraDepreciation.getStartYear().followingYear(rowIndex);
        // The value is applied before validation so the total includes it; the old value is kept
        // so it can be restored.
        BigDecimal oldValue = setValueForYear(year, columnIndex, newValue);

        // validate value by ensuring maximum total percentage is not exceeded
        SettingsCluster settings = dataCenter.getDepreciationSettings(ExtraDepreciation.class);
        BigDecimal maxPercentage = (BigDecimal) settings.getSettingValue("maxValue");
        BigDecimal totalPercent = extraDepreciation.getTotalPercent();
        // percentage exceeded -> reset value
        if (totalPercent.compareTo(maxPercentage) > 0)
        {
            // Restoring the old value sends no notification, so the table keeps its unchanged
            // display.
            setValueForYear(year, columnIndex, oldValue);
        }
        else
        {
            // else -> notify listeners
            this.dataChanged();
        }
    }

    /**
     * Writes a percent or amount for one year and returns the old value; other columns change
     * nothing and return null.
     */
    private BigDecimal setValueForYear(BusinessYear year, int columnIndex, BigDecimal newValue)
    {
        BigDecimal oldValue;
        switch (columnIndex)
        {
            case COL_PERCENT:
                oldValue = extraDepreciation.getPercentForYear(year);
                extraDepreciation.setPercentForYear(year, newValue);
                break;
            case COL_AMOUNT:
                oldValue = extraDepreciation.getAmountForYear(year);
                extraDepreciation.setAmountForYear(year, newValue);
                break;
            default:
                oldValue = null;
                break;
        }
        return oldValue;
    }

    /* (non-Javadoc)
     * @see javax.swing.table.AbstractTableModel#isCellEditable(int, int)
     */
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        // first column is not editable - it shows metadata, not data
        if (columnIndex == 0) {
            return false;
        }

        // apply "can edit year" rules
        BusinessYear selectedYear = extraDepreciation.getStartYear() == null ? null
                : extraDepreciation.getStartYear().followingYear(rowIndex);
        // Without edit mode only the current year and later years can be edited; edit mode lifts
        // only this year check.
        if (!editable && (extraDepreciation.getStartYear() == null || !currentYear.isBeforeOrEqual(selectedYear))) return false;

        // column specific "is editable" check
        switch (columnIndex)
        {
            case COL_PERCENT:
                return extraDepreciation.canReturnPercent();
            case COL_AMOUNT:
                return extraDepreciation.canReturnAmount();
            default:
                return false;
        }
    }

    /**
     * Set edit mode.
     * <p>
     * If enabled, years before the current year may be edited as well.
     * </p>
     * @param editable Whether editing shall be enabled.
     */
    void setEditable(boolean editable)
    {
        this.editable = editable;
    }

    /**
     * Notifies the table of any data changes.
     */
    public void dataChanged() {
        fireTableDataChanged();
    }
}
