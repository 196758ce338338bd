/*
 * Offers two grouped radio buttons that choose whether the preset date is today or the most
 * recently used date, mapped to DatePresetMode.TODAY and DatePresetMode.MAX_USED. dialogOpens
 * selects the button for the stored mode, and saveDialogData stores the mode of the selected
 * button.
 */
package de.fenbebex.eur.gui.settings;

import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.data.SettingsManager.DatePresetMode;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

/**
 * Settings panel that allows to choose a mode to define the preset date.
 * 
 */
public class DatePresetSettingsPanel extends AbstractStandardDialogPanel {

	private final JRadioButton presetToday = new JRadioButton(TextPool.getString("labelDatePresetToday"));
	private final JRadioButton presetMaxUsedDate = new JRadioButton(TextPool.getString("labelDatePresetMaxUsedDate"));
	
	/**
	 * Creates the panel with its components.
	 */
	public DatePresetSettingsPanel() {
		super();
		
		setLayout(new GridLayout(2, 1));
		add(presetToday);
		add(presetMaxUsedDate);
		// getTitle supplies the border text, so the border and the dialog title share one text
		// key.
		setBorder(BorderFactory.createTitledBorder(getTitle()));
		
		ButtonGroup group = new ButtonGroup();
		group.add(presetToday);
		group.add(presetMaxUsedDate);
	}
	
	/** {@inheritDoc} */
	@Override
	public void dialogOpens() {
		DatePresetMode mode = SettingsManager.getInstance().getDatePresetMode();
		
		// In a ButtonGroup a false call cannot deselect a button, so a mode matching neither
		// constant leaves the previous selection in place.
		presetToday.setSelected(mode == DatePresetMode.TODAY);
		presetMaxUsedDate.setSelected(mode == DatePresetMode.MAX_USED);
	}

	/** {@inheritDoc} */
	@Override
	public void saveDialogData() {
		// When neither button is selected, the stored mode is left unchanged.
		if (presetToday.isSelected()) {
			SettingsManager.getInstance().setDatePresetMode(DatePresetMode.TODAY);
		}
		if (presetMaxUsedDate.isSelected()) {
			SettingsManager.getInstance().setDatePresetMode(DatePresetMode.MAX_USED);
		}
	}

	/** {@inheritDoc} */
	@Override
	public String getTitle() {
		return TextPool.getString("titleSettingsDatePreset");
	}
}
