/*
 * Opens the depreciation assistant dialog for one receipt, built on the receipt's own depreciation
 * strategy. The four-argument constructor allows editing, and the five-argument one lets callers
 * open the assistant read-only. The action applies nothing when the dialog closes, so any change
 * has to be made by the assistant panel itself.
 */
package de.fenbebex.eur.gui.actions;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.depreciation.gui.DepreciationAssistant;
import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.guitools.dialogs.StandardDialogAction;
import de.fenbebex.guitools.dialogs.StandardDialogPanel;

import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

public class ActionDepreciationAssistant extends StandardDialogAction {

	private final AbstractReceipt receipt;
	private final boolean editAllowed;
	private final LocalizationManager localizationManager;
	private final DataCenter dataCenter;
	
	public ActionDepreciationAssistant(JFrame parent, AbstractReceipt r, DataCenter dataCenter, LocalizationManager localizationManager) {
		
		// Sets editAllowed to true by default.
		this(parent, r, dataCenter, localizationManager, true);
	}

	public ActionDepreciationAssistant(JFrame parent, AbstractReceipt r, DataCenter dataCenter, LocalizationManager localizationManager, boolean editAllowed) {
		
		super(TextPool.getString("menuPopupDepreciationAssistant"), JesIcons.ICON_POPUP_EDIT_DEPRECIATION, JesIcons.ICON_POPUP_EDIT_DEPRECIATION, parent, TextPool.getString("titleDepreciationAssistant"));
		this.dataCenter = dataCenter;
		this.localizationManager = localizationManager;
		putValue(AbstractAction.SMALL_ICON, JesIcons.ICON_POPUP_EDIT_DEPRECIATION);
		receipt = r;
		this.editAllowed = editAllowed;
	}

	@Override
	protected StandardDialogPanel getPanel() {
		
		// A new panel is built on each call from the strategy the receipt holds at that moment.
		return new DepreciationAssistant(receipt.getDepreciationStrategy(), receipt, dataCenter, localizationManager, editAllowed);
	}

	@Override
	protected void processResult(List<StandardDialogPanel> panels) {

		// nothing to do
	}

}
