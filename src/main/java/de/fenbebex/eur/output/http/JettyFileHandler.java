/*
 * Answers each request to the local server from the shared file map. The root path returns a
 * generated index of top-level reports, and /favicon.ico returns a bundled PNG. Any other path is
 * looked up as a map key and streamed from disk. Every request is marked handled; the status
 * starts as 404 and becomes 200 only when content is sent. The content type comes from the file
 * extension and is set for .html and .csv only.
 */
package de.fenbebex.eur.output.http;

import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.htmltools.HtmlContainer;
import de.fenbebex.htmltools.HtmlContext;
import de.fenbebex.htmltools.HtmlLink;
import de.fenbebex.htmltools.HtmlList;
import de.fenbebex.htmltools.HtmlSimpleElement;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.AbstractHandler;

class JettyFileHandler extends AbstractHandler {

	private static final String MIME_IMAGE_PNG = "image/png";

	private static final String MIME_TEXT_CSV = "text/csv; charset=utf-8";

	private static final String MIME_TEXT_HTML = "text/html; charset=utf-8";

	private static final String INDEX_PAGE_PATH = "/";

	private static final String FAVICON_PATH = "/favicon.ico";

	private static final String FAVICON_RESOURCE_PATH = "/icons/size128/jes.png";

	/**
	 * Shared with HttpServerJetty, which adds records; every read here holds the map's lock.
	 */
	private final FileRecordMap fileMap;

	JettyFileHandler(FileRecordMap fileMap) {
		this.fileMap = fileMap;
	}

	@Override
	public void handle(
			String target,
			Request baseRequest,
			HttpServletRequest request,
			HttpServletResponse response
	) throws IOException, ServletException {
		// stays "not found" unless a sender below succeeds
		response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		String requestedPath = request.getPathInfo();
		// The path info is the request path, e.g. "/eur123.html", which is the same string the
		// server used as the map key.
		switch (requestedPath) {

			case INDEX_PAGE_PATH:
				sendIndexPage(response);
				break;

			case FAVICON_PATH:
				sendFavicon(response);
				break;

			default:
				sendOtherFile(response, requestedPath);
				break;
		}
		// Marking the request handled stops Jetty from passing it on to other handlers, even for
		// unknown paths.
		baseRequest.setHandled(true);
	}

	private void sendOtherFile(HttpServletResponse response, String requestedPath)
			throws IOException {
		FileRecord fileRecord;
		synchronized (fileMap) {
			// Lookup is an exact, case-sensitive string match on the key.
			fileRecord = fileMap.get(requestedPath);
		}
		if (fileRecord != null) {
			sendFile(response, fileRecord);
		} else {
			// An unknown key gets a localized text body while the status stays 404.
			sendErrorMessage(response);
		}
	}

	private void sendErrorMessage(HttpServletResponse response) throws IOException {
		response.getWriter().print(TextPool.getString("htmlTextHttp404"));
	}

	private void sendFile(HttpServletResponse response, FileRecord fileRecord) throws IOException {
		Path path = Paths.get(fileRecord.pathname);
		// A record whose file no longer exists on disk sends nothing, leaving an empty 404
		// response.
		if (path == null || !Files.exists(path)) {
			return;
		}
		Path fileName = path.getFileName();
		if (fileName != null) {
			// Files with any other extension are sent without a content type being set.
			String type = getTypeFor(fileName.toString());
			if (type != null) {
				response.setContentType(type);
			}
		}
		// The status is set before copying, because writing the body may commit the response
		// headers.
		response.setStatus(HttpServletResponse.SC_OK);
		Files.copy(path, response.getOutputStream());
	}

	private void sendFavicon(HttpServletResponse response) throws IOException {
		byte[] buf = new byte[8 * 1024];
		int length;
		// The icon is read from the classpath resource and copied in 8 KiB chunks.
		try (InputStream iconResource = getClass().getResourceAsStream(FAVICON_RESOURCE_PATH)) {
			while ((length = iconResource.read(buf)) > 0) {
				response.getOutputStream().write(buf, 0, length);
			}
		}
		response.setContentType(MIME_IMAGE_PNG);
		response.setStatus(HttpServletResponse.SC_OK);
	}

	private void sendIndexPage(HttpServletResponse response) throws IOException {
		StringBuffer html = getFileList();
		response.getWriter().print(html);
		response.setContentType(MIME_TEXT_HTML);
		response.setStatus(HttpServletResponse.SC_OK);
	}

	/**
	 * The suffix match is case-sensitive, so ".HTML" gets no type.
	 */
	private String getTypeFor(String filename) {
		if (filename.endsWith(".html")) {
			return MIME_TEXT_HTML;
		} else if (filename.endsWith(".csv")) {
			return MIME_TEXT_CSV;
		}
		return null;
	}

	private StringBuffer getFileList() {
		String linkText;
		// Timestamps are rendered in the medium localized style of the default locale.
		DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM);
		HtmlContext html = new HtmlContext();
		String title = TextPool.getString("titleRecentReports");
		html.setTitle(title);
		html.addElement(new HtmlSimpleElement(
				"h1",
				null,
				null,
				null,
				title
		));
		HtmlList list = new HtmlList(HtmlList.ListType.UNORDERED);
		// Iteration follows insertion order, so the oldest report is listed first; linked files
		// are left out. It runs on a copy taken under the map's lock, because reports can be added
		// meanwhile.
		List<Map.Entry<String, FileRecord>> entries;
		synchronized (fileMap) {
			entries = new ArrayList<>(fileMap.entrySet());
		}
		// Each link's href is the map key, so clicking it comes back through sendOtherFile.
		for (Map.Entry<String, FileRecord> entry : entries) {
			FileRecord fileRecord = entry.getValue();
			if (fileRecord.fileType == FileRecord.FileType.TOPLEVEL) {
				HtmlLink linkElement = new HtmlLink(entry.getKey());
				// An empty or missing title falls back to the path key, e.g. "/eur123.html".
				if (fileRecord.title != null && !fileRecord.title.isEmpty()) {
					linkText = fileRecord.title;
				} else {
					linkText = entry.getKey();
				}
				linkElement.addHtmlElement(
						new HtmlSimpleElement(
								"span",
								null,
								null,
								null,
								linkText
						)
				);
				// The non-breaking space separates the date from the link text, e.g. "
				// (12.03.2024, 14:03:27)" in a German locale.
				String dateText = "&nbsp;("
						+ dateTimeFormatter.format(fileRecord.timestamp)
						+ ")";
				HtmlSimpleElement dateElement =
						new HtmlSimpleElement(
								"span",
								null,
								null,
								null,
								dateText
						);
				list.addItem(
						new HtmlContainer(
								linkElement,
								dateElement
						)
				);
			}
		}
		html.addElement(list);
		return html.toStringBuffer();
	}
}
