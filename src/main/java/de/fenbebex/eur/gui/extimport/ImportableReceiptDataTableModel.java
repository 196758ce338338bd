/*
 * Table model that shows a list of imported receipt records, one record per row, across six
 * columns. Each cell is read from the record at that row on request. Column titles are looked up
 * once in the constructor from text-pool keys. The model keeps the given list itself, so the row
 * count follows that list's current size, but this class fires no change events when it changes.
 */
package de.fenbebex.eur.gui.extimport;

import de.fenbebex.datetools.Date;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.tools.ToStringHelper;

import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Read-only table over imported records, one row per record. Column 1 holds the date, for the
 * date renderer the import dialog installs there.
 */
public class ImportableReceiptDataTableModel extends AbstractTableModel {

    /**
     * The key order fixes the column order that the switch in getValueAt must follow: index 1 is
     * the date and index 3 the amounts.
     */
    private static final String[] COLUMN_TITLE_KEYS = { "titleColumnID", "titleColumnDate", "titleColumnDescription",
            "labelAmount", "titleColumnIncomingOutgoing", "labelFilename" };

    private final List<ImportableReceiptData> data;
    /**
     * Sized from the key array, so getColumnCount always equals the number of keys, six here.
     */
    private final String[] columnNames = new String[COLUMN_TITLE_KEYS.length];
    private final ToStringHelper toStringHelper = new ToStringHelper ();

    public ImportableReceiptDataTableModel (List<ImportableReceiptData> data) {
        this.data = data;
        for (int i = 0; i < COLUMN_TITLE_KEYS.length; i++) {
            columnNames[i] = TextPool.getString (COLUMN_TITLE_KEYS[i]);
        }
    }

    @Override
    public int getRowCount () {
        return data.size ();
    }

    @Override
    public int getColumnCount () {
        return columnNames.length;
    }

    @Override
    public String getColumnName (int column) {
        return columnNames[column];
    }

    @Override
    public Class<?> getColumnClass (int column) {
        // Declaring Date for column 1 lets JTable use the renderer registered for Date in that
        // column, while the other columns use the Object renderer.
        return (column == 1) ? Date.class : Object.class;
    }

    @Override
    public Object getValueAt (int rowIndex, int columnIndex) {
        ImportableReceiptData record = data.get (rowIndex);
        switch (columnIndex) {
            case 0:
                return record.getId ();
            case 1:
                return record.getDate ();
            case 2:
                return record.getDescription ();
            case 3:
                // Several amounts for a split receipt, shown as a list.
                return toStringHelper.toString (record.getAmounts ());
            case 4:
                return record.getPaymentType ();
            case 5:
                return record.getSourceFilename ();
            // Reached only for a column index outside 0 to 5, which getColumnCount never offers.
            default:
                return null;
        }
    }
}
