/*
 * Toggles the deleted flag of one or more receipts and of the receipts that depend on them through
 * a depreciation strategy. The direction is fixed at construction: if any receipt is not deleted,
 * the action deletes all of them, otherwise it restores all, and the menu text and icon are set to
 * match. When run, it first asks for confirmation if a receipt has dependents. It then records an
 * undo edit for each flag that actually flips and notifies observers of each receipt and of each
 * dependent it changes.
 */
package de.fenbebex.eur.gui.actions;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.depreciation.AbstractDepreciationStrategy;
import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.gui.undo.SetReceiptDeletedEdit;
import de.fenbebex.eur.gui.undo.SetReceiptNotDeletedEdit;
import de.fenbebex.eur.receipt.AbstractReceipt;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class ActionDeleteReceipt extends AbstractAction {

	private final List<AbstractReceipt> receipts;
	/**
	 * True when at least one receipt was not deleted at construction; it selects delete over
	 * undelete and is never recomputed.
	 */
	private boolean containsNotDeletedReceipts;
	private final DataCenter dataCenter;
	
	/**
	 * Stays null for the single-receipt constructor, so the confirmation dialog then has no owner
	 * frame.
	 */
	private JFrame parent;
	
	public ActionDeleteReceipt(DataCenter dataCenter, AbstractReceipt r) {
		
		this.dataCenter = dataCenter;

		receipts = new ArrayList<>(1);
		receipts.add(r);
		
		checkDeletedState();
	}

	public ActionDeleteReceipt(JFrame parent, DataCenter dataCenter, List<AbstractReceipt> r) {
		
		this.parent = parent;
		this.dataCenter = dataCenter;
		
		// The given list is kept as it is, not copied.
		receipts = r;
		
		checkDeletedState();
	}
	
	private void checkDeletedState() {

		for (AbstractReceipt receipt : receipts) {

			// Example: one deleted and one live receipt give delete mode, so both end up deleted.
			if (!receipt.isDeleted()) {
				containsNotDeletedReceipts = true;
				break;
			}			
		}
		
		if (containsNotDeletedReceipts) {
			
			putValue(AbstractAction.NAME, (receipts.size() > 1) ? TextPool.getString("menuPopupDeleteReceipts") : TextPool.getString("menuPopupDeleteReceipt"));
			putValue(AbstractAction.SMALL_ICON, JesIcons.ICON_STATUS_DELETED);
		}
		else {
			
			putValue(AbstractAction.NAME, (receipts.size() > 1) ? TextPool.getString("menuPopupUndeleteReceipts") : TextPool.getString("menuPopupUndeleteReceipt"));
			putValue(AbstractAction.SMALL_ICON, JesIcons.ICON_STATUS_NOT_DELETED);
		}
	}
	
	
	@Override
	public void actionPerformed(ActionEvent e) {

		boolean containsReceiptsWithDependentReceipts = 	receipts.stream().anyMatch(r -> {return (r.hasDepreciationStrategy() && r.getDepreciationStrategy().hasDependentReceipts());});

		if (containsReceiptsWithDependentReceipts) {
		
			String message;
			String title;
			
			if (containsNotDeletedReceipts) {
				
				message = TextPool.getString("msgDeletingReceiptsWithDependentReceipts");
				title = TextPool.getString("titleDeletingReceipts");
			}
			else {
				message = TextPool.getString("msgUndeletingReceiptsWithDependentReceipts");
				title = TextPool.getString("titleUndeletingReceipts");
			}
			
			int result = JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.YES_NO_OPTION);
			
			// Any answer but Yes, including closing the dialog, leaves every receipt unchanged.
			if (result != JOptionPane.YES_OPTION) {
				return;
			}
		}
		
		
		for (AbstractReceipt receipt : receipts) {

			if (containsNotDeletedReceipts) {

				// An undo edit is added only when the flag really flips; setDeleted runs either
				// way.
				if (!receipt.isDeleted()) {
					dataCenter.getUndoManager().addEdit(new SetReceiptDeletedEdit(receipt));
				}
				receipt.setDeleted(true);
				

				if (receipt.hasDepreciationStrategy() && receipt.getDepreciationStrategy().hasDependentReceipts()) {

					Collection<AbstractDepreciationStrategy.DependentDepreciationRecord> dependentReceipts = receipt.getDepreciationStrategy().getDependentReceiptsMap().values();

					for (AbstractDepreciationStrategy.DependentDepreciationRecord record : dependentReceipts) {

						AbstractReceipt dependentReceipt = record.getReceipt();

						// Dependents already in the target state are skipped entirely, with no
						// edit and no notification.
						if (!dependentReceipt.isDeleted()) {							
							dataCenter.getUndoManager().addEdit(new SetReceiptDeletedEdit(dependentReceipt));
							dependentReceipt.setDeleted(true);
							dependentReceipt.notifyObservers();
						}
					}
				}				
			}
			else {

				if (receipt.isDeleted()) {
					dataCenter.getUndoManager().addEdit(new SetReceiptNotDeletedEdit(receipt));
				}
				receipt.setDeleted(false);

				if (receipt.hasDepreciationStrategy() && receipt.getDepreciationStrategy().hasDependentReceipts()) {

					Collection<AbstractDepreciationStrategy.DependentDepreciationRecord> dependentReceipts = receipt.getDepreciationStrategy().getDependentReceiptsMap().values();

					for (AbstractDepreciationStrategy.DependentDepreciationRecord record : dependentReceipts) {

						AbstractReceipt dependentReceipt = record.getReceipt();

						if (dependentReceipt.isDeleted()) {
							dataCenter.getUndoManager().addEdit(new SetReceiptNotDeletedEdit(dependentReceipt));
							dependentReceipt.setDeleted(false);
							dependentReceipt.notifyObservers();
						}
					}
				}				
			}
			
			// Each receipt in the list is notified whether or not its flag changed.
			receipt.notifyObservers();
		}
	}

}
