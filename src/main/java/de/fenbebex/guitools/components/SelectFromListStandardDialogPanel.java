package de.fenbebex.guitools.components;

import de.fenbebex.guitools.dialogs.StandardDialogPanel;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;

/**
 * A StandardDialogPanel where you can select from a list of elements.
 * The class may be used in a dialog where a list of data has to be selected as part of dialog data.
 * 
 * <p>
 * The list is presented as a JTable where every entry is checkable.
 * <p>
 * After closing the dialog the selected entries can be received using {@link #getSelectedItems()}.
 * 
 * @param <T> The type of the entries in the list.
 * @see SelectFromListPanel
 */
public class SelectFromListStandardDialogPanel<T> implements StandardDialogPanel {

	private SelectFromListPanel<T> panel;
	private List<T> filteredList;
	private String title;
	
	/**
	 * Creates a select from list dialog.
	 * @param list The list of elements from which you want to select. This list must not be null (and therefore it is assumed that it is filled and not empty).
	 * @param columnNames The columns to display in the table. This array must not be null (and therefore it is assumed that it is filled and not empty).
	 */
	public SelectFromListStandardDialogPanel(List<T> list, String[] columnNames) {
		super();
		// The title stays null until set, so the dialog then shows no title text.
		panel = new SelectFromListPanel<T>(list, columnNames);
	}

	/**
	 * Creates a select from list dialog with a given title text.
	 * @param list The list of elements from which you want to select. This list must not be null (and therefore it is assumed that it is filled and not empty).
	 * @param columnNames The columns to display in the table. This array must not be null (and therefore it is assumed that it is filled and not empty).
	 * @param title The title text of the dialog.
	 */
	public SelectFromListStandardDialogPanel(List<T> list, final String[] columnNames, String title) {
		this(list, columnNames);
		this.title = title;
	}

	/**
	 * Creates a select from list dialog.
	 * @param model A combo box model that is converted to a list of items. Then proceed as described above.
	 * @param columnNames The columns to display in the table. This array must not be null (and therefore it is assumed that it is filled and not empty).
	 */
	public SelectFromListStandardDialogPanel(DefaultComboBoxModel<T> model, final String[] columnNames) {
		super();
		// Copies the combo box items in order at construction time; later changes to the model do
		// not reach the panel.
		final int size = model.getSize();
		List<T> list = new ArrayList<>(size);
		for(int i=0; i<size; i++) {
			list.add(model.getElementAt(i));
		}
		panel = new SelectFromListPanel<>(list, columnNames);
	}

	/**
	 * Creates a select from list dialog with a given title text.
	 * @param model A combo box model that is converted to a list of items. Then proceed as described above.
	 * @param columnNames The columns to display in the table. This array must not be null (and therefore it is assumed that it is filled and not empty).
	 * @param title The title text of the dialog.
	 */
	public SelectFromListStandardDialogPanel(DefaultComboBoxModel<T> model, final String[] columnNames, String title) {
		this(model, columnNames);
		this.title = title;
	}

	/**
	 * Sets the dialog title.
	 * @param title The title text.
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	
	@Override
	public void dialogOpens() {
	}

	@Override
	public void saveDialogData() {
		// The selection is only taken on save, so a cancelled dialog keeps the result of the last
		// confirmed one.
		filteredList = panel.getSelectionList();
	}
	
	@Override
	public Component getComponent() {
		return panel;
	}
	
	@Override
	public String getTitle() {
		return title;
	}
	
	@Override
	public void setOkAction(Action okAction) {
	}
	
	@Override
	public boolean mayBeCancelled() {
		// Cancelling is always allowed.
		return true;
	}

	/**
	 * Gets a list of the selected items.<br>
	 * Note: this method is only meaningful _after_ the user has really ended the dialog with the OK button;
	 * <ul>
	 *   <li>If the dialog has never been confirmed the result is {@code null}.</li>
	 *   <li>If the user cancels the dialog but a previous version of the list exists then this previous version is returned.</li>
	 * </ul>
	 * @return The selected items.
	 */
	public List<T> getSelectedItems() {
		// Stays null until the dialog has been confirmed at least once.
		return filteredList;
	}
	
	@Override
	public void dispose() {
	}
}
