package de.fenbebex.eur.update;

import de.fenbebex.eur.data.DataCenter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.logging.Logger;

/**
 * Thread to check the latest available version of the program from the home page.
 */
public class CheckForUpdates extends Thread {
	
	/** The URL where the version information is stored. */
	public static final String url = "http://updates.example/version.txt";
	
	/**
	 * Runs on its own thread, so a slow or unreachable server never blocks the caller; any failure
	 * only leaves the latest version unset.
	 */
	public void run() {
		
		Logger logger     = Logger.getLogger("de.fenbebex.eur.update");
		String version = null;
		InputStream fin = null;
		
		try {
			URL urlVersion = new URL(url);
			fin = urlVersion.openStream();
	        BufferedReader br = new BufferedReader(new InputStreamReader(fin));
	        // Only the first line of the response is taken as the version string; it is null when
	        // the response is empty.
	        version = br.readLine();
		} catch(Exception ex) {
			logger.finer("Could not retrieve information about latest program version.");
		} finally {
			if(fin != null) {
				try { fin.close(); } catch(IOException ignored) { }
			}
		}
		logger.fine("Latest program version is " + version);
		
		// The stored latest version is left untouched when the request failed or returned nothing.
		if(version != null) {
			DataCenter.setLatestVersion(version);
		}
		
	}

}
