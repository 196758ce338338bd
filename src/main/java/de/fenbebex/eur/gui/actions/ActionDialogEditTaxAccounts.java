package de.fenbebex.eur.gui.actions;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.gui.TaxAccountListEditor;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.gui.tooltip.TooltipFactory;
import de.fenbebex.guitools.dialogs.AssistantPanelDialog;
import de.fenbebex.guitools.dialogs.StandardDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

/**
 * Action for the dialog to edit the list of tax accounts.
 */
public class ActionDialogEditTaxAccounts extends AbstractAction {

	private final DataCenter dataCenter;

	private final JFrame parent;

	private final TooltipFactory toolTipCache;

	/**
	 * Create the action.
	 * @param parent The parent of the dialog (needed for modality)
	 * @param dataCenter Data used by the dialog (immediate modification)
	 * @param toolTipCache Tooltip cache to be flushed after editing the data
	 */
	public ActionDialogEditTaxAccounts(JFrame parent, DataCenter dataCenter, TooltipFactory toolTipCache) {
		super(TextPool.getString("menuSettingsTaxAccounts"));
		this.parent = parent;
		this.dataCenter = dataCenter;
		this.toolTipCache = toolTipCache;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The editor works directly on the data center's list, so changes take effect at once and
		// nothing is copied back when the dialog closes.
		TaxAccountListEditor taxAccountListEditor = new TaxAccountListEditor(parent, dataCenter, dataCenter.getTaxAccountList());
		AssistantPanelDialog d = new AssistantPanelDialog(parent, TextPool.getString("titleDataAccountsTax"), StandardDialog.Buttons.BUTTONS_OK, taxAccountListEditor);
		d.setVisible(true);
		// Runs after the dialog closes, so tooltips built from the old tax account list are
		// dropped and rebuilt from the edited data.
		toolTipCache.discardCachedTooltips();
	}
}
