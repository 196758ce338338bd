package de.fenbebex.guitools;

import javax.swing.JTable;

/**
* Helper methods for managing JTables
*/
public class Tables {
	/**
	 * Static helpers only; the class is not meant to be instantiated.
	 */
	private Tables () {
		// empty private constructor
	}

	public static int[] getColumnWidths (JTable table) {
		// prepare result
		int numCols = table.getColumnCount ();
		// Widths are stored by view position, not model index, so after a reorder they follow the
		// displayed order.
		int[] result = new int[numCols];

		// iterate over all columns
		for (int i = 0; i < numCols; ++i) {
			// save this column width
			result[i] = table.getColumnModel ().getColumn (i).getWidth ();
		}

		// done: return the result
		return result;
	} // === getColumnWidths (JTable) =============================================

	// ------------------------------------------------------------------------
	public static void setColumnWidths (JTable table, int[] size) {
		// Null means no widths are stored and leaves the table unchanged. A shorter or longer
		// array only covers the columns both sides have.
		if (size != null) {
			// set all columns where we have data
			for (int i = 0; i < Math.min (table.getColumnCount (), size.length); ++i) {
				// set column width
				table.getColumnModel ().getColumn (i).setPreferredWidth (size[i]);
			}
		}
	} // === setColumnWidths (JTable, int[]) ======================================
} // === class Tables =========================================================
