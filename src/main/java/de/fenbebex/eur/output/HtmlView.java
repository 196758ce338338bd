/*
 * Writes an HTML report to a temporary UTF-8 file and opens it in a browser. The file is reached
 * either through the HttpServer held in a static field or as a file URL. showHTML first tries the
 * desktop browser when settings allow it, then the configured browser executable. A failed desktop
 * launch turns that setting off, so later reports go straight to the executable. setHttpServer
 * shuts down the previous server before replacing it, and addLinkedFile registers extra files with
 * whichever server is current.
 */
package de.fenbebex.eur.output;

import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.output.file.HttpServerFileAccess;
import de.fenbebex.guitools.BareBonesBrowserLaunch;
import de.fenbebex.htmltools.HtmlContext;
import de.fenbebex.htmltools.HtmlTools;
import de.fenbebex.tools.LoggingManager;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.apache.commons.io.output.FileWriterWithEncoding;

public class HtmlView {

	private static final Logger log = Logger.getLogger(HtmlView.class.getName());

	/**
	 * Starts as file-URL access, whose isAvailable returns true, until setHttpServer swaps in
	 * another implementation.
	 */
	private static HttpServer httpServer = new HttpServerFileAccess();

	private HtmlView() {
	}

	public static void setHttpServer(HttpServer httpServer) {
		if (HtmlView.httpServer != null) {
			HtmlView.httpServer.shutdown();
		}
		HtmlView.httpServer = httpServer;
	}

	@SuppressFBWarnings("DE_MIGHT_IGNORE")
	public static void addLinkedFile(File file) {
		// An IOException from the server is swallowed, so a file that cannot be registered is
		// simply not served and the caller is not told.
		try {
			httpServer.addLinkedFile(file);
		} catch (IOException e) {
			// just ignore it
		}
	}

	public static void showHTML(HtmlContext htmlContext) {
		showHTML(htmlContext.toStringBuffer());
	}

	public static void showHTML(StringBuffer html) {
		boolean loggerIsLoggingFiner = log.isLoggable(Level.FINER);
		File file;
		String filename;
		String title;
		try {
			file = File.createTempFile("eur", ".html");
			// The temp file is removed at the latest when the JVM exits, so an opened report stays
			// readable for the session.
			file.deleteOnExit();
			filename = file.getCanonicalPath();
		} catch (IOException e) {
			LoggingManager.logException(ReportUtils.class, e);
			return;
		}
		HtmlTools.useEntities(html);
		// The title is read after useEntities has run, so it matches the text written to the file.
		// It is empty when the page has no title element.
		title = ReportUtils.getHtmlTitle(html);
		try (FileWriterWithEncoding writer = new FileWriterWithEncoding(file, StandardCharsets.UTF_8)) {
			writer.write(html.toString());
			writer.flush();
		} catch (IOException e) {
			JOptionPane.showMessageDialog(
					null,
					TextPool.getString("msgTempFileProblem"),
					TextPool.getString("titleErrorMessage"),
					JOptionPane.ERROR_MESSAGE
			);
			return;
		}
		// The server is started on demand. If the start fails, isAvailable stays false and both
		// launch branches below use a file URL instead.
		if (!httpServer.isAvailable()) {
			httpServer.startServer();
		}
		if (loggerIsLoggingFiner) {
			log.finer("About to start browser on file " + filename);
		}
		// Any exception from building the URL or launching clears the desktop-browser setting and
		// falls through to the configured executable.
		if (SettingsManager.getInstance().doUseDesktopBrowser()) {
			log.finer("Trying desktop browser...");
			try {
				String url;
				if (httpServer.isAvailable()) {
					log.finer("Trying through http server " + httpServer.getClass().getName());
					url = httpServer.getUrlFor(file, title);
					BareBonesBrowserLaunch.openURL(url);
				} else {
					log.finer("Trying through file URL");
					BareBonesBrowserLaunch.openURL(new HttpServerFileAccess().getUrlFor(file, title));
				}
				log.finer("Dektop browser call succeeded!");
				return;
			} catch (Exception e) {
				log.finer("Desktop browser call failed!");
				SettingsManager.getInstance().setUseDesktopBrowser(false);
			}
		}
		if (loggerIsLoggingFiner) {
			log.finer("Trying other browser (" + SettingsManager.getInstance().getBrowserPath() + ")");
		}
		try {
			String url;
			if (httpServer.isAvailable()) {
				log.finer("Trying through http server" + httpServer.getClass().getName());
				url = httpServer.getUrlFor(file, title);
				// Passing an array keeps the browser path and the URL as separate arguments, so
				// spaces in the browser path do not split it.
				Runtime.getRuntime().exec(new String[] { SettingsManager.getInstance().getBrowserPath(), url });
			} else {
				log.finer("Trying through file URL");
				// The file URL is percent-escaped, so it stays valid as a single argument.
				Runtime.getRuntime().exec(new String[] { SettingsManager.getInstance().getBrowserPath(), new HttpServerFileAccess().getUrlFor(file, title) });
			}
			log.finer("Other browser call succeeded!");
			return;
		} catch (Exception e) {
			e.printStackTrace();
			log.finer("Other browser call failed!");
			JOptionPane.showMessageDialog(
					null,
					TextPool.getString("msgBrowserError"),
					TextPool.getString("titleErrorMessage"),
					JOptionPane.ERROR_MESSAGE
			);
		}
	}

}
