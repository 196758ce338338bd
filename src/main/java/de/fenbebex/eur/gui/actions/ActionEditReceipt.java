/*
 * Opens a receipt for editing or, when editing is not allowed, for viewing only. The flag chooses
 * the menu text, icon and dialog title, and is passed to the edit panel. When the dialog is
 * confirmed, processResult takes the panel's new receipt and applies its tags. It replaces the old
 * receipt in the receipt group manager, notifies observers and records an undo edit.
 */
package de.fenbebex.eur.gui.actions;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.eur.gui.ReceiptDataException;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.gui.undo.EditReceiptEdit;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.ReceiptGroupManager;
import de.fenbebex.eur.receipt.gui.EditReceiptPanel;
import de.fenbebex.guitools.dialogs.StandardDialogAction;
import de.fenbebex.guitools.dialogs.StandardDialogPanel;

import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class ActionEditReceipt extends StandardDialogAction {

	private final AbstractReceipt oldReceipt;
	private final String dialogTitle;
	private final boolean editAllowed;
	private final DataCenter dataCenter;
	
	public ActionEditReceipt(JFrame parent, AbstractReceipt r, DataCenter dataCenter, boolean editAllowed) {
		super(editAllowed ? TextPool.getString("menuPopupEditReceipt") : TextPool.getString("menuPopupViewReceipt"), parent);
		this.dataCenter = dataCenter;
		putValue(SMALL_ICON, editAllowed ? JesIcons.ICON_POPUP_EDIT : JesIcons.ICON_POPUP_EYE);
		oldReceipt = r;
		this.editAllowed = editAllowed;
		// The dialog title uses the same text as the action name.
		dialogTitle = editAllowed ?
				TextPool.getString("menuPopupEditReceipt") :
				TextPool.getString("menuPopupViewReceipt");
	}

	@Override
	protected String getDialogTitle() {
		return dialogTitle;
	}

	@Override
	public StandardDialogPanel getPanel() {
		// Receipts that are not editable get no panel at all, even in view mode.
		if (!oldReceipt.isEditable())
			return null;
		try {
			return new EditReceiptPanel(getParent(), oldReceipt, dataCenter, editAllowed);
		} catch (IllegalArgumentException e) {
			JOptionPane.showMessageDialog(getParent(), e.getMessage(), TextPool.getString("titleReceiptEditorNotFound"),
					JOptionPane.ERROR_MESSAGE);
			return null;
		}
	}

	@Override
	protected void processResult(List<StandardDialogPanel> panels) {
		EditReceiptPanel editReceiptPanel = (EditReceiptPanel) panels.get(0);
		try {
			AbstractReceipt newReceipt = editReceiptPanel.getNewReceipt();
			List<String> tags = editReceiptPanel.getTags();
			// Null tags leave the new receipt's tags as they are.
			if (tags != null)
				newReceipt.setTags(tags);
			ReceiptGroupManager receiptOwner = dataCenter.getReceiptGroupManager();
			// Whether the replacement keeps a history is decided by the global setting at the time
			// of the edit.
			receiptOwner.replace(oldReceipt, newReceipt, SettingsManager.getInstance().doRecordReceiptHistory());
			newReceipt.setChanged();
			newReceipt.notifyObservers();
			// The undo edit keeps both receipts and their owner, so the replacement can be
			// reversed.
			dataCenter.getUndoManager().addEdit(new EditReceiptEdit(oldReceipt, newReceipt, receiptOwner));
		} catch (ReceiptDataException e) {
			JOptionPane.showMessageDialog(getParent(), e.getMessage(), TextPool.getString("titleReceiptCreationError"), JOptionPane.ERROR_MESSAGE);
		}
	}
}
