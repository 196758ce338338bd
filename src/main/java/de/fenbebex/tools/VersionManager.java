package de.fenbebex.tools;

import de.fenbebex.xmltools.AutoclosingXMLStreamReader;
import de.fenbebex.xmltools.XmlObjectBuilder;
import de.fenbebex.xmltools.XmlTools;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Verwaltet Informationen über Programm-Versionen
 */
public final class VersionManager {

	public static final String VERSION_MANAGER_PRODUCT = "product";
	public static final String VERSION_MANAGER_PRODUCT_NAME = "name";
	public static final String VERSION_MANAGER_PRODUCT_DESCRIPTION = "description";
	private static final long TIMEOUT_MILLISECONDS = 30000L;
	// Version-Manager ist nicht instanzierbar
	private VersionManager() {}

	/**
	 * Von VersionManager verwaltete Versionsnummer des laufenden Programms
	 */
	private static String thisProgramVersionString = null;
	private static Version thisProgramVersion = null;
	
	/**
	 * Falls back to 0 while no program version has been set; the major, minor and revision getters
	 * all do this.
	 */
	public static int getThisProgramVersionMajor() {
		return thisProgramVersion != null ? thisProgramVersion.getMajor() : 0;
	}
	
	public static int getThisProgramVersionMinor() {
		return thisProgramVersion != null ? thisProgramVersion.getMinor() : 0;
	}
	
	public static int getThisProgramVersionRevision() {
		return thisProgramVersion != null ? thisProgramVersion.getRevision() : 0;
	}

	/**
	 * Von VersionManager verwaltete Versionsnummer des aktuellsten Programms
	 */
	private static String serverProgramVersionString = null;
	private static Version serverProgramVersion = null;
	
	/**
	 * Gibt den Versionsstring der aktuellsten Version zurück. Wurde diese noch
	 * nicht abgerufen, wird thisProgramVersionString zurückgegeben.
	 */
	public static synchronized String getServerProgramVersionString() {
		// A non-null server string means the server version is known; until then the caller gets
		// this program's own version string instead.
		if (hasRetrievedLatestProgramVersion()) {
			return serverProgramVersionString;
		} else {
			return thisProgramVersionString;
		}
	}
	
	public static Version getServerProgramVersion() {
		return serverProgramVersion;
	}	
	
	/**
	 * Unlike the getters for this program, these throw NullPointerException until a server version
	 * has been set or fetched.
	 */
	public static int getServerProgramVersionMajor() {
		return serverProgramVersion.getMajor();
	}
	
	public static int getServerProgramVersionMinor() {
		return serverProgramVersion.getMinor();
	}
	
	public static int getServerProgramVersionRevision() {
		return serverProgramVersion.getRevision();
	}
	
	public static String getThisProgramVersionString() {
		return thisProgramVersionString;
	}
	
	public static Version getThisProgramVersion() {
		return thisProgramVersion;
	}

	/**
	 * Setzt die Versionsnummer für dieses Programm
	 * @param major
	 * @param minor
	 * @param revision
	 */
	public synchronized static void setThisProgramVersion(int major, int minor, int revision) {
		// Negative parts are ignored silently and leave any earlier value untouched.
		if (major < 0 || minor < 0 || revision < 0) {
			return;
		}
		// The first valid call wins; later calls never replace the version once it is set.
		if (thisProgramVersion == null) {
			final Logger localLogger = Logger.getLogger(VersionManager.class.getName());
			if (localLogger.isLoggable(Level.FINE)) {
				localLogger.fine("Program is version "+major+"."+minor+"."+revision);
			}
			thisProgramVersion = new Version(major,minor,revision);
			thisProgramVersionString = thisProgramVersion.toString();
		}
	}

	public static synchronized void setThisProgramVersion(String version) {
		// A part that is missing or not a number counts as 0, so "abc" gives 0.0.0.
		String[] versionstringparts = version.split("\\.");
		int major = 0;
		int minor = 0;
		int revision = 0;
		if (versionstringparts.length>=1) try {
			major = Integer.parseInt(versionstringparts[0]);
		} catch (NumberFormatException x) {
			// nothing to do.
		}
		if (versionstringparts.length>=2) try {
			minor = Integer.parseInt(versionstringparts[1]);
		} catch (NumberFormatException x) {
			// nothing to do.
		}
		// Only the leading digits of the third part count, so "1.2.3-beta" gives revision 3. With
		// no leading digit, parsing "" fails and the revision stays 0.
		if (versionstringparts.length>=3) {
			String part3 = versionstringparts[2];
			int i = 0;
			while (i < part3.length() && Character.isDigit(part3.charAt(i))) { i += 1; }
			try {
				revision = Integer.parseInt(part3.substring(0, i));
			} catch (NumberFormatException x) {}
		}
		setThisProgramVersion(major, minor, revision);
	}
	
	/**
	 * Setzt die Versionsnummer des Programm möglicher (neurere) Versionen auf der
	 * Server-Seite.
	 * @param major
	 * @param minor
	 * @param revision
	 */
	public static void setServerProgramVersion(int major, int minor, int revision) {
		if (major < 0 || minor < 0 || revision < 0) {
			return;
		}
		// Checking and setting under the class lock makes sure only the first caller fixes the
		// server version.
		synchronized (VersionManager.class) {
			if (serverProgramVersion == null) {
				setServerProgramInformation(new Version(major, minor, revision));
			}
		}
	}

