/*
 * Lets the caller pick receipt output options in a dialog, then read the chosen set back with
 * getResult. A single panel is built in the constructor and reused for every dialog, so its state
 * remains readable after the dialog closes. processResult does nothing.
 */
package de.fenbebex.eur.gui.actions;

import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.gui.settings.EditSplitReceiptDetailsPanel;
import de.fenbebex.eur.receipt.formatter.ReceiptOutputOptions;
import de.fenbebex.guitools.dialogs.StandardDialogAction;
import de.fenbebex.guitools.dialogs.StandardDialogPanel;

import java.util.List;
import java.util.Set;

import javax.swing.JFrame;

public class ActionEditSplitReceiptDetails extends StandardDialogAction {

	private final EditSplitReceiptDetailsPanel splitReceiptDetailsPanel;

	public ActionEditSplitReceiptDetails(String actionTitle, JFrame parent, 
			Set<ReceiptOutputOptions> receiptOutputOptions) {
		super(actionTitle, parent);
		// Built once from the given options, so getPanel always returns this same instance.
		splitReceiptDetailsPanel = new EditSplitReceiptDetailsPanel(receiptOutputOptions);
	}

	@Override
	protected StandardDialogPanel getPanel() {
		return splitReceiptDetailsPanel;
	}

	@Override
	protected void processResult(List<StandardDialogPanel> panels) {
	}

	@Override
	protected String getDialogTitle() {
		return TextPool.getString("titleSplitReceiptDetails");
	}

	/**
	 * Reads the selection from the panel; meaningful after the dialog has been shown.
	 */
	public Set<ReceiptOutputOptions> getResult() {
		return splitReceiptDetailsPanel.getResult();
	}

}
