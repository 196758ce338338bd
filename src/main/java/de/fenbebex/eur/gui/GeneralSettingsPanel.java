/*
 * Builds the "general" page of a settings dialog: backup and update-check toggles, a button that
 * runs an update check at once, a spinner for how many recent file names to keep, and a date
 * format chooser. The constructor only lays out controls. dialogOpens copies the current values
 * from the SettingsManager singleton into them, and saveDialogData writes them back. So
 * dialogOpens must run before saveDialogData, or saving stores the controls' initial states:
 * unchecked boxes and a spinner value of 1.
 */
package de.fenbebex.eur.gui;

import de.fenbebex.datetools.gui.DateFormatComboBox;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.gui.actions.ActionCheckForUpdates;
import de.fenbebex.guitools.AbstractStandardDialogPanel;
import de.fenbebex.guitools.GuiTools;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class GeneralSettingsPanel extends AbstractStandardDialogPanel {
	private Frame parent;
	private JCheckBox createBackupFilesInput = new JCheckBox(TextPool.getString("labelSettingsCreateBackupFiles"));
	private JCheckBox lookForUpdatesInput = new JCheckBox(TextPool.getString("labelSettingsLookForUpdates"));
	private JSpinner numLastFilesInput = new JSpinner();
	private DateFormatComboBox dateFormatInput = new DateFormatComboBox();
	
	public GeneralSettingsPanel(Frame parent) {
		this.parent = parent;
		
		// The model holds Integer values from 1 to 32 in steps of 1, starting at 1.
		numLastFilesInput.setModel(new SpinnerNumberModel(1, 1, 32, 1));
		setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleSettingsGeneral")));
		
		GridBagLayout gbl1 = new GridBagLayout();
		JPanel innerPanel1 = new JPanel(gbl1);
		GuiTools.addComponent(innerPanel1, gbl1, createBackupFilesInput, 0, 0, 2, 1, 1.0, 0.0);
		GuiTools.addComponent(innerPanel1, gbl1, lookForUpdatesInput, 0, 1, 1, 1, 0.5, 0.0);
		// This button runs its action with the parent frame as soon as it is pressed, apart from
		// the dialog's save step.
		GuiTools.addComponent(innerPanel1, gbl1, new JButton(new ActionCheckForUpdates(this.parent)), 1, 1, 1, 1, 0.5, 0.0);
		GridBagLayout gbl2 = new GridBagLayout();
		JPanel innerPanel2 = new JPanel(gbl2);
		GuiTools.addComponent(innerPanel2, gbl2, new JLabel(TextPool.getString("labelSettingsNumLastFiles")), 0, 0, 1, 1, 0.0, 1.0);
		GuiTools.addComponent(innerPanel2, gbl2, numLastFilesInput, 1, 0, 1, 1, 0.0, 1.0);
		GuiTools.addComponent(innerPanel2, gbl2, new JLabel(TextPool.getString("labelSettingsDateFormat")), 0, 1, 1, 1, 0.0, 1.0);
		// The date format chooser spans two grid columns starting at column 1.
		GuiTools.addComponent(innerPanel2, gbl2, dateFormatInput, 1, 1, 2, 1, 0.0, 1.0);
		GridBagLayout gbl = new GridBagLayout();
		JPanel innerPanel = new JPanel(gbl);
		GuiTools.addComponent(innerPanel, gbl, innerPanel1, 0, 0, 1, 1, 0.0, 1.0);
		// Row 1 is left empty. An empty GridBagLayout row takes no height, so this block sits
		// straight below the first one.
		GuiTools.addComponent(innerPanel, gbl, innerPanel2, 0, 2, 1, 1, 0.0, 1.0);
		// Left-aligned FlowLayout keeps the inner panel at its preferred size and pins it to the
		// left instead of stretching it.
		setLayout(new FlowLayout(FlowLayout.LEFT));
		add(innerPanel);
	}
	
	@Override
	public void dialogOpens() {
		createBackupFilesInput.setSelected(SettingsManager.getInstance().doCreateBackup());
		lookForUpdatesInput.setSelected(SettingsManager.getInstance().doLookForUpdates());
		numLastFilesInput.getModel().setValue(SettingsManager.getInstance().getMaxLastFilenames());
		dateFormatInput.setSelectedDateFormat(SettingsManager.getInstance().getDateFormat());
	}

	@Override
	public void saveDialogData() {
		SettingsManager.getInstance().setCreateBackup(createBackupFilesInput.isSelected());
		SettingsManager.getInstance().setLookForUpdates(lookForUpdatesInput.isSelected());
		// The cast works while the model holds Integer values, as the constructor's int-based
		// model and an Integer loaded on opening both ensure.
		SettingsManager.getInstance().setMaxLastFilenames((Integer) numLastFilesInput.getModel().getValue());
		SettingsManager.getInstance().setDateFormat(dateFormatInput.getSelectedDateFormat());
	}

	@Override
	public String getTitle() {
		return TextPool.getString("titleSettingsGeneral");
	}
}
