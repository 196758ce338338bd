/*
 * Serves reports without a server. Each URL is the file URI of the file's canonical path and the
 * title is ignored. Lifecycle and linked-file methods do nothing, and isAvailable returns true.
 */
package de.fenbebex.eur.output.file;

import de.fenbebex.eur.output.HttpServer;

import java.io.File;
import java.io.IOException;

public class HttpServerFileAccess implements HttpServer {
	@Override
	public String getUrlFor(File file, String title) throws IOException {
		// The canonical path is converted to a percent-escaped file URI here.
		return file.getCanonicalFile().toPath().toUri().toString();
	}

	@Override
	public void addLinkedFile(File file) throws IOException {

	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public void startServer() {

	}

	@Override
	public void shutdown() {

	}
}
