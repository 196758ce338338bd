package de.fenbebex.tools.settings;

/**
 * Told after the effective value of one setting changed.
 */
public interface SettingsListener {

	/**
	 * Methode, die aufgerufen wird, wenn ein Wert der Einstellungen veraendert wurde.
	 * @param settingName der Name der geaenderten Einstellung.
	 */
	void settingsChanged(String settingName);
	
}
