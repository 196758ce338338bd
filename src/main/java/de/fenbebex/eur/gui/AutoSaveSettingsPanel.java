/*
 * Edits the auto-save interval in minutes and chooses one of two auto-save modes, real save or
 * recovery only. dialogOpens copies both values from the SettingsManager singleton into the
 * controls, and saveDialogData writes them back.
 */
package de.fenbebex.eur.gui;

import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.guitools.AbstractStandardDialogPanel;
import de.fenbebex.guitools.GuiTools;

import java.awt.FlowLayout;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class AutoSaveSettingsPanel extends AbstractStandardDialogPanel {
	private JSpinner autoSaveMinutesInput;
	private JRadioButton autoSaveModeRealSave;
	private JRadioButton autoSaveModeRecoveryOnly;
	
	public AutoSaveSettingsPanel() {
		autoSaveMinutesInput=new JSpinner();
		// Starts at 5 minutes and is limited to 0 through 90 in steps of 1. The int arguments make
		// the model hold Integer values, which saveDialogData casts back.
		autoSaveMinutesInput.setModel(new SpinnerNumberModel(5,0,90,1));
		autoSaveModeRealSave=new JRadioButton(TextPool.getString("labelSettingsAutoSaveModeRealSave"));
		autoSaveModeRecoveryOnly=new JRadioButton(TextPool.getString("labelSettingsAutoSaveModeRecoveryOnly"));
		// The group keeps at most one mode selected at a time.
		ButtonGroup autoSaveButtons = new ButtonGroup();
		autoSaveButtons.add(autoSaveModeRealSave);
		autoSaveButtons.add(autoSaveModeRecoveryOnly);
		GridBagLayout gbl = new GridBagLayout();
		JPanel innerPanel=new JPanel(gbl);
		GuiTools.addComponent(innerPanel, gbl, new JLabel(TextPool.getString("labelSettingsAutoSaveMinutes1")), 0, 0, 1, 1, 0.0, 1.0);
		GuiTools.addComponent(innerPanel, gbl, autoSaveMinutesInput, 1, 0 , 1, 1, 0.0, 1.0);
		GuiTools.addComponent(innerPanel, gbl, new JLabel(TextPool.getString("labelSettingsAutoSaveMinutes2")), 2, 0, 1, 1, 0.0, 1.0);
		GuiTools.addComponent(innerPanel, gbl, autoSaveModeRealSave, 0, 1, 3, 1, 0.0, 1.0);
		GuiTools.addComponent(innerPanel, gbl, autoSaveModeRecoveryOnly, 0, 2, 3, 1, 0.0, 1.0);
		
		setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleSettingsAutoSave")));
		setLayout(new FlowLayout(FlowLayout.LEFT));
		add(innerPanel);
		
	}
	
	public void dialogOpens() {
		autoSaveMinutesInput.getModel().setValue(SettingsManager.getInstance().getAutoSaveDelay());
		// Only the call that passes true has an effect, because a ButtonGroup ignores
		// setSelected(false) on its buttons. If the stored mode matches neither constant, the
		// earlier selection stays.
		autoSaveModeRealSave.setSelected(SettingsManager.getInstance().getAutoSaveMode()==SettingsManager.AutoSaveMode.REAL_SAVE);
		autoSaveModeRecoveryOnly.setSelected(SettingsManager.getInstance().getAutoSaveMode()==SettingsManager.AutoSaveMode.RECOVERY_ONLY);
	}
	
	public void saveDialogData() {
		// The model keeps this value within 0 to 90, so the stored delay stays in that range.
		SettingsManager.getInstance().setAutoSaveDelay(((Integer)autoSaveMinutesInput.getModel().getValue()));
		// If neither button is selected, the stored mode is left unchanged.
		if (autoSaveModeRealSave.isSelected())
			SettingsManager.getInstance().setAutoSaveMode(SettingsManager.AutoSaveMode.REAL_SAVE);
		if (autoSaveModeRecoveryOnly.isSelected())
			SettingsManager.getInstance().setAutoSaveMode(SettingsManager.AutoSaveMode.RECOVERY_ONLY);
	}
	
	public String getTitle() {
		return TextPool.getString("titleSettingsAutoSave");
	}
}
