/*
 * Moves the given receipts into the depreciation pool when the action fires and records an undo
 * step for each. actionPerformed walks the stored receipts in order. For each one it asks the
 * receipt group manager to move it, then registers a matching MoveReceiptToPoolEdit with the data
 * center's undo manager.
 */
package de.fenbebex.eur.gui.actions;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.gui.undo.MoveReceiptToPoolEdit;
import de.fenbebex.eur.receipt.AbstractReceipt;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractAction;

public class ActionAddToPool extends AbstractAction {
	
	private final Collection<AbstractReceipt> receipts;
	private final DataCenter dataCenter;
	
	public ActionAddToPool(DataCenter dataCenter, AbstractReceipt r) {
		super(TextPool.getString("menuPopupAddToPool"));
		this.dataCenter = dataCenter;
		putValue(SMALL_ICON, JesIcons.ICON_POPUP_DEPRECIATION);
		receipts = new ArrayList<AbstractReceipt>(1);
		receipts.add(r);
	}
	
	public ActionAddToPool(DataCenter dataCenter, Collection<AbstractReceipt> receipts) {
		super(TextPool.getString("menuPopupAddToPool"));
		putValue(SMALL_ICON, JesIcons.ICON_POPUP_DEPRECIATION);
		this.dataCenter = dataCenter;
		// The caller's collection is kept by reference, so changes to it before the action fires
		// change which receipts are moved.
		this.receipts = receipts;
	}

	public void actionPerformed(ActionEvent e) {
		for(AbstractReceipt r: receipts) {
			dataCenter.getReceiptGroupManager().moveReceiptToPool(r);
			dataCenter.getUndoManager().addEdit(new MoveReceiptToPoolEdit(dataCenter,r));
		}
	}
	
}
