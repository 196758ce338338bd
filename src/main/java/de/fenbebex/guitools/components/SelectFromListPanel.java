package de.fenbebex.guitools.components;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * A panel where you can select from a list of elements.
 * The class may be used in a dialog where a list of data has to be selected as part of dialog data.
 * <p>
 * The list is presented as a JTable where every entry is checkable; see {@link SelectFromListTableModel}.
 *
 * @param <T> The type of the entries in the list.
 */
public class SelectFromListPanel <T> extends JPanel {

	private final SelectFromListTableModel<T> model;

	/**
	 * Creates a select from list panel.
	 * @param list The list of elements from which you want to select. This list must not be null (and therefore it is assumed that it is filled and not empty).
	 * @param columnNames The columns to display in the table. This array must not be null (and therefore it is assumed that it is filled and not empty).
	 */
	public SelectFromListPanel(List<T> list, final String[] columnNames) {
		super(new BorderLayout());
		// The model is kept so the selection can be read later; the table itself is not kept.
		model = new SelectFromListTableModel<>(list, columnNames);
		// The scroll pane gives the table its column header and lets long lists scroll.
		add(BorderLayout.CENTER, new JScrollPane(new JTable(model)));
	}

	/**
	 * Gets a list of the selected items.
	 * @return The selected items.
	 */
    public List<T> getSelectionList() {
    	// Reflects the check state at call time; it can be called at any time.
    	return model.getSelectedItems();
    }

}
