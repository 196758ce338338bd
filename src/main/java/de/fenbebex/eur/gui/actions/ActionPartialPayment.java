/*
 * Splits an unpaid receipt into two through a dialog. A PartialPaidReceiptPanel collects the
 * split. On confirmation the action takes a new version of the original receipt and a new receipt
 * for the remaining amount from the panel. It swaps the original for the new version in the group
 * manager, adds the remaining receipt and registers a PartialPaymentEdit so both steps can be
 * undone. Already paid receipts are ignored, and a ReceiptDataException is shown to the user in an
 * error box.
 */
package de.fenbebex.eur.gui.actions;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.eur.gui.ReceiptDataException;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.gui.undo.PartialPaymentEdit;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.ReceiptGroupManager;
import de.fenbebex.eur.receipt.gui.PartialPaidReceiptPanel;
import de.fenbebex.guitools.dialogs.StandardDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class ActionPartialPayment extends AbstractAction {

	private final JFrame parent;
	private final AbstractReceipt receipt;
	private final ReceiptGroupManager receiptOwner;
	private final DataCenter dataCenter;
	
	public ActionPartialPayment(JFrame parent, DataCenter dataCenter, AbstractReceipt r) {
		super(TextPool.getString("menuPopupPartialPayment"));
		putValue(SMALL_ICON, JesIcons.ICON_POPUP_PART_PAID);
		this.parent = parent;
		this.dataCenter = dataCenter;
		this.receipt = r;
		// The group manager is looked up once here and reused for the replace, the add and the
		// undo edit.
		this.receiptOwner = dataCenter.getReceiptGroupManager();
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		// only if not paid yet
		if (!receipt.isPaid()) {
			PartialPaidReceiptPanel panel = new PartialPaidReceiptPanel(dataCenter, receipt);
			StandardDialog dialog = new StandardDialog(parent,
					TextPool.getString("titlePartialPayment"), panel);
			dialog.setVisible(true);
			dialog.dispose();

			// The result is read after dispose, so the dialog must keep its result once disposed.
			StandardDialog.Result result = dialog.getResult();

			// Only an explicit cancel aborts; any other result goes on to build the new receipts.
			if (result == StandardDialog.Result.CANCEL_RESULT)
				return;
			
			try {
				AbstractReceipt newRemainingReceipt = panel.getNewRemainingReceipt();
				AbstractReceipt newOriginalReceipt = panel.getNewOriginalReceipt();

				
				// The history flag from the settings decides how replace treats the old receipt;
				// setChanged is called before notifyObservers so the notification carries a
				// change.
				receiptOwner.replace(receipt, newOriginalReceipt,
						SettingsManager.getInstance().doRecordReceiptHistory());
				newOriginalReceipt.setChanged();
				newOriginalReceipt.notifyObservers();
				
				receiptOwner.add(newRemainingReceipt);

				// The edit is registered only after both the replacement and the addition
				// succeeded; it keeps the old receipt, both new receipts and the manager so undo
				// can reverse both steps.
				dataCenter.getUndoManager().addEdit(
						new PartialPaymentEdit(receipt, newOriginalReceipt, newRemainingReceipt,
								receiptOwner));
			} catch (ReceiptDataException e1) {
				// The error box is parented to the dialog, which has already been disposed at this
				// point.
				JOptionPane.showMessageDialog(dialog, e1.getMessage(),
						TextPool.getString("titleReceiptCreationError"),
						JOptionPane.ERROR_MESSAGE);
			}
		}
	}

}
