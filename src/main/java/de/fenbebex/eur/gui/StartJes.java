/*
 * Starts the program by loading the settings, registering this program's version and version URL,
 * and passing the command-line arguments on. It then opens the main window and logs any exception
 * thrown while building or showing it.
 */
package de.fenbebex.eur.gui;

import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.tools.CommandLineArguments;
import de.fenbebex.tools.LoggingManager;
import de.fenbebex.tools.VersionManager;

import java.io.IOException;

public class StartJes {

	public static void main(String[] args) throws IOException {

		SettingsManager.getInstance().readSettings();

		VersionManager.setThisProgramVersion(1,0,21);
		VersionManager.setVersionUrl("http://updates.example/app-version.xml");

		CommandLineArguments.getInstance().init(args);

		try {
			MainWindow mw = new MainWindow();
			mw.setVisible(true);
		} catch (Exception e) {
			LoggingManager.logException(StartJes.class, e);
		}
	}
}
