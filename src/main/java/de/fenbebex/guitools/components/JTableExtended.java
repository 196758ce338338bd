package de.fenbebex.guitools.components;

import java.util.Vector;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * This class is an extension of {@link JTable}. Its purpose is to keep the row height
 * of the look-and-feel when the UI of the table is updated, e.g. after changing the look-and-feel.
 * <p>
 * To use this class you must still let your label and edit component update it's UI ({@code SwingUtilities.updateComponentTreeUI(myJFrame)}).
 * But I recommend to do so anyway after a change of the LAF because you may have current renderers & editors that are otherwise not updated.
 * </p>
 */
public class JTableExtended extends JTable {

	/**
	 * Constructs a default {@code JTable} that is initialized with a default
	 * data model, a default column model, and a default selection
	 * model.
	 * 
	 * @see #createDefaultDataModel
	 * @see #createDefaultColumnModel
	 * @see #createDefaultSelectionModel
	 */
	public JTableExtended() {
		// All constructors only delegate; the row-height handling lives in updateUI.
		super();
	}

	/**
	 * Constructs a {@code JTable} with {@code numRows}
	 * and {@code numColumns} of empty cells using
	 * {@code DefaultTableModel}.  The columns will have
	 * names of the form "A", "B", "C", etc.
	 *
	 * @param numRows           the number of rows the table holds
	 * @param numColumns        the number of columns the table holds
	 * 
	 * @see javax.swing.table.DefaultTableModel
	 */
	public JTableExtended(int numRows, int numColumns) {
		super(numRows, numColumns);
	}

    /**
     * Constructs a {@code JTable} to display the values in the two dimensional array,
     * {@code rowData}, with column names, {@code columnNames}.
     * {@code rowData} is an array of rows, so the value of the cell at row 1,
     * column 5 can be obtained with the following code:
     * 
     * <pre> rowData[1][5]; </pre>
     * 
     * All rows must be of the same length as {@code columnNames}.
     * <p>
     * The constructor passes {@code rowData} and {@code columnNames} to the 
     * {@code DefaultTableModel}, which is set as the model for the {@code
     * JTable}.  
     *
     * @param   rowData         the data for the new table
     * @param   columnNames     names of each column
     *
     * @see     javax.swing.table.DefaultTableModel
     * @see     #setModel
     */
	public JTableExtended(final Object[][] rowData, final Object[] columnNames) {
		super(rowData, columnNames);
	}

    /**
     * Constructs a {@code JTable} that is initialized with
     * {@code dm} as the data model, a default column model,
     * and a default selection model.
     *
     * @param   dm          the data model for the table
     * @see     #createDefaultColumnModel
     * @see     #createDefaultSelectionModel
     */
	public JTableExtended(TableModel dm) {
		super(dm);
	}

    /**
     * Constructs a {@code JTable} that is initialized with
     * {@code dm} as the data model, {@code cm}
     * as the column model, and a default selection model.
     *
     * @param   dm          the data model for the table
     * @param   cm          the column model for the table
     * @see     #createDefaultSelectionModel
     */
	public JTableExtended(TableModel dm, TableColumnModel cm) {
		super(dm, cm);
	}

    /**  
     * Constructs a {@code JTable} that is initialized with {@code dm}
     * as the data model, {@code cm} as the column model,
     * and {@code sm} as the selection model.
     * If any of the parameters are {@code null} this method
     * will initialize the table with the corresponding default model.
     * The {@code autoCreateColumnsFromModel} flag is set to false
     * if {@code cm} is non-null, otherwise it is set to true
     * and the column model is populated with suitable 
     * {@code TableColumns} for the columns in {@code dm}.
     *
     * @param   dm          the data model for the table
     * @param   cm          the column model for the table
     * @param   sm          the row selection model for the table
     * @see     #createDefaultDataModel
     * @see     #createDefaultColumnModel
     * @see     #createDefaultSelectionModel
     */
	public JTableExtended(TableModel dm, TableColumnModel cm, ListSelectionModel sm) {
	    super(dm, cm, sm);
	}

    /**
     * Constructs a {@code JTable} to display the values in the {@code Vector}
     * of {@code Vectors}, {@code rowData}, with column names, 
     * {@code columnNames}.  The {@code Vectors} contained in 
     * {@code rowData} should contain the values for that row. In other
     * words, the value of the cell at row 1, column 5 can be obtained 
     * with the following code:
     * 
     * <pre>((Vector)rowData.elementAt(1)).elementAt(5);</pre>
     * 
     * <p>
     * The constructor passes {@code rowData} and {@code columnNames} 
     * to the {@code DefaultTableModel}, which is set as the model for the
     * {@code JTable}.
     *
     * @param   rowData         the data for the new table
     * @param   columnNames     names of each column
     *
     * @see     javax.swing.table.DefaultTableModel
     * @see     #setModel
     */
	public JTableExtended(Vector rowData, Vector columnNames) {
	    super(rowData, columnNames);
	}

	@Override
	public void updateUI() {
		// Keep the row height of the LAF when the UI is updated.
		Integer rowHeight = (Integer)UIManager.get("Table.rowHeight");
		// Look-and-feels that do not define this key leave the current row height unchanged.
		if(rowHeight!=null) {
			setRowHeight(rowHeight);
		}
		// Without this override, a row height set earlier would survive a look-and-feel change.
		super.updateUI();
	}

}
