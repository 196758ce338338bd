package de.fenbebex.eur.gui.actions;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.datetools.Date;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.depreciation.AbstractDepreciationStrategy;
import de.fenbebex.eur.depreciation.DepreciationInfoRecord;
import de.fenbebex.eur.depreciation.gui.DepreciationExpiresPanel;
import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.gui.undo.EditDepreciationExpiresEdit;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.guitools.GuiTools;
import de.fenbebex.guitools.dialogs.StandardDialogAction;
import de.fenbebex.guitools.dialogs.StandardDialogPanel;

import java.util.List;

import javax.swing.Action;
import javax.swing.JFrame;

/**
 * Class that handles an action to expire a depreciation of a depreciation
 * strategy and/or changing the current date of expirement.
 *
 * @see AbstractDepreciationStrategy
 */
public class ActionExpireDepreciation extends StandardDialogAction {

    private final BusinessYear businessYear;
    private final AbstractReceipt receipt;
    private AbstractDepreciationStrategy currentDepreciation;
    private final boolean editAllowed;
    private final DataCenter dataCenter;
    private Date prevExpiresDate;
    private BookingAccount prevExpiresAccount;
    private String prevExpiresReason;

    /**
     * Creates an instance of this class, to edit the depreciation expires of
     * receipt {@code r} within the business year {@code businessYear}.
     *
     * @param parent parent frame, to center the dialog
     * @param dataCenter data center
     * @param r the receipt
     * @param businessYear business year
     */
    public ActionExpireDepreciation(
            final JFrame parent,
            final DataCenter dataCenter,
            final AbstractReceipt r,
            final BusinessYear businessYear
    ) {
        // Delegates with editAllowed set to true, so the dialog opens with all fields editable.
        this(parent, dataCenter, r, businessYear, true);
    }

    /**
     * Creates an instance of this class, to edit the depreciation expires of
     * receipt {@code r} within the business year {@code businessYear}.
     *
     * @param parent parent frame, to center the dialog
     * @param dataCenter data center
     * @param r the receipt
     * @param businessYear business year
     * @param editAllowed indicates whether the user is allowed to do this edit,
     * or not
     */
    public ActionExpireDepreciation(
            final JFrame parent,
            final DataCenter dataCenter,
            final AbstractReceipt r,
            final BusinessYear businessYear,
            final boolean editAllowed
    ) {
        super(
                TextPool.getString("menuPopupExpireDepreciation"),
                JesIcons.ICON_POPUP_EXPIRE_DEPRECIATION_NORMAL,
                JesIcons.ICON_POPUP_EXPIRE_DEPRECIATION_NORMAL,
                parent, TextPool.getString("titleExpireDepreciation")
        );

        this.dataCenter = dataCenter;
        this.receipt = r;
        this.businessYear = businessYear;
        this.editAllowed = editAllowed;

        // Check if action "expire depreciation prematurely" is possible
        final DepreciationInfoRecord dr = r.getDepreciationStrategy().getInfoRecord(businessYear);
        // A start-of-year amount that differs from the end-of-year amount means the asset is still
        // being depreciated in this year, so the entry is relabelled as a premature expiry. A null
        // record leaves the default label and icons.
        if (dr != null && dr.getAmountStartOfYear().compareTo(dr.getAmountEndOfYear()) != 0) {
            this.putValue(
                    Action.NAME,
                    TextPool.getString("menuPopupExpireDepreciationPrematurely")
            );
            this.putValue(
                    Action.SMALL_ICON,
                    JesIcons.ICON_POPUP_EXPIRE_DEPRECIATION_PREMATURELY
            );
            this.putValue(
                    Action.LARGE_ICON_KEY,
                    JesIcons.ICON_POPUP_EXPIRE_DEPRECIATION_PREMATURELY
            );
        }

        // Check if action "edit expires depreciation" is possible
        if (r.getDepreciationStrategy().getExpiresDate() != null) {
            this.putValue(
                    Action.NAME,
                    TextPool.getString("menuPopupExpireDepreciationEdit")
            );
            this.putValue(
                    Action.SMALL_ICON,
                    JesIcons.ICON_POPUP_EXPIRE_DEPRECIATION_EDIT
            );
            this.putValue(
                    Action.LARGE_ICON_KEY,
                    JesIcons.ICON_POPUP_EXPIRE_DEPRECIATION_EDIT
            );
        }
    }

    @Override
    public StandardDialogPanel getPanel() {
        // The strategy is fetched again each time the dialog opens instead of being cached in the
        // constructor, so the backup below matches the strategy the panel will edit.
        currentDepreciation = receipt.getDepreciationStrategy();

        // Back up the previous depreciation expires values
        prevExpiresDate = currentDepreciation.getExpiresDate();
        prevExpiresAccount = currentDepreciation.getExpiresAccount();
        prevExpiresReason = currentDepreciation.getExpiresReason();

        final DepreciationExpiresPanel sdp;
        sdp = new DepreciationExpiresPanel(
                dataCenter,
                businessYear,
                currentDepreciation
        );

        // When editing is not allowed, the panel is still shown, but all its components are
        // disabled so it can only be viewed.
        if (!editAllowed) {
            GuiTools.setAllComponentsEnabled(sdp, editAllowed);
        }

        return sdp;
    }

    @Override
    protected void processResult(final List<StandardDialogPanel> panels) {
        // Reads the values after the panel has written them into the strategy. The undo edit pairs
        // them with the backup taken in getPanel, so getPanel must have run first.
        if (editAllowed) {
            // Take the changes over
            receipt.notifyObservers();
            dataCenter.setDataChanged();
            final Date newExpiresDate = currentDepreciation.getExpiresDate();
            final BookingAccount newExpiresAccount = currentDepreciation.getExpiresAccount();
            final String newExpiresReason = currentDepreciation.getExpiresReason();
            // Add an UndoableEdit
            dataCenter.getUndoManager().addEdit(
                    new EditDepreciationExpiresEdit(receipt,
                            prevExpiresDate, prevExpiresAccount, prevExpiresReason,
                            newExpiresDate, newExpiresAccount, newExpiresReason
                    )
            );
        }
    }
}
