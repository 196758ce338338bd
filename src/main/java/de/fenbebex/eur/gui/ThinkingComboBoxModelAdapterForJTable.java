package de.fenbebex.eur.gui;

import de.fenbebex.guitools.ThinkingComboBoxModel;

import javax.swing.table.AbstractTableModel;

/**
 * An adapter to display a {@link ThinkingComboBoxModel} in a {@link javax.swing.JTable}.
 *
 * @param <E> The class of the model's elements.
 */
public class ThinkingComboBoxModelAdapterForJTable<E> extends AbstractTableModel {

    /**
     * Loaded once per class, and must hold at least two names because getColumnCount returns 2.
     */
    private static final String[] COLUMNS_RECEIPT_DESCRIPTIONS = TextPool.getArray("COLUMNS_RECEIPT_DESCRIPTIONS");

    /**
     * The model we're watching.
     */
    private final ThinkingComboBoxModel<E> comboBoxModel;

    /**
     * Creates a new <code>ThinkingComboBoxModelAdapterForJTable</code> to watch the specified model.
     *
     * @param comboBoxModel The thinking combo box model to adapt.
     */
    public ThinkingComboBoxModelAdapterForJTable(ThinkingComboBoxModel<E> comboBoxModel) {
        this.comboBoxModel = comboBoxModel;
    }

    /**
     * Returns the number of columns to dipsplay.
     *
     * @return The number of columns.
     */
    @Override
    public int getColumnCount() {
        // Column 0 is the element, column 1 is its fixed flag; this matches getColumnClass and
        // getValueAt.
        return 2;
    }

    /**
     * Returns the name of the specified column.
     *
     * @param columnIndex The index of the column to get the name for.
     * @return The name of the column named by the specified index.
     */
    @Override
    public String getColumnName(int columnIndex) {
        return COLUMNS_RECEIPT_DESCRIPTIONS[columnIndex];
    }

    /**
     * Returns the number of entities in the model.
     *
     * @return The number of entries in the model.
     */
    @Override
    public int getRowCount() {
        return comboBoxModel.getSize();
    }

    /**
     * Returns the value at the specified index.
     *
     * @param rowIndex The row for which to return the value.
     * @param columnIndex The column for which to return the value.
     * @return The element for column <code>0</code>, otherwise whether the item is fixed.
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (columnIndex == 0) {
            return comboBoxModel.getElementAt(rowIndex);
        } else {
            // Every column index other than 0 is treated as the fixed flag.
            return comboBoxModel.isItemFixed(rowIndex);
        }
    }

    /**
     * Returns the <code>Class</code>of the column data.
     *
     * @param columnIndex The column for which to return the data class.
     * @return <code>String.class</code> or <code>Boolean.class</code>, depending on the column index.
     */
    @Override
    public Class getColumnClass(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return String.class;
            case 1:
                return Boolean.class;
        }

        // Reached only for indices other than 0 and 1.
        return super.getColumnClass(columnIndex);
    }

    /**
     * Returns <code>true</code>.
     *
     * @param rowIndex The row for which the cell editability is requested.
     * @param columnIndex The column for which the cell editability is requested.
     * @return <code>true</code>.
     */
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return true;
    }

    /**
     * Sets a new value for the cell specified by the row and column arguments.
     *
     * @param aValue The value to set the cell to.
     * @param rowIndex The row indicating which cell to set.
     * @param columnIndex The column indicating which cell to set.
     * @throws ClassCastException Thrown if <code>aValue</code> does not support the type for the corresponding column
     * index, i.e. the column at position <code>1</code> must be of type {@link Boolean} or a class being assignable to
     * {@link Boolean}.
     */
    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        if (columnIndex == 0) {
            // Unchecked cast; a value of the wrong type is not caught here and only fails when the
            // model uses it.
            comboBoxModel.setItemContents(rowIndex, (E) aValue);
        }
        if (columnIndex == 1) {
            // Changing the fixed flag re-sorts the items, so rows may move. The whole table is
            // refreshed rather than the single cell, because row indices are no longer valid.
            comboBoxModel.setItemFixed(rowIndex, (Boolean) aValue);
            comboBoxModel.sortItems();
            fireTableDataChanged();
        }
    }

}
