package de.fenbebex.eur.gui.actions;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.gui.GeneralDataPanel;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.guitools.dialogs.SimpleAssistantPanelAdapterForStandardDialog;
import de.fenbebex.guitools.dialogs.StandardDialogAction;
import de.fenbebex.guitools.dialogs.StandardDialogPanel;

import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JFrame;

/**
 * Action to open the "General data" dialog.
 */
public class ActionDialogGeneralData extends StandardDialogAction {

	private final DataCenter dataCenter;

	/**
	 * Create the action.
	 * @param parent Parent of the dialog for modality.
	 * @param dataCenter The data used by the dialog.
	 */
	public ActionDialogGeneralData(JFrame parent, DataCenter dataCenter) {
		super(TextPool.getString("menuSettingsGeneralData"), (String) null, (String) null, parent, TextPool.getString("titleDataGeneral"));
		this.dataCenter = dataCenter;
	}

	@Override
	protected StandardDialogPanel getPanel() {
		GeneralDataPanel panel = new GeneralDataPanel(dataCenter);
		panel.setBorder(BorderFactory.createTitledBorder(panel.getTitle()));
		// In this dialog the business year can only be changed in a limited way.
		panel.limitBusinessYearEditing();
		// Wrapped in an adapter so it fits the StandardDialog framework.
		return new SimpleAssistantPanelAdapterForStandardDialog(panel);
	}

	@Override
	protected void processResult(List<StandardDialogPanel> panels) {
		// no result processing here
	}
}
