package de.fenbebex.eur.gui.start;

import de.fenbebex.eur.data.DirectoryManager;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.output.HtmlView;
import de.fenbebex.eur.output.HttpServerFactory;
import de.fenbebex.guitools.AntiAliasingType;
import de.fenbebex.tools.ClassUtils;
import de.fenbebex.tools.CommandLineArguments;
import de.fenbebex.tools.LoggingManager;
import de.fenbebex.tools.VersionManager;

import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDateTime;
import java.util.Properties;

import javax.swing.SwingUtilities;

public class Jes {

	/**
	 * Main method; will be called to run the Java application.
	 * @param args Command line arguments
	 * @throws IOException In case standard error cannot be redirected or the version file cannot be read
	 */
	public static void main(String[] args) throws IOException {
		// set up argument processor
		CommandLineArguments.getInstance().init(args);
		
		// Set before any AWT window exists, since the quit strategy property is read when the
		// toolkit starts.
		Startup.setupCmdQOnMacOS();
		
		// Log line format: date and time in brackets, level padded to 7 characters, then the
		// message.
		System.setProperty("java.util.logging.SimpleFormatter.format",
				  "[%1$tF %1$tT] [%4$-7s] %5$s %n");
		
		final SettingsManager settingsManager = SettingsManager.getInstance();
		// Settings must be read before any of the following steps query them.
		settingsManager.readSettings();
		
		// set font rendering characteristics
		AntiAliasingType aaType = settingsManager.getAntiAliasingType();
		// Applied before the Look and Feel is set up, so the UI is built with the stored font
		// rendering.
		aaType.apply();

		Startup.setupUIManager();
		Startup.setUIOptions(settingsManager);
		
		// redirect Std.Error to logfile
		if (ClassUtils.isLoadedFromJAR(Jes.class)) {
			// Only when running from a JAR; runs started from an IDE keep errors on the console.
			LoggingManager.redirectStandardError(DirectoryManager.ERRORS_FILE_NAME);
		}
		
		if (settingsManager.askForAutomaticUpdateCheck()) {
			Startup.askForAutomaticUpdateCheck();
		}
		Startup.showJavaUpdateMessage();

		// A missing version resource yields the placeholder 00.00.00; a file without a version key
		// yields null.
		String sConfigFile = "de/fenbebex/eur/gui/start/version.txt";
		
		final InputStream in = Jes.class.getClassLoader().getResourceAsStream(sConfigFile);
		final String version;
		if (in == null) {
			version = "00.00.00";
		} else {
			final Properties properties = new Properties();
			properties.load(in);
			version = properties.getProperty("version");
		}
		
		// Must precede the update URL and the version log line, which use this value.
		VersionManager.setThisProgramVersion(version);
		VersionManager.setVersionUrl("http://updates.example/version.xml");
		
		if( settingsManager.doLookForUpdates() ) {
			VersionManager.checkForUpdate(false);
		}
		
		// print version info to std.error
		System.err.println("--- " + LocalDateTime.now() + " - Jes Version " + version + " - Java " + System.getProperty("java.version"));
		
		// start HTTP server
		HtmlView.setHttpServer(HttpServerFactory.createHttpServer(settingsManager.getHtmlAccessType()));
		
		// Startup:
		SwingUtilities.invokeLater(new JesRunnable());
	}

}
