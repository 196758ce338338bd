package de.fenbebex.eur.gui.actions;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.gui.CalculationPluginEditor;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.guitools.dialogs.SimpleAssistantPanelAdapterForStandardDialog;
import de.fenbebex.guitools.dialogs.StandardDialogAction;
import de.fenbebex.guitools.dialogs.StandardDialogPanel;

import java.util.List;

import javax.swing.JFrame;

/**
 * Action to open the "Plugins" dialog.
 */
public class ActionDialogPlugins extends StandardDialogAction {

	private final DataCenter dataCenter;

	/**
	 * Create the action.
	 * @param parent Parent of the dialog for modality.
	 * @param dataCenter The data used by the dialog.
	 */
	public ActionDialogPlugins(JFrame parent, DataCenter dataCenter) {
		super(TextPool.getString("menuSettingsPlugins"), (String) null, (String) null, parent, TextPool.getString("titleSettingsPlugins"));
		this.dataCenter = dataCenter;
	}

	@Override
	public StandardDialogPanel getPanel() {
		// The editor works directly on the data center's plugin list.
		return new SimpleAssistantPanelAdapterForStandardDialog(new CalculationPluginEditor(getParent(), dataCenter, dataCenter.getPluginList()));
	}

	@Override
	protected void processResult(List<StandardDialogPanel> panels) {
		// No result handling here.
	}
}
