/*
 * Serves a report through HtmlView with an HttpServerJetty in place, then queries the server over
 * HTTP. The checks cover the index page, the report page found from it, the CSV that page links,
 * the icon, and two paths that must give 404. The browser settings are replaced by a command that
 * ignores the URL, and they are restored in finally along with a plain HttpServerFileAccess. After
 * that restore the server must report itself unavailable. A second test fills a FileRecordMap of
 * capacity 64 with 65 files and expects the oldest entry gone and its file deleted.
 */
package de.fenbebex.eur.output.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.kernels.KernelCalcAccountSums;
import de.fenbebex.eur.kernels.ReportTestYear;
import de.fenbebex.eur.output.HtmlView;
import de.fenbebex.eur.output.file.HttpServerFileAccess;
import de.fenbebex.htmltools.HtmlContext;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job 39: a report shown through HtmlView with the HTTP-server setting is served on localhost: / lists
 * the recent reports, a report and its CSV are served by name, /favicon.ico is the program icon,
 * anything else is 404; the server keeps the last 64 files.
 */
public class ReportServerJobTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder ();

	@Test (timeout = 60000)
	public void servesRecentReportsTheirCsvAndNothingElse () throws Exception {
		// The user's browser settings are saved first so finally can put them back.
		SettingsManager settings = SettingsManager.getInstance ();
		boolean desktopBrowser = settings.doUseDesktopBrowser ();
		String browser = settings.getBrowserPath ();
		DataCenter dc = ReportTestYear.create ();
		HttpServerJetty server = new HttpServerJetty ();
		try {
			// the browser setting "a command": one that does nothing with the URL
			settings.setUseDesktopBrowser (false);
			// On Unix-like systems, "true" is a command that exits at once, so showing the report
			// opens nothing.
			settings.setBrowserPath ("true");
			HtmlView.setHttpServer (server);
			HtmlContext report = (HtmlContext) new KernelCalcAccountSums (dc, ReportTestYear.year (dc), "2024", true, true, false)
					.executeWork ().get (KernelCalcAccountSums.RESULT_HTML_DATA);
			HtmlView.showHTML (report);
			// Showing the report through the server brings it up.
			assertTrue (server.isAvailable ());

			File second = folder.newFile ("second.html");
			Files.writeString (second.toPath (), "<html><body>2</body></html>");
			String secondUrl = server.getUrlFor (second, "Zweiter Bericht");
			String base = secondUrl.substring (0, secondUrl.lastIndexOf ('/'));
			assertTrue (base.startsWith ("http://localhost:"));

			Response index = get (base + "/");
			assertEquals (200, index.status);
			assertTrue (index.body.contains ("Zweiter Bericht"));
			// The index links reports by absolute paths beginning with /eur.
			Matcher reportLink = Pattern.compile ("href=\"(/eur[^\"]+\\.html)\"").matcher (index.body);
			assertTrue (reportLink.find ());

			Response page = get (base + reportLink.group (1));
			assertEquals (200, page.status);
			assertTrue (page.type.startsWith ("text/html"));
			// CSV links are bare file names without a slash, so they are resolved against the root
			// with "/" added.
			Matcher csvLink = Pattern.compile ("href=\"([^\"/]+\\.csv)\"").matcher (page.body);
			assertTrue (csvLink.find ());
			Response csv = get (base + "/" + csvLink.group (1));
			assertEquals (200, csv.status);
			assertTrue (csv.type.startsWith ("text/csv"));
			// A header line plus one line per account (500, 111, 115).
			assertEquals (4, csv.body.trim ().split ("\r?\n").length);

			Response icon = get (base + "/favicon.ico");
			assertEquals (200, icon.status);
			// /favicon.ico is served as a PNG image.
			assertEquals ("image/png", icon.type);
			// A name of the right shape that the server never handed out gives 404, as does a path
			// below a served file.
			assertEquals (404, get (base + "/eur0.html").status);
			assertEquals (404, get (base + "/second.html/x").status);
		} finally {
			HtmlView.setHttpServer (new HttpServerFileAccess ());
			settings.setUseDesktopBrowser (desktopBrowser);
			settings.setBrowserPath (browser);
			dc.dispose ();
		}
		// Replacing the server in finally must have stopped this one.
		assertFalse (server.isAvailable ());
	}

	@Test
	public void keepsTheLast64Files () throws Exception {
		// Each put adds a file. The 65th put exceeds the capacity, so the first entry is dropped
		// and its file deleted, while the second remains.
		FileRecordMap map = new FileRecordMap (64);
		File[] files = new File[65];
		for (int i = 0; i < files.length; i++) {
			files[i] = folder.newFile ("eur" + i + ".html");
			map.put ("/" + files[i].getName (), new FileRecord (files[i].getPath (), null, FileRecord.FileType.TOPLEVEL));
		}
		assertEquals (64, map.size ());
		assertFalse (files[0].exists ());
		assertTrue (files[1].exists ());
		assertTrue (map.containsKey ("/eur64.html"));
	}

	/**
	 * Status, content type and body of one HTTP reply.
	 */
	private static final class Response {
		int status;
		String type;
		String body;
	}

	private static Response get (String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL (url).openConnection ();
		Response response = new Response ();
		response.status = connection.getResponseCode ();
		// A missing content type becomes the string "null" and not a null reference.
		response.type = String.valueOf (connection.getContentType ());
		// Replies of 400 and above carry their body on the error stream, which may be null; in
		// that case the body is left empty.
		try (InputStream in = response.status < 400 ? connection.getInputStream () : connection.getErrorStream ()) {
			response.body = in == null ? "" : new String (in.readAllBytes (), StandardCharsets.UTF_8);
		}
		connection.disconnect ();
		return response;
	}
}
