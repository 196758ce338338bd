/*
 * Shows a list in a scrollable table with the given column names and returns whichever items the
 * table model reports as selected.
 */
package de.fenbebex.guitools;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class SelectFromListPanel<T> extends JPanel {
    private SelectFromListTableModel<T> model;

    public SelectFromListPanel(List<T> list, String[] columnNames) {
        super(new BorderLayout());
        model = new SelectFromListTableModel<T>(list, columnNames);
        JTable table = new JTable(model);
        add("Center", new JScrollPane(table));
    }

    public List<T> getSelectionList() {
        return model.getSelectedItems();
    }
}
