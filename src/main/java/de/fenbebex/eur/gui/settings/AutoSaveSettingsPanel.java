/*
 * Shows a spinner for the auto-save delay in minutes and two mutually exclusive radio buttons for
 * the auto-save mode. dialogOpens copies both values from the SettingsManager singleton into the
 * components, and saveDialogData writes the components' current state back. Until dialogOpens has
 * run, the spinner shows its constructor default of 5 and neither mode button is selected.
 */
package de.fenbebex.eur.gui.settings;

import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.data.SettingsManager.AutoSaveMode;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.guitools.GuiTools;
import de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel;

import java.awt.FlowLayout;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Settings panel for auto save features. Enables the adjustment of
 * the delay with which an automatic save is performed.
 * 
 */
public class AutoSaveSettingsPanel extends AbstractStandardDialogPanel {

	/** Input for auto save delay. */
	private final JSpinner autoSaveMinutesInput = new JSpinner();

	/**
	 * The two mode choices; the constructor puts them in one ButtonGroup, so at most one of them
	 * is selected at a time.
	 */
	private final JRadioButton autoSaveModeRealSave = new JRadioButton(TextPool.getString("labelSettingsAutoSaveModeRealSave"));
	private final JRadioButton autoSaveModeRecoveryOnly = new JRadioButton(TextPool.getString("labelSettingsAutoSaveModeRecoveryOnly"));

	/**
	 * Creates the panel with all its components. 
	 */
	public AutoSaveSettingsPanel() {
		super();

		// The spinner starts at 5 and steps by 1 between 0 and 90; because the model is built from
		// int arguments, its value is an Integer.
		autoSaveMinutesInput.setModel(new SpinnerNumberModel(5, 0, 90, 1));
		
		// Without the group both buttons could be on, and saveDialogData would then store
		// RECOVERY_ONLY, because that check runs last.
		ButtonGroup autoSaveButtons = new ButtonGroup();
		autoSaveButtons.add(autoSaveModeRealSave);
		autoSaveButtons.add(autoSaveModeRecoveryOnly);
		
		GridBagLayout gbl = new GridBagLayout();		
		JPanel innerPanel = new JPanel(gbl);
		
		// The two labels and the spinner share the first grid row; each radio button gets a row of
		// its own that spans all three cells.
		GuiTools.addComponent(innerPanel, gbl, new JLabel(TextPool.getString("labelSettingsAutoSaveMinutes1")),   0, 0, 1, 1, 0, 1);
		GuiTools.addComponent(innerPanel, gbl, autoSaveMinutesInput,                                    1, 0, 1, 1, 0, 1);
		GuiTools.addComponent(innerPanel, gbl, new JLabel(TextPool.getString("labelSettingsAutoSaveMinutes2")),   2, 0, 1, 1, 0, 1);
		GuiTools.addComponent(innerPanel, gbl, autoSaveModeRealSave,                                                                    0, 1, 3, 1, 0, 1);
		GuiTools.addComponent(innerPanel, gbl, autoSaveModeRecoveryOnly,                                                                    0, 2, 3, 1, 0, 1);
		
		setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleSettingsAutoSave")));
		// A left-aligned FlowLayout keeps the inner grid at its preferred size instead of
		// stretching it across the bordered panel.
		setLayout(new FlowLayout(FlowLayout.LEFT));
		add(innerPanel);
	}

	/** {@inheritDoc} */
	@Override
	public void dialogOpens() {
		autoSaveMinutesInput.getModel().setValue(SettingsManager.getInstance().getAutoSaveDelay());
		// Both buttons are set on every call, but in a ButtonGroup a setSelected(false) cannot
		// clear a selected button, so if the stored mode matches neither constant the earlier
		// selection stays.
		autoSaveModeRealSave.setSelected(SettingsManager.getInstance().getAutoSaveMode() == AutoSaveMode.REAL_SAVE);
		autoSaveModeRecoveryOnly.setSelected(SettingsManager.getInstance().getAutoSaveMode() == AutoSaveMode.RECOVERY_ONLY);
	}
	
	/** {@inheritDoc} */
	@Override
	public void saveDialogData() {
		// The cast matches the Integer values held by the SpinnerNumberModel built in the
		// constructor.
		SettingsManager.getInstance().setAutoSaveDelay((Integer) autoSaveMinutesInput.getModel().getValue());
		
		// The two checks are independent; when neither button is selected, the stored mode is left
		// unchanged.
		if (autoSaveModeRealSave.isSelected()) {
			SettingsManager.getInstance().setAutoSaveMode(AutoSaveMode.REAL_SAVE);
		}
		if (autoSaveModeRecoveryOnly.isSelected()) {
			SettingsManager.getInstance().setAutoSaveMode(AutoSaveMode.RECOVERY_ONLY);
		}
	}

	/** {@inheritDoc} */
	@Override
	public String getTitle() {
		return TextPool.getString("titleSettingsAutoSave");
	}
}
