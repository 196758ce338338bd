package de.fenbebex.eur.gui.actions;

import de.fenbebex.datetools.Date;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.data.LocalizationManagerFactory;
import de.fenbebex.eur.depreciation.AbstractDepreciationStrategy;
import de.fenbebex.eur.depreciation.DepreciationType;
import de.fenbebex.eur.depreciation.ExtraDepreciation;
import de.fenbebex.eur.depreciation.gui.DepreciationCreationPanel;
import de.fenbebex.eur.depreciation.gui.DepreciationFactoryFromGui;
import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.gui.undo.AddDepreciationEdit;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.guitools.dialogs.StandardDialogAction;
import de.fenbebex.guitools.dialogs.StandardDialogPanel;

import java.util.List;

import javax.swing.Action;
import javax.swing.JFrame;

/**
 * Action to add depreciation strategies to receipts.
 *
 */
public class ActionAddDepreciationStrategy extends StandardDialogAction {

    /**
     * Receipt for adding the depreciation strategy.
     */
    private final AbstractReceipt receipt;

    /**
     * An instance of the dataCenter class. This is needed for information about the available options and the business
     * years.
     */
    private final DataCenter dataCenter;


    /**
     * Creates a new <code>ActionAddDepreciationStrategy</code> instance.
     *
     * @param parent The window which is displayed here as a modal dialog.
     * @param dataCenter The data source for this action.
     * @param r The receipt to add the depreciation strategy to.
     */
    public ActionAddDepreciationStrategy(JFrame parent, DataCenter dataCenter, AbstractReceipt r) {
        super(TextPool.getString("menuPopupAddDepreciation"), JesIcons.ICON_POPUP_DEPRECIATION, JesIcons.ICON_POPUP_DEPRECIATION, parent);
        putValue(Action.SMALL_ICON, JesIcons.ICON_POPUP_DEPRECIATION);
        receipt = r;
        this.dataCenter = dataCenter;
    }

    /**
     * Creates a new panel for depreciating the receipt.
     *
     * @return an instance of {@link DepreciationCreationPanel} that offers the possibility to add depreciation
     * strategies to receipts.
     */
    @Override
    protected StandardDialogPanel getPanel() {
        LocalizationManager screenLocalization = LocalizationManagerFactory.getScreenLocalization(dataCenter);
        // The receipt's date is passed to the panel as its starting date.
        return new DepreciationCreationPanel(receipt.getDate(), dataCenter, screenLocalization);
    }

    /**
     * Gets the input from the depreciation panel, and performs the depreciation.
     *
     * @param panels The panels which are displayed in the modal dialog.
     */
    @Override
    protected void processResult(List<StandardDialogPanel> panels) {
        // The dialog holds exactly the one panel from getPanel, so index 0 is safe to cast.
        DepreciationCreationPanel dcp = (DepreciationCreationPanel) panels.get(0);
        int numYears = dcp.getNumYears();
        DepreciationType type = dcp.getDepreciationType();
        Date date = dcp.getDate();
        ExtraDepreciation extraDepreciation = dcp.getExtraDepreciation();

        // Nothing is done unless a positive number of years and a type were chosen.
        if (numYears > 0 && type != null) {
            AbstractDepreciationStrategy strategy = DepreciationFactoryFromGui.createDepreciationStrategy(dataCenter, receipt, type, numYears, date, dataCenter.getBusinessYear());

            if (extraDepreciation != null) {
                strategy.setExtraDepreciation(extraDepreciation);
            }
            receipt.setDepreciationStrategy(strategy);
            // The undo edit is recorded after the strategy is attached, so undo reverses a
            // completed change.
            dataCenter.getUndoManager().addEdit(new AddDepreciationEdit(receipt, strategy));

            // Runs after the undo entry is added, so any booking changes made here are not part of
            // that edit.
            DepreciationFactoryFromGui.postProcessDepreciationOnGui(getParent(), dataCenter, receipt, type);

            // setChanged is required before notifyObservers, or the observers will not be
            // notified.
            receipt.setChanged();
            receipt.notifyObservers();
        }
    }
}