	/**
	 * Setzt die Versionsnummer des Programm möglicher (neurere) Versionen auf der
	 * Server-Seite.
	 * @param version
	 */
	public static void setServerProgramVersion(Version version) {
		synchronized (VersionManager.class) {
			if (serverProgramVersion == null) {
				setServerProgramInformation(version);
			}
		}
	}

	/**
	 * This writes without the null check, so a finished update check overwrites any version set
	 * earlier by hand.
	 */
	private static void setServerProgramInformation(Version version) {
		synchronized(VersionManager.class) {
			serverProgramVersion = version;
			serverProgramVersionString = serverProgramVersion.toString();
		}
	}
	
	/**
	 * URL, unter der die Informationen über die aktuellste Programm-Version
	 * abgerufen werden kann. Die Informationen über die Version werden
	 * in einem XML der dort von dieser Klasse erwarteten Form erwartet.
	 */
	private static String versionUrl = null;
	
	/**
	 * Legt URL für den Versionsabruf fest.
	 * @param url
	 */
	public static void setVersionUrl( String url ) {
		VersionManager.versionUrl = url;
	}

	/**
	 * Get server version, either automatically determined or manually set.
	 * @return the server version string, or null if none is known yet
	 */
	public synchronized static String getServerVersion() {
		return VersionManager.serverProgramVersionString;
	}

	/**
	 * Nimmt vollständige Informationen zur aktuellsten verfügbaren Version
	 * des Programms vom Server ab.
	 */
    static class UpdateCheck extends Thread {

        /**
         * Volatile, so checkForUpdate sees the flag written by this thread even after join has
         * timed out.
         */
        private volatile boolean updateCheckSuccessful;
        
        public void run() {
            Logger logger = Logger.getLogger("de.fenbebex.tools.VersionManager.UpdateCheck");
            Version version = null;
            URL url;
			try {
				// With no URL set, new URL(null) also ends in MalformedURLException and the check
				// returns quietly.
				url = new URL(versionUrl);
			} catch (MalformedURLException e1) {
				logger.finer("Could not retrieve information about latest program version: Malformed URI!");
				return;
			}
            XMLStreamReader xmlreader = XmlTools.getXMLStreamReaderFromResource(url,true);
            if (xmlreader == null) {
				logger.finer("Could not retrieve information about latest program version: IO Error!");
				return;
			}
            XmlObjectBuilder<Version[]> parser = new XmlObjectBuilder<>();
    		parser.putProcessor("version",
    				(r,vv)->{vv[0]=Version.readFromXML(r);});
    		try (AutoclosingXMLStreamReader reader = new AutoclosingXMLStreamReader(xmlreader)) {
    				// The lambda cannot assign a local variable, so the parsed version goes
    				// through a one-element array.
    				Version[] vv = new Version[1];
    				parser.processReader(reader,vv,"product");
    				parser.dispose();
					version = vv[0];
    		} catch (XMLStreamException e) {
				logger.finer("Could not retrieve information about latest program version: XML Error!");
				return;
			}
            // If the XML holds no "version" element, nothing is stored and the check counts as
            // unsuccessful.
            if (version != null) {
            	setServerProgramInformation(version);
            	updateCheckSuccessful = true;
            	if (logger.isLoggable(Level.FINE)) {
            		logger.fine(new StringBuilder("Latest program version is ").append(VersionManager.getServerVersion()).toString());
            	}
            }
        }
        
        public boolean isUpdateCheckSuccessful() {
        	return updateCheckSuccessful;
        }
    }
    
	/**
	 * Setzt einen Hintergrund-Thread ab, der Informationen über die aktuellste Version
	 * abruft. Das Ergebnis des Threads wird dann automatisch in serverProgramVersion
	 * abgelegt. Angefordert wird ein XML von der mit setVersionUrl festgelegten URL.
	 * @param wait soll gewartet werden, bis der Update-Check beendet ist?
	 * @return true, if the update check ended successfully
	 */
	public static boolean checkForUpdate(boolean wait) {
		UpdateCheck updateCheck = new UpdateCheck();
		updateCheck.start();
		// After the timeout or an interrupt, the thread keeps running; the result is false unless
		// the thread has already succeeded.
		if (wait) {
			try {
				// warte bis zu einer halben Minute für den Abschluss des Update-Checks
				updateCheck.join(TIMEOUT_MILLISECONDS);
			} catch (InterruptedException e) {}
			return updateCheck.isUpdateCheckSuccessful();
		}
		else return true;
	}

	/**
	 * Ist die aktuellste Version des Programms bereits abgerufen worden?
	 * @return true, wenn die aktuellste Programm-Version bereits vollständig vorliegt.
	 */
	public static boolean hasRetrievedLatestProgramVersion() {
		synchronized (VersionManager.class) {
			return serverProgramVersionString != null;
		}
	}
	
	/**
	 * @return true, if a newer program version is available
	 */
	public static boolean isUpdateAvailable() {
		synchronized (VersionManager.class) {
			// Compares major, then minor, then revision. For example, 1.3.0 is newer than 1.2.9.
			if (serverProgramVersion == null || thisProgramVersion == null) return false;
			if (serverProgramVersion.getMajor() > thisProgramVersion.getMajor()) {
				return true;
			} else if (serverProgramVersion.getMajor() == thisProgramVersion.getMajor()) {
				if (serverProgramVersion.getMinor() > thisProgramVersion.getMinor()) {
					return true;
				} else if (serverProgramVersion.getMinor() == thisProgramVersion.getMinor()) {
					return serverProgramVersion.getRevision() > thisProgramVersion.getRevision();
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
	}
}
