/*
 * Contract for making a written report reachable by URL, with an optional server lifecycle.
 */
package de.fenbebex.eur.output;

import java.io.File;
import java.io.IOException;

public interface HttpServer {
	String getUrlFor(File file, String title) throws IOException;
	void addLinkedFile(File file) throws IOException;
	boolean isAvailable();
	void startServer();
	void shutdown();
}
