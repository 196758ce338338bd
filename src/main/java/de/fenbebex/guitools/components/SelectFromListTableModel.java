package de.fenbebex.guitools.components;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table model for choosing items of a list: column 0 is a check box, column 1 shows the item.
 * No item is checked at the start.
 *
 * @param <T> The type of the items.
 */
public class SelectFromListTableModel<T> extends AbstractTableModel {
	private final List<T> items;
	private final String[] columnNames;
	private final boolean[] selected;

	public SelectFromListTableModel (List<T> items, String[] columnNames) {
		this.items = items;
		this.columnNames = columnNames;
		// One check mark per item, sized once here. The row count follows items.size(), so the
		// list has to keep this size.
		this.selected = new boolean[items.size ()];
	}

	/**
	 * Returns the checked items in list order.
	 */
	public List<T> getSelectedItems () {
		List<T> result = new ArrayList<> ();
		for (int i = 0; i < items.size (); i++) {
			if (selected[i]) {
				result.add (items.get (i));
			}
		}
		return result;
	}

	@Override
	public int getRowCount () {
		return items.size ();
	}

	@Override
	public int getColumnCount () {
		return 2;
	}

	@Override
	public String getColumnName (int column) {
		// Columns without a given name fall back to AbstractTableModel's letters "A", "B".
		return column < columnNames.length ? columnNames[column] : super.getColumnName (column);
	}

	@Override
	public Class<?> getColumnClass (int columnIndex) {
		return columnIndex == 0 ? Boolean.class : String.class;
	}

	@Override
	public boolean isCellEditable (int rowIndex, int columnIndex) {
		return columnIndex == 0;
	}

	@Override
	public Object getValueAt (int rowIndex, int columnIndex) {
		if (columnIndex == 0) {
			return selected[rowIndex];
		}
		// A null item is shown as "null".
		return String.valueOf (items.get (rowIndex));
	}

	@Override
	public void setValueAt (Object value, int rowIndex, int columnIndex) {
		if (columnIndex == 0) {
			// Any value other than Boolean.TRUE, null included, unchecks the row. Edits to column
			// 1 are ignored.
			selected[rowIndex] = Boolean.TRUE.equals (value);
			fireTableCellUpdated (rowIndex, columnIndex);
		}
	}
}
