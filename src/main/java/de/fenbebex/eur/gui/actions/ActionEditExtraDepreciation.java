/*
 * Lets the user add or change the extra depreciation of one receipt's depreciation strategy.
 * getPanel builds the edit panel from a copy of the existing extra depreciation, or from a new
 * percentage-based one when there is none. It also sets the receipt's net amount on that object.
 * processResult then puts the panel's result into the strategy, notifies the receipt's observers
 * and records an undo edit, but only when editing is allowed.
 */
package de.fenbebex.eur.gui.actions;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.depreciation.DepreciationStrategy;
import de.fenbebex.eur.depreciation.ExtraDepreciation;
import de.fenbebex.eur.depreciation.ExtraDepreciationByPercent;
import de.fenbebex.eur.depreciation.gui.ExtraDepreciationEditPanel;
import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.gui.undo.AddExtraDepreciationEdit;
import de.fenbebex.eur.gui.undo.EditExtraDepreciationEdit;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.ReceiptInfo;
import de.fenbebex.guitools.dialogs.StandardDialogAction;
import de.fenbebex.guitools.dialogs.StandardDialogPanel;
import de.fenbebex.settings.SettingsCluster;

import java.math.BigDecimal;
import java.util.List;

import javax.swing.JFrame;

/**
 * Dialog action for the extra depreciation of the single receipt given at construction.
 */
public class ActionEditExtraDepreciation extends StandardDialogAction {

	private final AbstractReceipt receipt;
	/**
	 * When false, processResult leaves the receipt unchanged and only notifies observers.
	 */
	private final boolean editAllowed;
	private final LocalizationManager localizationManager;
	private final DataCenter dataCenter;
	
	public ActionEditExtraDepreciation(JFrame parent, AbstractReceipt r, DataCenter dataCenter, String title, LocalizationManager localizationManager) {
		// Editing is enabled by default.
		this(parent, r, dataCenter, title, localizationManager, true);
	}
	
	public ActionEditExtraDepreciation(JFrame parent, AbstractReceipt r, DataCenter dataCenter, String title, LocalizationManager localizationManager, boolean editAllowed) {
		super(title, JesIcons.ICON_POPUP_EDIT_DEPRECIATION, JesIcons.ICON_POPUP_EDIT_DEPRECIATION, parent, TextPool.getString("titleExtraDeprecitaion"));
		receipt = r;
		this.dataCenter = dataCenter;
		this.localizationManager = localizationManager;
		this.editAllowed = editAllowed;
	}

	@Override
	protected StandardDialogPanel getPanel() {
		// Without a depreciation strategy there is nothing to attach an extra depreciation to, so
		// no panel is supplied.
		DepreciationStrategy ds = receipt.getDepreciationStrategy();
		if (ds == null)
			return null;
		ExtraDepreciation ed = ds.getExtraDepreciation();
		if (ed == null) {
			// For a receipt without extra depreciation, a fresh percentage-based one is created
			// starting in the strategy's start year. Its length comes from the "maxYears" setting,
			// or 5 years when that setting is unset.
			SettingsCluster settings = dataCenter.getDepreciationSettings(ExtraDepreciation.class);
			Integer numYears = (Integer) settings.getSettingValue("maxYears");
			ed = new ExtraDepreciationByPercent(ds.getStartYear(), numYears != null ? numYears.intValue() : 5);
		} else
			ed = ed.getCopy();
		// The base amount is always refreshed from the receipt's amount excluding tax, for new and
		// copied objects alike.
		ed.setOriginalAmount((BigDecimal) receipt.getReceiptInfo(ReceiptInfo.GET_INFO_RECEIPT_AMOUNT_EXCLUDING_TAX));
		return new ExtraDepreciationEditPanel(ed, dataCenter, localizationManager);
	}

	@Override
	protected void processResult(List<StandardDialogPanel> panels) {
		if (editAllowed) {
			ExtraDepreciationEditPanel editPanel = (ExtraDepreciationEditPanel) panels.get(0);
			// The old value is read before it is replaced, so the undo edit can restore it.
			ExtraDepreciation oldDepreciation = receipt.getDepreciationStrategy().getExtraDepreciation();
			ExtraDepreciation newDepreciation = editPanel.getExtraDepreciation();
			receipt.getDepreciationStrategy().setExtraDepreciation(newDepreciation);
			receipt.setChanged();
			receipt.notifyObservers();
			// A receipt that had no extra depreciation gets an "add" undo edit; one that had one
			// gets an "edit" undo edit holding both the old and the new value.
			if (oldDepreciation != null)
				dataCenter.getUndoManager().addEdit(new EditExtraDepreciationEdit(receipt, oldDepreciation, newDepreciation));
			else
				dataCenter.getUndoManager().addEdit(new AddExtraDepreciationEdit(receipt, newDepreciation));
		}
		receipt.notifyObservers();
	}
}
