/*
 * Provides an editable combo box whose text editor is an AutocompleteTextField working on the
 * combo box's model, so case sensitivity, strictness and the data list are all read and set
 * through that editor. A ThinkingComboBoxModel passed to setModel is wrapped in an adapter that
 * hands every call on to it. The isFired flag, raised only while setSelectedValue runs, holds back
 * action events and the adapter's content-change events, so a selection made from the editor does
 * not trigger further notifications.
 */
package de.fenbebex.guitools.components;

import de.fenbebex.guitools.ThinkingComboBoxModel;

import java.awt.event.ItemEvent;
import java.util.EventListener;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.MutableComboBoxModel;
import javax.swing.event.ListDataListener;
import javax.swing.plaf.basic.BasicComboBoxEditor;

public class AutocompleteComboBox<E> extends JComboBox<E> {
	private static final long serialVersionUID = -1278860335367309975L;

	private class AutoTextFieldEditor extends BasicComboBoxEditor {
		/**
		 * The cast holds because the constructor puts an AutocompleteTextField into the inherited
		 * editor field.
		 */
		@SuppressWarnings("unchecked")
		private AutocompleteTextField<E> getAutoTextFieldEditor() {
			return (AutocompleteTextField<E>) editor;
		}

		AutoTextFieldEditor(ComboBoxModel<E> list) {
			// Replaces the plain text field of BasicComboBoxEditor with one that completes against
			// the given model and knows this combo box.
			editor = new AutocompleteTextField<>(list, AutocompleteComboBox.this);
		}
	}

	/**
	 * Passes each listed call straight to the wrapped model; only fireContentsChanged is handled
	 * by the adapter itself.
	 */
	private class ThinkingComboBoxModelAdapter extends ThinkingComboBoxModel<E> {
		private ThinkingComboBoxModel<E> model;

		public ThinkingComboBoxModelAdapter(ThinkingComboBoxModel<E> model) {
			this.model = model;
		}

		@Override
		public void addElement(E newElement) {
			model.addElement(newElement);
		}

		@Override
		public void addListDataListener(ListDataListener l) {
			model.addListDataListener(l);
		}

		@Override
		public void addToList(E newItem) {
			model.addToList(newItem);
		}

		@Override
		public void addToList(E newItem, boolean fixed) {
			model.addToList(newItem, fixed);
		}

		@Override
		public boolean equals(Object obj) {
			return model.equals(obj);
		}

		@Override
		public E getElementAt(int index) {
			return model.getElementAt(index);
		}

		@Override
		public ListDataListener[] getListDataListeners() {
			return model.getListDataListeners();
		}

		@Override
		public <T extends EventListener> T[] getListeners(Class<T> listenerType) {
			return model.getListeners(listenerType);
		}

		@Override
		public Object getSelectedItem() {
			return model.getSelectedItem();
		}

		@Override
		public int getSize() {
			return model.getSize();
		}

		@Override
		public int hashCode() {
			return model.hashCode();
		}

		@Override
		public void insertElementAt(E newElement, int index) {
			model.insertElementAt(newElement, index);
		}

		@Override
		public boolean isItemFixed(int index) {
			return model.isItemFixed(index);
		}

		@Override
		public void removeElement(Object anObject) {
			model.removeElement(anObject);
		}

		@Override
		public void removeElementAt(int index) {
			model.removeElementAt(index);
		}

		@Override
		public void removeListDataListener(ListDataListener l) {
			model.removeListDataListener(l);
		}

		@Override
		public void setItemContents(int index, E contents) {
			model.setItemContents(index, contents);
		}

		@Override
		public void setItemFixed(int index, boolean fixed) {
			model.setItemFixed(index, fixed);
		}

		@Override
		public void setMaxItems(int maxItems) {
			model.setMaxItems(maxItems);
		}

		@Override
		public void setSelectedItem(Object anObject) {
			model.setSelectedItem(anObject);
		}

		@Override
		public String toString() {
			return model.toString();
		}

		@Override
		protected void fireContentsChanged(Object source, int index0, int index1) {
			// Content-change notifications from the adapter are dropped while setSelectedValue is
			// running.
			if (! AutocompleteComboBox.this.isFired) {
				super.fireContentsChanged(source, index0, index1);
			}
		}
	}

	private AutoTextFieldEditor autoTextFieldEditor;
	/**
	 * True only between the start and the end of setSelectedValue.
	 */
	private boolean isFired = false;

	public AutocompleteComboBox(MutableComboBoxModel<E> list) {
		// The editor is built before setModel and setEditor, so it already exists when it is
		// installed.
		autoTextFieldEditor = new AutoTextFieldEditor(list);
		setEditable(true);
		setModel(list);
		setEditor(autoTextFieldEditor);
	}

	public AutocompleteComboBox(MutableComboBoxModel<E> list, boolean caseSensitiv, boolean strict) {
		this(list);
		setCaseSensitive(caseSensitiv);
		setStrict(strict);
	}

	public boolean isCaseSensitive() {
		return autoTextFieldEditor.getAutoTextFieldEditor().isCaseSensitive();
	}

	public void setCaseSensitive(boolean flag) {
		autoTextFieldEditor.getAutoTextFieldEditor().setCaseSensitive(flag);
	}

	public boolean isStrict() {
		return autoTextFieldEditor.getAutoTextFieldEditor().isStrict();
	}

	public void setStrict(boolean flag) {
		autoTextFieldEditor.getAutoTextFieldEditor().setStrict(flag);
	}

	public ComboBoxModel<E> getDataList() {
		return autoTextFieldEditor.getAutoTextFieldEditor().getDataList();
	}

	public void setModel(ThinkingComboBoxModel<E> model) {
		ComboBoxModel<E> newModel = new ThinkingComboBoxModelAdapter(model);
		// Makes the editor complete against the same adapter that the combo box shows.
		if (autoTextFieldEditor != null) {
			autoTextFieldEditor.getAutoTextFieldEditor().setDataList(newModel);
		}
		super.setModel(newModel);
	}

	void setSelectedValue(Object obj) {
		// A nested call made during the selection or the item event returns at once, so events are
		// not raised recursively.
		if (isFired) {
			return;
		}
		isFired = true;

		setSelectedItem(obj);
        // selectedItemReminder is the inherited JComboBox field that tracks the selected item.
        fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, selectedItemReminder, ItemEvent.SELECTED));

		isFired = false;
	}

	@Override
	protected void fireActionEvent() {
		// Action events are held back while setSelectedValue is running.
		if (! isFired) {
			super.fireActionEvent();
		}
	}
}
