/*
 * Dialog page that lists a given set of receipts and lets the user pick one or several of them.
 * The receipts are copied into a new container group and shown in a ReceiptSelectionTable inside a
 * ReceiptGroupDisplayPanel with its count and sums footer. Popups and double clicks are switched
 * off there. When the dialog is confirmed, saveDialogData captures the selection, and callers read
 * it afterwards through the two getters. Both results stay null until then.
 */
package de.fenbebex.eur.gui;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.FileContext;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.gui.receipttable.ReceiptGroupTableColumns;
import de.fenbebex.eur.gui.receipttable.ReceiptGroupTableColumnsFactory;
import de.fenbebex.eur.gui.receipttable.ReceiptGroupTableColumnsFactoryFromSettingsManager;
import de.fenbebex.eur.gui.receipttable.ReceiptGroupTableModel;
import de.fenbebex.eur.gui.tooltip.TooltipFactory;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.ReceiptContainer;
import de.fenbebex.eur.receipt.ReceiptGroup;
import de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.ListSelectionModel;

public class ReceiptSelectionDialogPanel extends AbstractStandardDialogPanel {

    /**
     * Maps each mode onto the matching ListSelectionModel constant that the table expects.
     */
    public enum SelectionMode {
        SINGLE(ListSelectionModel.SINGLE_SELECTION),
        MULTIPLE(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        private final int swingConstant;

        private SelectionMode(int swingConstant) {
            this.swingConstant = swingConstant;
        }

        int getSwingConstant() {
            return swingConstant;
        }
    }
    private AbstractReceipt resultSingle;
    private List<AbstractReceipt> resultMultiple;
    private final ReceiptGroupDisplayPanel displayPanel;
    private final ReceiptSelectionTable table;

    public ReceiptSelectionDialogPanel(JFrame parent,
            List<AbstractReceipt> receipts,
            DataCenter dataCenter,
            FileContext fileContext,
            TooltipFactory tooltipCache) {
        // A new container is filled with the given receipts one by one; the columns come from the
        // stored settings.
        ReceiptGroup receiptgroup = new ReceiptContainer(dataCenter);
        ReceiptGroupTableColumnsFactory tableModelFactory =
            new ReceiptGroupTableColumnsFactoryFromSettingsManager(SettingsManager.getInstance());
        List<ReceiptGroupTableColumns> columns = tableModelFactory.getColumnsList();
        receipts.forEach(receiptgroup::add);
        table = new ReceiptSelectionTable(
            parent,
            new ReceiptGroupTableModel(receiptgroup, columns),
            dataCenter,
            fileContext,
            tooltipCache);
        // This constructor also shows the footer's switch for summing all, deleted or not-deleted
        // receipts.
        displayPanel = new ReceiptGroupDisplayPanel(parent,
            dataCenter,
            receiptgroup,
            table);
        displayPanel.allowDoubleClick(false);
        displayPanel.allowPopup(false);
        setLayout(new BorderLayout());
        add(BorderLayout.CENTER, displayPanel);
    }

    public void setSelectionMode(SelectionMode selectionMode) {
        table.setSelectionMode(selectionMode.getSwingConstant());
    }

    /**
     * resultSingle is set only when exactly one receipt is selected. With zero or several, it
     * keeps its earlier value, which is null the first time. resultMultiple always takes the
     * table's current selection list.
     */
    @Override
    public void saveDialogData() {
        List<AbstractReceipt> selected = displayPanel.getSelectedReceipts();
        if (selected.size() == 1) {
            resultSingle = selected.get(0);
        }
        resultMultiple = selected;
    }

    /**
     * The display panel releases its listeners and the table's timer before the superclass
     * disposes the dialog.
     */
    @Override
    public void dispose() {
        displayPanel.disposePanel();
        super.dispose();
    }

    public AbstractReceipt getSelectedReceipt() {
        return resultSingle;
    }

    public List<AbstractReceipt> getSelectedReceipts() {
        return resultMultiple;
    }

}
