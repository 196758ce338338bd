/*
 * Adapts a selectable list table to the dialog panel interface so it can be stacked in a dialog
 * such as PanelStackDialog. The selection is read from the table only when saveDialogData runs,
 * which is when OK is pressed. getSelectedItems returns that saved list.
 */
package de.fenbebex.guitools;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;

public class SelectFromListStandardDialogPanel<T> implements StandardDialogPanel {
    private SelectFromListPanel<T> panel;
    /**
     * This stays null until saveDialogData is called, so getSelectedItems returns null after
     * Cancel or Escape, or before any confirmation.
     */
    private List<T> filteredList;
    /**
     * The title is null with the two-argument constructors unless setTitle is called.
     */
    private String title;

    public SelectFromListStandardDialogPanel(List<T> list, String[] columnNames) {
        panel = new SelectFromListPanel<T>(list, columnNames);
    }

    public SelectFromListStandardDialogPanel(List<T> list, String[] columnNames, String title) {
        this(list, columnNames);
        this.title = title;
    }

    /**
     * Elements are copied into a new list in index order, and each is cast to T without a runtime
     * check.
     */
    public SelectFromListStandardDialogPanel(DefaultComboBoxModel model, String[] columnNames) {
        int size = model.getSize();
        List<T> list = new ArrayList<T>(size);
        for(int i = 0; i < size; i++) {
            list.add((T)model.getElementAt(i));
        }
        panel = new SelectFromListPanel<T>(list, columnNames);
    }

    public SelectFromListStandardDialogPanel(DefaultComboBoxModel model, String[] columnNames, String title) {
        this(model, columnNames);
        this.title = title;
    }


    public void setTitle(String title) {
        this.title = title;
    }


    public void dialogOpens() {
    }

    public void saveDialogData() {
        filteredList = panel.getSelectionList();
    }

    public Component getComponent() {
        return panel;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The OK action is not kept, so this panel never closes the dialog by itself.
     */
    public void setOkAction(Action okAction) {
    }

    public List<T> getSelectedItems() {
        return filteredList;
    }

    public void dispose() {
    }

    public boolean mayBeCancelled() {
        return true;
    }
}
