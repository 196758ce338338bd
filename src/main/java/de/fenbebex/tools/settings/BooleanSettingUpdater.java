/*
 * Binds a toggle button to a boolean setting: the button state is set once from the setting, and
 * each action event writes the button state back through putValue, optionally inverted. Changes
 * made to the setting elsewhere do not update the button.
 */
package de.fenbebex.tools.settings;

import javax.swing.JToggleButton;

public class BooleanSettingUpdater {

	private AbstractSettingsManager settingsManager;
	private String settingName;
	private boolean negate;

	private BooleanSettingUpdater() {
	}
	
	public static void attachSetting(AbstractSettingsManager manager, String settingName, JToggleButton togglebutton) {
		// Uses false as the default and no inversion.
		attachSetting(manager, settingName, togglebutton, false, false);
	}
	
	public static void attachSetting(AbstractSettingsManager manager, String settingName, JToggleButton togglebutton, boolean defaultValue) {
		attachSetting(manager, settingName, togglebutton, defaultValue, false);
	}
	
	public static void attachSetting(AbstractSettingsManager manager, String settingName, 
			JToggleButton togglebutton, boolean defaultValue, boolean negate) {
		BooleanSettingUpdater updater = new BooleanSettingUpdater();
		updater.settingsManager = manager;
		updater.settingName = settingName;
		updater.negate = negate;
		boolean currentvalue = manager.getBooleanValue(settingName, defaultValue);
		// With negate, a setting of true shows the button deselected, and the reverse.
		if (negate)
			currentvalue = !currentvalue;
		// Initialen Wert setzen
		togglebutton.setSelected(currentvalue);
		// Aenderungen registrieren
		togglebutton.addActionListener((e) -> {
			updater.updateSetting(togglebutton.isSelected());
		});
	}

	private void updateSetting(boolean value) {
		// Inverts back so the stored value keeps the setting's meaning, not the button's.
		if (negate)
			value = !value;
		settingsManager.putValue(settingName, value);
	}
}
