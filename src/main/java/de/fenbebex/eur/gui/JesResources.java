/*
 * Reads the resource bundle names from /config.properties on the classpath when the class is first
 * used and exposes them as constants. If loading fails or any of the four keys is missing, it
 * shows a bilingual error dialog and ends the JVM with status 1.
 */
package de.fenbebex.eur.gui;

import de.fenbebex.guitools.dialogs.MultiLanguageOptionPane;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Holds the names of the language resource bundles.
 *
 */
public class JesResources {

	public static final String BUNDLENAME_MNEMONICS;
	public static final String BUNDLENAME_ACCELERATORS;

	public static final String BUNDLE_JESARRAYS;
	public static final String BUNDLE_JESSTRINGS;

	static {
		Properties p = new Properties();

		final URL configPropertiesUrl = JesResources.class.getResource("/config.properties");
		try (InputStream is = configPropertiesUrl.openStream()) {
			p.load(is);
		} catch (IOException e) {
			errorMessage();
			System.exit(1);
		}

		// These lines run even after the catch, because each final field must be assigned on every
		// path. With an empty Properties every value is null, which the check below catches.
		BUNDLENAME_ACCELERATORS = p.getProperty("accelerators");
		BUNDLENAME_MNEMONICS    = p.getProperty("mnemonics");
		BUNDLE_JESARRAYS        = p.getProperty("textarrays");
		BUNDLE_JESSTRINGS       = p.getProperty("textstrings");

		if (BUNDLENAME_ACCELERATORS == null || BUNDLENAME_MNEMONICS == null || BUNDLE_JESARRAYS == null || BUNDLE_JESSTRINGS == null) {
			errorMessage();
			System.exit(1);
		}
	}

	private JesResources() {
	}

	/**
	 * Both maps must share keys, because the language set comes from messages while titles are
	 * looked up by the same keys. A language missing from titles gives a null title from
	 * HashMap.get.
	 */
	private static void errorMessage() {
		Map<String,String> messages = new HashMap<>();
		messages.put("de", "Die Programm-Konfiguration konnte nicht geladen werden. Dadurch ist\n"
				         + "das Programm nicht ablauffähig. Offenbar ist das Programm beschädigt.\n"
				         + "Bitte wenden Sie sich an den Herausgeber.");
		messages.put("gb", "The program configuration could not be loaded. This turns the application\n"
				         + "unusable. It looks like the files have been damaged. Please contact the\n"
				         + "publisher.");


		Map<String,String> titles = new HashMap<>();
		titles.put("de", "Programm beschädigt");
		titles.put("gb", "Program has been damaged");

		MultiLanguageOptionPane.showMessageDialog(
				null,
				"de",
				messages.keySet(),
				messages::get,
				titles::get,
				0);
	}

}
