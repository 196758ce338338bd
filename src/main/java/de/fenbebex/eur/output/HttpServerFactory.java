/*
 * Maps the configured access type to an HttpServer. HTTP_SERVER gets the Jetty-backed server;
 * FILE_ACCESS and the default branch get file-URL access.
 */
package de.fenbebex.eur.output;

import de.fenbebex.eur.output.file.HttpServerFileAccess;
import de.fenbebex.eur.output.http.HttpServerJetty;

public class HttpServerFactory {

	private HttpServerFactory() {

	}

	public static HttpServer createHttpServer(HtmlAccessType outputType) {
		switch (outputType) {
			case HTTP_SERVER:
				return new HttpServerJetty();
			case FILE_ACCESS:
			default:
				return new HttpServerFileAccess();
		}
	}

}
