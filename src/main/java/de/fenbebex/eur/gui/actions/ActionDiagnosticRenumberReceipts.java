package de.fenbebex.eur.gui.actions;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.ReceiptGroup;
import de.fenbebex.eur.receipt.comparators.ReceiptComparator;
import de.fenbebex.eur.receipt.comparators.ReceiptComparatorStrategy;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;

/**
 * Diagnostic action that renumbers all receipts and the receipts of every depreciation pool from 1 in
 * date order.
 */
public class ActionDiagnosticRenumberReceipts extends AbstractAction {

	private final DataCenter dataCenter;
	
	public ActionDiagnosticRenumberReceipts(DataCenter dataCenter) {
	
		super(TextPool.getString("menuDiagnosticRenumberReceipts"));
		this.dataCenter = dataCenter;
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		Collection<AbstractReceipt> allReceipts = dataCenter.getReceiptGroupManager().getAllReceiptsGroup().getReceiptList();
		// Looking up the current pool creates it when missing, as the receipt number count does.
		dataCenter.getPoolManager().getCurrentDepreciationPool();

		List<AbstractReceipt> sortedReceipts = new ArrayList<>();
		sortedReceipts.addAll(allReceipts);
		// The receipts of every pool, earlier years' too, join the same sequence, so numbers are unique.
		for (ReceiptGroup pool : dataCenter.getPoolManager().getReceiptGroupList()) {
			sortedReceipts.addAll(pool.getReceiptList());
		}
		
		Collections.sort(sortedReceipts, new ReceiptComparator(ReceiptComparatorStrategy.COMPARE_DATE));
		
		int num = 1;
		for (AbstractReceipt receipt : sortedReceipts) {
			
			receipt.setNumber(num++);
			// setChanged is needed before notifyObservers, or observers are not notified.
			receipt.setChanged();
			receipt.notifyObservers();
		}
		
		// Renumbering records no undo edits, so older edits would no longer match and are dropped.
		dataCenter.getUndoManager().discardAllEdits();

		// Lets the group manager recompute its receipt number state after renumbering.
		dataCenter.getReceiptGroupManager().recountReceiptNumber();
	}

	
}
