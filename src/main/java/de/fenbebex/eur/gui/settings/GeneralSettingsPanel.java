/*
 * Dialog panel for three general settings: creating backup files, looking for updates, and how
 * many recent file names to keep, plus a button that starts the update check with the parent
 * frame. The two checkboxes are bound by key to a CancelableSettingsManager wrapped around
 * SettingsManager and are written only through that wrapper's flush in saveDialogData. The spinner
 * value is written to SettingsManager directly. dialogOpens loads all three values from
 * SettingsManager and then clears the wrapper.
 */
package de.fenbebex.eur.gui.settings;

import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.gui.actions.ActionCheckForUpdates;
import de.fenbebex.guitools.GuiTools;
import de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel;
import de.fenbebex.tools.settings.BooleanSettingUpdater;
import de.fenbebex.tools.settings.CancelableSettingsManager;

import java.awt.FlowLayout;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Panel for changing the general settings.
 *
 */
public class GeneralSettingsPanel extends AbstractStandardDialogPanel {

	private final JFrame parent;

	private final JCheckBox createBackupFilesInput = new JCheckBox(TextPool.getString("labelSettingsCreateBackupFiles"));
	private final JCheckBox lookForUpdatesInput = new JCheckBox(TextPool.getString("labelSettingsLookForUpdates"));
	private final JSpinner numLastFilesInput = new JSpinner();

	/**
	 * One wrapper per panel, reused on every opening of the dialog; the checkbox settings go
	 * through it.
	 */
	private final CancelableSettingsManager localSettingsmanager;

	/**
	 * Constructor.
	 *
	 * @param parent
	 *            The parent frame which is necessary as the parent component for starting the update checker.
	 */
	public GeneralSettingsPanel(JFrame parent) {
		super();
		this.parent = parent;
		// Must exist before attachSettingsUpdaters runs, since that binds the checkboxes to it.
		localSettingsmanager = new CancelableSettingsManager(SettingsManager.getInstance());
		createComponentTree();
		attachSettingsUpdaters();
	}

	private void createComponentTree() {
		// Range 1 to 32 in steps of 1, starting at 1; the model holds Integer values, which the
		// cast in saveDialogData relies on.
		numLastFilesInput.setModel(new SpinnerNumberModel(1, 1, 32, 1));
		setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleSettingsGeneral")));

		// The check boxes for backup and updates and the button for checking for updates
		GridBagLayout gbl1 = new GridBagLayout();
		JPanel innerPanel1 = new JPanel(gbl1);
		GuiTools.addComponent(innerPanel1, gbl1, createBackupFilesInput, 0, 0, 2, 1, 1.0, 0.0);
		GuiTools.addComponent(innerPanel1, gbl1, lookForUpdatesInput, 0, 1, 1, 1, 0.5, 0.0);
		GuiTools.addComponent(innerPanel1, gbl1, new JButton(new ActionCheckForUpdates(parent)), 1, 1, 1, 1, 0.5, 0.0);

		// The input of the 'number of last file names' option
		GridBagLayout gbl2 = new GridBagLayout();
		JPanel innerPanel2 = new JPanel(gbl2);
		GuiTools.addComponent(innerPanel2, gbl2, new JLabel(TextPool.getString("labelSettingsNumLastFiles")), 0, 0, 1,
				1, 0.0, 1.0);
		GuiTools.addComponent(innerPanel2, gbl2, numLastFilesInput, 1, 0, 1, 1, 1.0, 0.0);

		GridBagLayout gbl = new GridBagLayout();
		JPanel innerPanel = new JPanel(gbl);
		GuiTools.addComponent(innerPanel, gbl, innerPanel1, 0, 0, 1, 1, 0.0, 1.0);
		// Row 1 stays empty; GridBagLayout gives an empty row no height, so the two inner panels
		// sit directly on top of each other.
		GuiTools.addComponent(innerPanel, gbl, innerPanel2, 0, 2, 1, 1, 0.0, 1.0);
		// FlowLayout.LEFT keeps the inner panel at its preferred size at the left edge instead of
		// stretching it across the dialog.
		setLayout(new FlowLayout(FlowLayout.LEFT));
		add(innerPanel);
	}

	private void attachSettingsUpdaters() {
		BooleanSettingUpdater.attachSetting(localSettingsmanager, "de.fenbebex.eur.createbackup", createBackupFilesInput);
		BooleanSettingUpdater.attachSetting(localSettingsmanager, "de.fenbebex.eur.updates.lookforupdates",
				lookForUpdatesInput);
	}

	@Override
	public void dialogOpens() {
		SettingsManager sm = SettingsManager.getInstance();
		numLastFilesInput.getModel().setValue(sm.getMaxLastFilenames());
		createBackupFilesInput.setSelected(sm.doCreateBackup());
		lookForUpdatesInput.setSelected(sm.doLookForUpdates());
		// Called after the checkboxes have been set from SettingsManager, so the wrapper starts
		// each opening without leftover values.
		localSettingsmanager.clearSettings();
	}

	@Override
	public void saveDialogData() {
		SettingsManager sm = SettingsManager.getInstance();
		// The cast to Integer works because the SpinnerNumberModel was built from int arguments.
		sm.setMaxLastFilenames((Integer)numLastFilesInput.getModel().getValue());
		localSettingsmanager.flushToTargetManager();
	}

	@Override
	public String getTitle() {
		return TextPool.getString("titleSettingsGeneral");
	}
}
