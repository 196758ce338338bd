package de.fenbebex.eur.gui.actions;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.depreciation.DepreciationType;
import de.fenbebex.eur.depreciation.gui.DepreciationFactoryFromGui;
import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.eur.gui.ReceiptSelectionDialogPanel;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.gui.tooltip.TooltipFactory;
import de.fenbebex.eur.gui.undo.AddReceiptToExitingDepreciationEdit;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.guitools.dialogs.StandardDialogAction;
import de.fenbebex.guitools.dialogs.StandardDialogPanel;

import java.util.List;
import java.util.stream.Collectors;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JFrame;

/**
 * Action to add a receipt to the existing depreciation strategy of another receipt.
 *
 */
public class ActionAddReceiptToExistingDepreciation extends StandardDialogAction {

    /**
     * Receipt to add to an existing depreciation strategy.
     */
    private final AbstractReceipt receipt;

    /**
     * An instance of the dataCenter class. This is needed for information about the available options and the business
     * years.
     */
    private final DataCenter dataCenter;

    // Needed for the ReceiptSelectionDialogPanel
    private final JFrame parent;

    private final TooltipFactory tooltipFactory;


    /**
     * Creates a new <code>ActionAddReceiptToExistingDepreciation</code> instance.
     *
     * @param parent The window which is displayed here as a modal dialog.
     * @param dataCenter The data source for this action.
     * @param tooltipFactory The tooltip factory for the receipt selection panel.
     * @param r The receipt to add to an existing depreciation strategy.
     */
    public ActionAddReceiptToExistingDepreciation(JFrame parent,
            DataCenter dataCenter,
            TooltipFactory tooltipFactory,
            AbstractReceipt r) {

        super(TextPool.getString("menuPopupAddToExistingDepreciation"), JesIcons.ICON_POPUP_DEPRECIATION,
                JesIcons.ICON_POPUP_DEPRECIATION, parent);

        this.parent = parent;
        this.tooltipFactory = tooltipFactory;
        putValue(Action.SMALL_ICON, JesIcons.ICON_POPUP_DEPRECIATION);
        receipt = r;
        this.dataCenter = dataCenter;
    }

    @Override
    protected StandardDialogPanel getPanel() {
        // Candidate masters are receipts that have a strategy able to take added receipts and that
        // are not deleted. The receipt itself is excluded.
        List<AbstractReceipt> receipts = dataCenter.getReceiptGroupManager()
                .getAllReceiptsGroup()
                .stream()
                .filter(AbstractReceipt::hasDepreciationStrategy)
                .filter(r -> r.getDepreciationStrategy().canHandleAddedReceipts())
                .filter(r -> !r.isDeleted())
                .filter(r -> r != receipt)
                .collect(Collectors.toList());

        ReceiptSelectionDialogPanel panel = new ReceiptSelectionDialogPanel(parent, receipts, dataCenter, dataCenter.getFileContext(), tooltipFactory);
        // Single selection, because a receipt joins only one master depreciation.
        panel.setSelectionMode(ReceiptSelectionDialogPanel.SelectionMode.SINGLE);
        panel.setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleSelectReceipt")));
        return panel;
    }

    @Override
    protected String getDialogTitle() {
        return TextPool.getString("titleAddToExistingDepreciation");
    }

    /**
     * Gets the selected receipt from the panel, and adds the receipt to its depreciation.
     *
     * @param panels The panels which are displayed in the modal dialog.
     */
    @Override
    protected void processResult(List<StandardDialogPanel> panels) {
        ReceiptSelectionDialogPanel panel = (ReceiptSelectionDialogPanel) panels.get(0);
        AbstractReceipt selectedReceipt = panel.getSelectedReceipt();

        if (selectedReceipt != null) {
            // The master's strategy type is taken from its runtime class and drives both the
            // account adjustment and the info message.
            DepreciationType masterStrategy = DepreciationType.valueOf(selectedReceipt.getDepreciationStrategy().getClass());
            // The booking account is adjusted before the receipt is added as a dependent.
            DepreciationFactoryFromGui.adjustBookingAccount(parent, dataCenter, receipt, masterStrategy);
            // The dependent is added using its own receipt date.
            selectedReceipt.getDepreciationStrategy().addDependentReceipt(receipt, receipt.getDate());
            DepreciationFactoryFromGui.showInfoMessageForAddDependentDepreciation(parent, masterStrategy);

            dataCenter.getUndoManager().addEdit(new AddReceiptToExitingDepreciationEdit(selectedReceipt, receipt));

            // Both receipts are notified, because both the master's strategy and the dependent
            // receipt changed.
            selectedReceipt.setChanged();
            selectedReceipt.notifyObservers();
            receipt.setChanged();
            receipt.notifyObservers();
        }
    }
}
