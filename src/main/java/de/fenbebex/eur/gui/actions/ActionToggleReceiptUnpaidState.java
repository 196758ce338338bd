/*
 * Popup action that switches one receipt between paid and unpaid. For an unpaid receipt it asks
 * for a payment date and rejects dates outside the current business year or in a locked month. If
 * the date passes both checks, it marks the receipt paid through Receipts. For a paid receipt it
 * marks it unpaid right away, without asking. The data center supplies the business year, the
 * month locks and the context for both Receipts calls.
 */
package de.fenbebex.eur.gui.actions;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.datetools.Date;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.eur.gui.SelectNewReceiptDatePanel;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.Receipts;
import de.fenbebex.guitools.dialogs.StandardDialog;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;

public class ActionToggleReceiptUnpaidState extends AbstractAction
{
    private final Frame parent;
    private final AbstractReceipt receipt;
    private final DataCenter dataCenter;

    public ActionToggleReceiptUnpaidState(Frame parent, DataCenter dataCenter, AbstractReceipt r)
    {
        // The label and icon name the opposite of the current state; a paid receipt, for example,
        // shows the "set unpaid" text and the not-paid icon. They are fixed at construction, while
        // actionPerformed reads isPaid again when it runs.
        super(r.isPaid() ? TextPool.getString("menuPopupSetReceiptUnpaid") : TextPool.getString("menuPopupSetReceiptPaid"));
        this.dataCenter = dataCenter;
        putValue(Action.SMALL_ICON, r.isPaid() ? JesIcons.ICON_STATUS_NOT_PAID : JesIcons.ICON_STATUS_PAID);
        this.parent = parent;
        this.receipt = r;
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        StandardDialog dialog;
        if(!receipt.isPaid()) {
            // The date panel starts from the receipt's current date and the business year.
            SelectNewReceiptDatePanel panel = new SelectNewReceiptDatePanel(receipt.getDate(), dataCenter.getBusinessYear());
            dialog = new StandardDialog(parent, TextPool.getString("titleSelectPaymentDate"), panel);
            dialog.setVisible(true);
            dialog.dispose();
            // Only an explicit cancel result aborts; any other result goes on to validate the
            // entered date.
            if(dialog.getResult() == StandardDialog.Result.CANCEL_RESULT)
                return;
            Date newDate = panel.getDate();
            BusinessYear currentYear = dataCenter.getBusinessYear();
            // A date outside the current business year is rejected with an error message, and the
            // receipt stays unpaid.
            if(!currentYear.containsDate(newDate)) {
                JOptionPane.showMessageDialog(parent, TextPool.getString("msgInvalidDate"), TextPool.getString("titleErrorMessage"), JOptionPane.ERROR_MESSAGE);
                return;
            }
            // The lock check runs only after the year check, so a date outside the year always
            // reports an invalid date even if its month is locked.
            if(dataCenter.getMonthLockManager().isLocked(currentYear, newDate)) {
                JOptionPane.showMessageDialog(parent, TextPool.getString("msgMonthIsLocked"), TextPool.getString("titleErrorMessage"), JOptionPane.ERROR_MESSAGE);
                return;
            }
            Receipts.setReceiptPaid(dataCenter, receipt, newDate);
        }
        else {
            // Unlike the paid branch, this one shows no dialog or confirmation before marking the
            // receipt unpaid.
            Receipts.setReceiptUnpaid(dataCenter, receipt);
        }
    }
}
