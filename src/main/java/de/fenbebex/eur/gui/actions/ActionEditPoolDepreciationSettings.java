/*
 * Opens the depreciation settings of the depreciation pool selected in the given group table.
 * getPanel reads the selection when the dialog is opened, and processResult does no further work
 * afterwards.
 */
package de.fenbebex.eur.gui.actions;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.depreciation.gui.PoolDepreciationEditPanel;
import de.fenbebex.eur.gui.ReceiptGroupSelectionPanel;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.DepreciationPool;
import de.fenbebex.eur.receipt.ReceiptGroup;
import de.fenbebex.guitools.dialogs.StandardDialogAction;
import de.fenbebex.guitools.dialogs.StandardDialogPanel;

import java.util.List;

import javax.swing.JFrame;

public class ActionEditPoolDepreciationSettings extends StandardDialogAction {

	private final ReceiptGroupSelectionPanel poolTable;
	private final DataCenter dataCenter;
	
	public ActionEditPoolDepreciationSettings(JFrame parent, DataCenter dataCenter, ReceiptGroupSelectionPanel poolTable) {
		super(TextPool.getString("menuPopupEditDepreciation"), parent, TextPool.getString("titleEditDepreciation"));
		this.dataCenter = dataCenter;
		this.poolTable = poolTable;
	}

	@Override
	protected StandardDialogPanel getPanel() {
		ReceiptGroup selectedGroup = poolTable.getSelectedGroup();
		// Only a depreciation pool selection yields a panel; a plain receipt group or no selection
		// yields null.
		if (selectedGroup != null && (selectedGroup instanceof DepreciationPool)) {
			// The pool is passed to the edit panel as a receipt.
			AbstractReceipt receipt = (DepreciationPool) selectedGroup;
			return new PoolDepreciationEditPanel(dataCenter, receipt);
		}
		return null;
	}

	@Override
	protected void processResult(List<StandardDialogPanel> panels) {
	}

}
