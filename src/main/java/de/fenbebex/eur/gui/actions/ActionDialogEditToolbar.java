/*
 * Opens a settings dialog whose panel is built from the stored toolbar actions, and stores the
 * edited toolbar back into the settings once the dialog reports a result. getPanel supplies the
 * single panel, and processResult reads that same panel back.
 */
package de.fenbebex.eur.gui.actions;

import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.gui.toolbar.ToolbarConfiguration;
import de.fenbebex.eur.gui.toolbar.ToolbarConfigurationPanel;
import de.fenbebex.eur.gui.toolbar.ToolbarElement;
import de.fenbebex.guitools.dialogs.StandardDialogAction;
import de.fenbebex.guitools.dialogs.StandardDialogPanel;

import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

/**
 * Action to open the "Toolbar" dialog and process its results.
 */
public class ActionDialogEditToolbar extends StandardDialogAction {

	/**
	 * Create the action.
	 * @param parent Parent of the dialog for modality.
	 */
	public ActionDialogEditToolbar(JFrame parent) {
		super(TextPool.getString("menuSettingsToolbar"), (ImageIcon) null, null, parent, TextPool.getString("titleSettingsToolbar"));
	}

	@Override
	protected StandardDialogPanel getPanel() {
		return new ToolbarConfigurationPanel(SettingsManager.getInstance().getToolbarActions());
	}

	@Override
	protected void processResult(List<StandardDialogPanel> panels) {
		// The cast relies on getPanel returning one ToolbarConfigurationPanel, which is therefore
		// the first entry.
		ToolbarConfigurationPanel tcp = (ToolbarConfigurationPanel) panels.get(0);
		List<ToolbarElement> toolbarConfig = tcp.getResult();
		// A null result leaves the stored toolbar setting untouched.
		if (toolbarConfig != null) {
			// The settings manager takes the toolbar as a string, so the element list is converted
			// first.
			String toolbarConfigAsString = ToolbarConfiguration.toString(toolbarConfig);
			SettingsManager.getInstance().setToolbarActions(toolbarConfigAsString);
		}
	}

}
