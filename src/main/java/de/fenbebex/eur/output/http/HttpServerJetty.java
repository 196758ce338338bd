/*
 * Serves report files from a Jetty server bound to localhost, on a port read back after start.
 * Reports and linked files are registered in a bounded FileRecordMap keyed by "/" plus the file
 * name. The request handler reads the same map, so every access is synchronized on it. startServer
 * must have run before getUrlFor yields a usable port. A failed start tears the server down, so
 * the next call builds it anew.
 */
package de.fenbebex.eur.output.http;

import de.fenbebex.eur.output.HttpServer;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.IOException;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;

public class HttpServerJetty implements HttpServer {

	/**
	 * At most 64 files are kept; registering a 65th evicts the oldest record.
	 */
	private static final int MAP_SIZE = 64;

	private Server server;
	private final FileRecordMap fileMap = new FileRecordMap(MAP_SIZE);
	private ServerConnector connector;
	private int port;

	public HttpServerJetty() {
	}

	private void initializeServer() {
		if (server == null) {
			server = new Server();
			// No port is set on the connector; the actual port is read back through getLocalPort
			// after start.
			connector = new ServerConnector(server);
			connector.setHost("localhost");
			server.addConnector(connector);
			server.setHandler(new JettyFileHandler(fileMap));
		}
	}

	@Override
	public String getUrlFor(File file, String title) throws IOException {
		String pathname = file.getCanonicalPath();
		// Keys use only the file name, so two files with the same name in different folders share
		// one entry, and the later replaces the earlier.
		String filename = "/" + file.getName();
		// The server's threads read the map while reports are added, so every access holds its lock.
		synchronized (fileMap) {
			fileMap.put(filename, new FileRecord(pathname, title, FileRecord.FileType.TOPLEVEL));
		}
		return String.format("http://localhost:%d%s", port, filename);
	}

	@Override
	public void addLinkedFile(File file) throws IOException {
		String pathname = file.getCanonicalPath();
		String filename = "/" + file.getName();
		synchronized (fileMap) {
			// Linked files carry no title and are served but not listed on the index page.
			fileMap.put(filename, new FileRecord(pathname, null, FileRecord.FileType.LINKED));
		}
	}

	@Override
	public boolean isAvailable() {
		// A running server counts as available only once a positive port has been read.
		return server != null && server.isRunning() && port > 0;
	}

	@SuppressFBWarnings("DE_MIGHT_IGNORE")
	@Override
	public void startServer() {
		initializeServer();
		try {
			// The server is started only if it is not running, so repeated calls just refresh the
			// port.
			if(!server.isRunning()) {
				server.start();
			}
			port = connector.getLocalPort();
		} catch (Exception e) {
			try {
				server.stop();
			} catch (Exception e1) {
				// just ignore
			}
			server.destroy();
			server = null;
		}
	}

	@SuppressFBWarnings("DE_MIGHT_IGNORE")
	@Override
	public void shutdown() {
		if (server != null) {
			try {
				server.stop();
			} catch (Exception e) {
				// just ignore it
			}
			server.destroy();
			server = null;
		}
	}
}
