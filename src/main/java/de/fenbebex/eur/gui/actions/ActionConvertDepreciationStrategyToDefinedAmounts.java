/*
 * Replaces a receipt's depreciation strategy with a defined-amounts strategy derived from the old
 * one, once the user confirms. The new strategy takes over any extra depreciation, the original
 * receipt date and the dependent receipt records. Observers of the receipt are then notified, and
 * an undo step holding both the old and new strategy is registered.
 */
package de.fenbebex.eur.gui.actions;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.depreciation.AbstractDepreciationStrategy;
import de.fenbebex.eur.depreciation.AbstractDepreciationStrategy.DependentDepreciationRecord;
import de.fenbebex.eur.depreciation.DepreciationFactory;
import de.fenbebex.eur.depreciation.ExtraDepreciation;
import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.gui.undo.EditDepreciationEdit;
import de.fenbebex.eur.receipt.AbstractReceipt;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class ActionConvertDepreciationStrategyToDefinedAmounts extends AbstractAction {

	private final DataCenter dataCenter;
	private final AbstractReceipt receipt;
	private final JFrame parent;
	
	public ActionConvertDepreciationStrategyToDefinedAmounts(JFrame parent, DataCenter dataCenter, AbstractReceipt r) {
		super(TextPool.getString("menuPopupConvertDepreciationToDefinedAmounts"),
				JesIcons.ICON_POPUP_EDIT_DEPRECIATION);
		this.parent = parent;
		this.dataCenter = dataCenter;
		receipt = r;
	}

	public void actionPerformed(ActionEvent e) {
		int res = JOptionPane.showConfirmDialog(parent,
				TextPool.getString("msgConvertDepreciationToDefinedAmounts"),
				TextPool.getString("menuPopupConvertDepreciationToDefinedAmounts"),
				JOptionPane.YES_NO_OPTION);
		
		// Any answer other than yes, including closing the dialog, leaves the receipt unchanged.
		if(res != JOptionPane.YES_OPTION)
			return;
		
		AbstractDepreciationStrategy oldStrategy = receipt.getDepreciationStrategy();
		ExtraDepreciation oldExtra = oldStrategy.getExtraDepreciation();
		
		AbstractDepreciationStrategy newStrategy =
			DepreciationFactory.getDefinedAmountsStrategyFrom(oldStrategy, dataCenter.getBusinessYear());
		
		if(oldExtra != null) {
			// getCopy is used instead of handing over the object itself, which stays with the old
			// strategy kept for undo.
			newStrategy.setExtraDepreciation(oldExtra.getCopy());
		}
		
		newStrategy.setMasterReceipt(receipt);
		receipt.setDepreciationStrategy(newStrategy);
		
		newStrategy.setOriginalReceiptDate(oldStrategy.getOriginalReceiptDate(), dataCenter.getBusinessYear());
		// Each record is re-added with its original add date. Records with an expiry date are then
		// expired with the same date and reason, and records without one stay active.
		for(DependentDepreciationRecord record: oldStrategy.getDependentReceipts()) {
			newStrategy.addDependentReceipt(record.getReceipt(), record.getDateAdded());
			if(record.getDateExpires() != null) {
				newStrategy.expireDependentReceipt(record.getReceipt(), record.getDateExpires(), record.getReasonExpires());
			}
		}
		
		// Observers are notified only after the new strategy is installed and filled in.
		receipt.setChanged();
		receipt.notifyObservers();
		dataCenter.getUndoManager().addEdit(new EditDepreciationEdit(receipt, oldStrategy, newStrategy));
	}

}
