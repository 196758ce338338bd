/*
 * Shows each receipt input panel as a tab and passes imported data, receipt numbers, input resets,
 * the recap statement receiver and the tag list panel on to every input in list order. Receipt
 * creation is the one exception: it goes only to the panel whose tab is currently selected. The
 * tabs are built once, in the constructor, from the given list, so that list fixes the tab order
 * and the tab titles, which come from each input's toString.
 */
package de.fenbebex.eur.gui.extimport;

import de.fenbebex.eur.gui.ReceiptDataException;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.ReceiptNumberListener;
import de.fenbebex.eur.receipt.gui.AbstractReceiptInput;
import de.fenbebex.eur.receipt.gui.ReceiptCreator;
import de.fenbebex.guitools.taglist.JTaglistPanel;

import java.util.List;

import javax.swing.JTabbedPane;

public class EditReceiptDataFromImportPanel extends JTabbedPane implements ReceiptCreator, ReceiptNumberListener {

    /**
     * The same list drives tab creation and every broadcast, so tab index i belongs to
     * inputPanels.get(i).
     */
    private final List<AbstractReceiptInput> inputPanels;

    public EditReceiptDataFromImportPanel(List<AbstractReceiptInput> inputPanels) {
        this.inputPanels = inputPanels;
        createComponentTree();
    }

    private void createComponentTree() {
        for (AbstractReceiptInput input : inputPanels) {
            addTab(input.toString(), input.getComponent());
        }
    }

    public void setValuesFromImport(ImportableReceiptData data, DefaultAccountSet defaultAccountSet) {
        for (AbstractReceiptInput input : inputPanels) {
            input.setValuesFromImport(data, defaultAccountSet);
        }
    }

    @Override
    public AbstractReceipt createYourReceiptNow() throws ReceiptDataException {
        // Whatever component the selected tab shows must itself implement ReceiptCreator for this
        // cast to succeed.
        ReceiptCreator creator = (ReceiptCreator) getSelectedComponent();
        return creator.createYourReceiptNow();
    }

    @Override
    public void resetInputs() {
        for (AbstractReceiptInput input : inputPanels) {
            input.resetInputs();
        }
    }

    @Override
    public boolean hasUnsavedInput() {
        // Always reports no unsaved input, whatever the tabs contain.
        return false;
    }

    @Override
    public void setCurrentReceiptNumber(int number) {
        for (AbstractReceiptInput input : inputPanels) {
            input.setCurrentReceiptNumber(number);
        }
    }

    public void setRecapStmtInfoReceiver(CreateReceiptsFromImportedDataDialog displayPriceDataPerMonthDialog) {
        for (AbstractReceiptInput input : inputPanels) {
            input.setRecapStmtInfoReceiver(displayPriceDataPerMonthDialog);
        }
    }

    public void setTaglistPanel(JTaglistPanel panel) {
        for (AbstractReceiptInput input : inputPanels) {
            input.setTaglistPanel(panel);
        }
    }

}
