package de.fenbebex.eur.depreciation.gui;

import de.fenbebex.eur.depreciation.DefaultDepreciationStrategy;
import de.fenbebex.eur.depreciation.DepreciationRecord;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.tools.Numbers;

import java.math.BigDecimal;

import javax.swing.table.DefaultTableModel;

/**
 * Table model
 * 
 */
public class DefaultDepreciationTableModel extends DefaultTableModel {
	
	/**
	 * Column headers are loaded once per class from the text pool, so the column count follows the
	 * length of that array rather than the cases handled in getValueAt.
	 */
	private static String[] COLUMNS_DEFAULT_DEPRECIATION = TextPool.getArray( "COLUMNS_DEFAULT_DEPRECIATION" );
	private DefaultDepreciationStrategy strategy;
	private int currentYear;

	/**
	 * C'tor
	 * 
	 * @param strategy
	 */
	public DefaultDepreciationTableModel( int currentYear, DefaultDepreciationStrategy strategy ) {
		this.strategy = strategy;
		this.currentYear = currentYear;
	}

	/**
	 * Get number of columns
	 * 
	 * @see javax.swing.table.DefaultTableModel#getColumnCount()
	 */
	public int getColumnCount() {
		return DefaultDepreciationTableModel.COLUMNS_DEFAULT_DEPRECIATION.length;
	}

	/**
	 * Get number of rows
	 * 
	 * @see javax.swing.table.DefaultTableModel#getRowCount()
	 */
	public int getRowCount() {
		if ( strategy != null ) {
			// One row more than the depreciation years, so a depreciation of 5 years shows 6 rows.
			return strategy.getNumYears() + 1;
		}
		// With no strategy the table is empty; the other methods still dereference the strategy
		// without a null check.
		return 0;
	}
	
	/**
	 * Get value at position (row, column)
	 * 
	 * @see javax.swing.table.DefaultTableModel#getValueAt(int, int)
	 */
	public Object getValueAt( int rowIndex, int columnIndex ) {
		// Row index is passed to the strategy as an index, whereas setValueAt converts it to a
		// year by adding the start year.
		DepreciationRecord dr = this.strategy.getDepreciationRecord( rowIndex );
		switch ( columnIndex ) {
			case 0:
				return dr.getYear();
			case 1:
				return dr.getMonths();
			case 2:
				return dr.getPercentAmount();
			case 3:
				return dr.getPercentTax();
			default:
				// Columns beyond the four mapped ones show an empty string.
				return "";
		}
	}

	/**
	 * Change value
	 * 
	 * @see javax.swing.table.DefaultTableModel#setValueAt(java.lang.Object, int, int)
	 */
	public void setValueAt( Object aValue, int rowIndex, int columnIndex ) {
		// Column 0 holds the year and is never editable according to isCellEditable.
		assert columnIndex > 0 : "Changing column 0 in DepreciationTableModel";
		
		BigDecimal newValue = null;
		
		// Input check
		if ( aValue == null || "".equals( aValue.toString() ) ) {
			// Empty or null input is ignored without firing a change event.
			return;
		}
		try {
			if ( aValue instanceof BigDecimal ) {
				newValue = (BigDecimal)aValue;
			}
			if ( aValue instanceof String ) {
				// Comma is accepted as decimal separator, so "12,5" becomes 12.5.
				newValue = new BigDecimal( ( (String)aValue ).replace( ",", "." ) );
			}
			if ( aValue instanceof Double ) {
				// A Double input is truncated to its integer part, for example 12.7 becomes 12.
				newValue = new BigDecimal( ( (Double)aValue ).intValue() );
			}
		}
		catch ( Exception e ) {
			// Unparseable text leaves the strategy unchanged and skips the change event.
			return;
		}

		// Adjust values if negative values occur
		if ( newValue != null && !Numbers.isNegative( newValue ) ) {
			BigDecimal oldValue = null;
			// Set entered value
			if ( columnIndex == 2 ) {
				// The previous value is kept so the edit can be rolled back if the recalculated
				// last year goes negative.
				oldValue = this.strategy.getPercentAmount( this.strategy.getStartYear() + rowIndex );
				this.strategy.setPercentAmount( this.strategy.getStartYear() + rowIndex, newValue );
			}
			if ( columnIndex == 3 ) {
				oldValue = this.strategy.getPercentTax( this.strategy.getStartYear() + rowIndex );
				this.strategy.setPercentTax( this.strategy.getStartYear() + rowIndex, newValue );
			}
			// Calculate new values
			this.strategy.calculateLastYear();
			
			// If one of the last values turned negative, reset value
			DepreciationRecord drLast = this.strategy.getDepreciationRecord( this.strategy.getNumYears() - 1 );
			// Only the column that was edited is rolled back, followed by another recalculation to
			// restore the last year.
			if ( columnIndex == 2 && Numbers.isNegative( drLast.getPercentAmount() ) ) {
				this.strategy.setPercentAmount( this.strategy.getStartYear() + rowIndex, oldValue );
				this.strategy.calculateLastYear();
			}
			if ( columnIndex == 3 && Numbers.isNegative( drLast.getPercentTax() ) ) {
				this.strategy.setPercentTax( this.strategy.getStartYear() + rowIndex, oldValue );
				this.strategy.calculateLastYear();
			}
		}
		// Fired for every accepted or rejected numeric value so the view shows the values actually
		// stored.
		dataChanged();
	}

	/**
	 * Get depreciation record at position
	 * 
	 * @param rowIndex
	 * @return
	 */
	public DepreciationRecord getItemAt( int rowIndex ) {
		return this.strategy.getDepreciationRecord( rowIndex );
	}
	
	/**
	 * Get column name
	 * 
	 * @see javax.swing.table.DefaultTableModel#getColumnName(int)
	 */
	public String getColumnName( int columnIndex ) {
		return DefaultDepreciationTableModel.COLUMNS_DEFAULT_DEPRECIATION[ columnIndex ];
	}

	public void dataChanged() {
		this.fireTableDataChanged();
	}

	/**
	 * Cell can only be edited in right columns if the year is the
	 * current one or a future year
	 * Also, the values for the last year are calculated by the strategy
	 * and won't be user editable
	 * 
	 * @see javax.swing.table.DefaultTableModel#isCellEditable(int, int)
	 */
	public boolean isCellEditable( int rowIndex, int columnIndex ) {
		// The first two columns and the last year row are never editable, because the strategy
		// calculates the last year.
		if ( columnIndex <= 1 || rowIndex >= strategy.getNumYears() - 1 ) {
			return false;
		}
		// Only rows for the current year or later can be edited.
		if ( strategy.getDepreciationRecord( rowIndex ).getYear() >= currentYear ) {
			return true;
		}
		return false;
	}

}
