package de.fenbebex.guitools;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

/**
 * Opens a URL in the system browser: through {@link Desktop#browse(URI)} where the platform supports
 * it, otherwise through the usual commands of the operating system.
 */
public class BareBonesBrowserLaunch {
	/** Commands tried in this order on Unix-like systems. */
	private static final String[] UNIX_BROWSERS = { "xdg-open", "gio", "gnome-open", "kde-open", "sensible-browser",
			"x-www-browser", "firefox", "chromium", "google-chrome", "epiphany", "konqueror", "opera" };

	private BareBonesBrowserLaunch () {
	}

	/**
	 * Opens the URL, for example "http://localhost:8080/report" or "file:///home/user/report.html".
	 *
	 * @throws IOException if no way to start a browser was found or the start failed
	 */
	public static void openURL (String url) throws IOException {
		// The system browser is tried first. Any failure there, including a malformed URL, falls
		// through to the operating system commands below instead of being thrown.
		if (Desktop.isDesktopSupported () && Desktop.getDesktop ().isSupported (Desktop.Action.BROWSE)) {
			try {
				Desktop.getDesktop ().browse (new URI (url));
				return;
			} catch (URISyntaxException | IOException | UnsupportedOperationException e) {
				// fall back to the commands of the operating system
			}
		}
		// Lower-cased with Locale.ROOT so the prefix checks do not depend on the default locale. A
		// missing property gives "" and ends up in the Unix branch.
		String os = System.getProperty ("os.name", "").toLowerCase (Locale.ROOT);
		if (os.startsWith ("mac")) {
			new ProcessBuilder ("open", url).start ();
		} else if (os.startsWith ("windows")) {
			new ProcessBuilder ("rundll32", "url.dll,FileProtocolHandler", url).start ();
		} else {
			// The first command found on PATH wins. It is started without waiting, so an error
			// inside the started program is not reported here.
			for (String browser : UNIX_BROWSERS) {
				if (isOnPath (browser)) {
					// gio needs the "open" subcommand before the URL.
					if (browser.equals ("gio")) {
						new ProcessBuilder (browser, "open", url).start ();
					} else {
						new ProcessBuilder (browser, url).start ();
					}
					return;
				}
			}
			throw new IOException ("No web browser found to open " + url);
		}
	}

	/**
	 * True if some PATH entry holds an executable file of that name. With no PATH set, nothing is
	 * found.
	 */
	private static boolean isOnPath (String command) {
		String path = System.getenv ("PATH");
		if (path == null) {
			return false;
		}
		for (String dir : path.split (File.pathSeparator)) {
			if (new File (dir, command).canExecute ()) {
				return true;
			}
		}
		return false;
	}
}
