package de.fenbebex.guitools;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.JTableHeader;

/**
 * This utility class manages the column order for one or more JTables.
 * If a single table gets its column order changed by the user, all
 * other tables get it changed in the same way.
 */
public class TableColumnOrderManager
		implements TableColumnModelListener, MouseListener {
	// ========================================================================
	// == Private members =====================================================
	// ========================================================================
	private final List<JTable> tables;
	/**
	 * Column count shared by every managed table; -1 means no table is registered, so the next add
	 * takes its count as the reference.
	 */
	private int numColumns = -1;
	/**
	 * View index where the current header drag started; -1 outside a drag. Set only by the first
	 * columnMoved after a mouse press.
	 */
	private int fromColumn = -1;
	/**
	 * View index where the current drag has reached so far; every columnMoved of the drag
	 * overwrites it.
	 */
	private int toColumn   = -1;


	// ========================================================================
	// == Constructor =========================================================
	// ========================================================================
	public TableColumnOrderManager () {
		// the constructor creates an empty list
		tables = new ArrayList<JTable> ();
	}


	// ========================================================================
	// == Methods =============================================================
	// ========================================================================
	// == Add/remove tables ---------------------------------------------------
	// ------------------------------------------------------------------------
	public void add (JTable table) {
		// test if we know this table already
		if (tables.contains (table)) {
			// yes - do nothing
			return;
		}

		// check whether the new table has the same number of columns as the
		// ones in store already
		if (numColumns < 0) {
			// we don't have any tables yet
			numColumns = table.getColumnCount ();
		} else {
			// we already have at least one
			if (numColumns != table.getColumnCount ()) {
				// and now a differently structured one has come up...
				throw new RuntimeException (
					"Table structure differs in TableColumnOrderManager");
			}
		}

		// since we're done testing, we now start to add this table
		// start listening to column changes
		table.getColumnModel ().addColumnModelListener (this);

		// also listen to mouse clicks
		table.getTableHeader ().addMouseListener (this);

		// The new table takes on the order of the first registered table. This must run before the
		// table joins the list, or getCurrentOrder could read the table being aligned instead of
		// the reference.
		if (!tables.isEmpty ()) {
			// apply the current order
			setColumnOrder (table, getCurrentOrder ());
		}

		// we're done: add the table to list
		tables.add (table);
	} // === add (JTable) =========================================================

	// ------------------------------------------------------------------------
	public void remove (JTable table) {
		// The column count is reset only when the last table leaves, so an emptied manager accepts
		// tables of any width again.
		if (tables.remove (table)) {
			// this table was in the list before, now it isn't
			// stop listening to its column changes and mouse clicks
			table.getColumnModel ().removeColumnModelListener (this);
			table.getTableHeader ().removeMouseListener (this);
			// check if there is at least one table still in the list
			if (tables.isEmpty ()) {
				// no...
				numColumns = -1;
			}
		}
	} // === remove (JTable) ======================================================


	// ========================================================================
	// == Private methods =====================================================
	// ========================================================================
	// == Internal stuff ------------------------------------------------------
	// ------------------------------------------------------------------------
	private void fireColumnMoved (JTable source, int from, int to) {
		// iterate over all tables in the list
		for (JTable table: tables) {
			// if this is not the table with the changed column...
			if (table != source) {
				// set the order in the table
				table.getColumnModel ().moveColumn (from, to);
			}
		}
	} // === fireColumnMoved () ====================================================

	// ------------------------------------------------------------------------
	private int[] getCurrentOrder (JTable table) {
		// A count of 0 (a table with no columns) gives null just as "no table" does, not an empty
		// array.
		if (numColumns > 0) {
			// set up result array
			int[] result = new int[numColumns];
			// iterate over all columns
			for (int i = 0; i < numColumns; ++i) {
				// get model number of this column
				result[i] = table.convertColumnIndexToModel (i);
			}
			// return result
			return result;
		} else {
			// nothing done yet
			return null;
		}
	} // === getCurrentOrder (JTable) =============================================

	// ------------------------------------------------------------------------
	private int[] getCurrentOrder () {
		// The first table in the list stands for all of them, since every move is mirrored to the
		// others.
		if (!tables.isEmpty ()) {
			// get the first table
			JTable table = tables.get (0);
			// get the order in this table
			return getCurrentOrder (table);
		} else {
			// nothing done yet
			return null;
		}
	} // === getCurrentOrder () ====================================================


	// ========================================================================
	// == Public methods ======================================================
	// ========================================================================
	// == Set column order ----------------------------------------------------
	// ------------------------------------------------------------------------
	public void resetColumnOrder () {
		// make array
		int[] canonicalOrder = new int[numColumns];
		// fill with consecutive ordered numbers
		for (int i = 0; i < canonicalOrder.length; ++i) {
			// Identity order: view position i shows model column i, e.g. 0,1,2 for three columns.
			canonicalOrder[i] = i;
		}

		// set this order
		setColumnOrder (canonicalOrder);
	} // === resetColumnOrder () ==================================================

	// ------------------------------------------------------------------------
	public void setColumnOrder (
		final JTable table,
		final int[]  targetColumnOrder) {
		// first check if the given table has the right amount of columns
		if (table.getColumnCount () != targetColumnOrder.length) {
			// this won't do
			return;
		}

		// iterate over all columns
		for (int i = 0; i < numColumns; ++i) {
			// check if column already is at the right position
			if (table.convertColumnIndexToModel (i) != targetColumnOrder[i]) {
				// this column has to be moved: find its current position
				int from = -1;
				// Columns before i are already placed, so the search always finds the wanted
				// column at a position of i or later; it is moved left into place. Each pass fixes
				// one position, so at most numColumns moves are made.
				for (int j = 0; j < numColumns; ++j) {
					// check if this position is what we're searching
					if (table.convertColumnIndexToModel (j)
						== targetColumnOrder [i]) {
						// yes - remember this position
						from = j;
						// break the search loop
						break;
					}
				}

				// save the target position as well
				int to = i;

				// set the order in the table
				table.getColumnModel ().moveColumn (from, to);
			}
		}
	} // === setColumnOrder (JTable, int[]) =======================================

	/**
	 * Entries are copied in iteration order, which for an unordered Collection may not be the
	 * intended order. No range or duplicate check is done on this path, unlike
	 * setColumnOrder(int[]).
	 */
	public void setColumnOrder (
		JTable table,
		Collection<Integer> columnOrder) {
		// first create a int[] out of the Collection
		int[] columnsByNumber = new int[columnOrder.size ()];
		// iterate over all integers
		int index = 0;
		// The iterator is named i here, so it is not a loop index.
		Iterator<Integer> i = columnOrder.iterator ();
		while (i.hasNext ()) {
			// set column number
			columnsByNumber[index++] = i.next ().intValue ();
		}

		// set the order
		setColumnOrder (table, columnsByNumber);
	} // === setColumnOrder (JTable, Collection<Integer>) ========================

	// ------------------------------------------------------------------------
	public void setColumnOrder (final int[] targetColumnOrder) {
		// check if there are tables to manage at all
		if (tables.isEmpty ()) {
			// no tables - return with no effect
			return;
		}

		// check for sanity (no missing column)
		boolean[] found = new boolean[targetColumnOrder.length];
		// mark every listed column as found
		for (int i = 0; i < targetColumnOrder.length; ++i) {
			// check if this entry is within range
			if ((targetColumnOrder[i] < 0)
				|| (targetColumnOrder[i] >= targetColumnOrder.length)) {
				// no
				throw new RuntimeException (
					targetColumnOrder[i] + " not in range");
			}
			// remember
			found [targetColumnOrder[i]] = true;
		}
		// check for missing column
		for (int i = 0; i < targetColumnOrder.length; ++i) {
			// check if not found...
			if (!found [i]) {
				// Every value is in range, so a missing value means another one is listed twice;
				// e.g. 0,0,2 reports "1 not in list".
				throw new RuntimeException (
					i + " not in list");
			}
		}

		// get the first table
		JTable firstTable = tables.get (0);

		// iterate over all columns
		for (int i = 0; i < numColumns; ++i) {
			// check if the column number is within range
			if (i < targetColumnOrder.length) {
				// check if column already is at the right position
				if (firstTable.convertColumnIndexToModel (i)
					!= targetColumnOrder[i]) {
					// this column has to be moved: find its current position
					int from = -1;
					// The position is found in the first table only and applied to all of them;
					// this assumes every table holds the same order. Moves made by the code fire
					// columnMoved, but fromColumn and toColumn are only acted on at mouseReleased,
					// so these moves are not mirrored again.
					for (int j = 0; j < numColumns; ++j) {
						// check if this position is what we're searching
						if (firstTable.convertColumnIndexToModel (j)
							== targetColumnOrder [i]) {
							// yes - remember this position
							from = j;
							// break the search loop
							break;
						}
					}

					// save the target position as well
					int to = i;

					// iterate over all tables
					for (JTable table: tables) {
						// check if this table still has these columns
						if (isValidIndex (table, from)
							&& isValidIndex (table, to)) {
							// set the order in the table
							table.getColumnModel ().moveColumn (from, to);
						}
					}
				}
			}
		}
	} // === setColumnOrder (int[]) ===============================================

	// ------------------------------------------------------------------------
	private boolean isValidIndex (JTable table, int index) {
		// get number of columns in the table
		int columnCount = table.getColumnCount ();
		// check if the index is within range
		if ((index >= 0) && (index < columnCount)) {
			// yes
			return true;
		} else {
			// index is out of range
			return false;
		}
	} // === isValidIndex (JTable, int) ===========================================

	// ------------------------------------------------------------------------
	public void setColumnOrder (final List<Integer> columnOrder) {
		// first create a int[] out of the List
		int[] columnsByNumber = new int[columnOrder.size ()];
		// iterate over all integers
		int index = 0;
		// The iterator is named i here, so it is not a loop index.
		Iterator<Integer> i = columnOrder.iterator ();
		while (i.hasNext ()) {
			// set column number
			columnsByNumber[index++] = i.next ().intValue ();
		}

		// set the order
		setColumnOrder (columnsByNumber);
	} // === setColumnOrder (List<Integer>) =======================================

	// ------------------------------------------------------------------------
	public void setColumnOrder (String columnOrder) {
		// get individual columns
		String[] columns = columnOrder.split (",");

		// convert to column numbers
		int[] columnsByNumber = new int[columns.length];
		// iterate over all strings
		for (int i = 0; i < columns.length; ++i) {
			// convert string to int and set as column number
			columnsByNumber[i] = Integer.parseInt (columns[i]);
		}

		// and set that order
		setColumnOrder (columnsByNumber);
	} // === setColumnOrder (String) ==============================================

	// ------------------------------------------------------------------------
	public String getColumnsList () {
		// prepare string buffer for result
		StringBuilder buffer = new StringBuilder ();

		// check if there are tables to manage at all
		if (!tables.isEmpty ()) {
			// get the first table
			JTable table = tables.get (0);

			// get number of columns
			int numColumns = table.getColumnCount ();

			// iterate over all columns
			for (int i = 0; i < numColumns; ++i) {
				// append this column number
				buffer.append (table.convertColumnIndexToModel (i));
				// separate by comma
				if (i < numColumns - 1) {
					// No comma after the last entry, so the result reads e.g. "2,0,1" and can be
					// passed back to setColumnOrder(String).
					buffer.append (',');
				}
			}
		}

		// done: return the buffer contents as string
		return buffer.toString ();
	} // === getColumnsList () ====================================================


	// ========================================================================
	// == Interface MouseListener ==============================================
	// ========================================================================
	@Override
	public void mouseClicked  (MouseEvent event) {
		// we're not interested in single clicks
	}
	@Override
	public void mouseEntered  (MouseEvent event) {
		// we're not interested in this event
	}
	@Override
	public void mouseExited   (MouseEvent event) {
		// we're not interested in this event
	}
	@Override
	public void mousePressed  (MouseEvent event) {
		// prepare the saving of column moves
		fromColumn = -1;
		// A drag begins with a press, so any leftover move data from before is discarded here.
		toColumn = -1;
	} // === mousePressed (MouseEvent) ===========================================
	@Override
	public void mouseReleased (MouseEvent event) {
		// check if values have to be saved
		if ((fromColumn >= 0)
			&& (toColumn >= 0)
			&& (fromColumn != toColumn)) {
			// get the table from this event
			JTableHeader sourceTableHeader = (JTableHeader) event.getSource ();
			// The listener is only registered on table headers in add, so the event source is
			// always a JTableHeader.
			JTable sourceTable = sourceTableHeader.getTable ();

			// we need to save this move: send out events
			fireColumnMoved (sourceTable, fromColumn, toColumn);
		}

		// and finally cancel all information
		fromColumn = -1;
		// The data is cleared after every release, so a plain click does not resend the last drag.
		toColumn = -1;
	} // === mouseReleased (MouseEvent) ==========================================


	// ========================================================================
	// == Interface TableColumnModelListener ==================================
	// ========================================================================
	@Override
	public void columnAdded     (TableColumnModelEvent e) {
		// a new column was added: so far, we're not interested
	}
	@Override
	public void columnMarginChanged (ChangeEvent e) {
		// a column was resized: we're not interested in this
	}
	@Override
	public void columnMoved     (TableColumnModelEvent e) {
		// get values
		int from = e.getFromIndex ();
		// Swing fires columnMoved many times during one drag, often with from equal to to. Only
		// the first origin and the latest target are kept, so the drag is mirrored as one move
		// when the mouse is released.
		int to = e.getToIndex ();
		// save values
		if (fromColumn < 0) {
			// The first origin is kept for the whole drag, so from and to stay the ends of the
			// full drag and not one step of it.
			fromColumn = from;
		}
		toColumn = to;
	}
	@Override
	public void columnRemoved   (TableColumnModelEvent e) {
		// a column was removed: we don't care
	}
	@Override
	public void columnSelectionChanged (ListSelectionEvent e) {
		// column selection has been changed: not interested
	}
} // === class TableColumnOrderManager ========================================
