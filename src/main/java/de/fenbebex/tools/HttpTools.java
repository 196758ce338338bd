/*
 * Opens a URLConnection's input stream and follows HTTP redirects itself, opening one new
 * connection per hop up to a fixed limit, while non-HTTP connections are read directly. The status
 * of each hop decides between two paths. Either the body is read, or the next connection is built
 * from the Location header, resolved against the URL that answered, with the first connection's
 * connect and read timeouts.
 */
package de.fenbebex.tools;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class HttpTools {

    private static final int MAX_REDIRECTS = 5;

    private HttpTools () {
        super ();
    }

    /**
     * Opens the stream of the connection and follows HTTP redirects by hand, also from http to
     * https (which HttpURLConnection does not do by itself).
     */
    public static InputStream openConnectionCheckRedirects (URLConnection connection) throws IOException {
        URLConnection current = connection;
        for (int redirects = 0; ; redirects++) {
            if (!(current instanceof HttpURLConnection)) {
                return current.getInputStream ();
            }
            HttpURLConnection http = (HttpURLConnection) current;
            http.setInstanceFollowRedirects (false);
            int status = http.getResponseCode ();
            // Any status outside 300–399, and 304 Not Modified, ends the loop here, while 301, 302
            // or 307 go on to the next hop.
            if (status < 300 || status > 399 || status == HttpURLConnection.HTTP_NOT_MODIFIED) {
                return http.getInputStream ();
            }
            String location = http.getHeaderField ("Location");
            http.disconnect ();
            if (location == null) {
                throw new IOException ("Redirect without location from " + http.getURL ());
            }
            // Five redirects are followed; a sixth 3xx response, seen while redirects is 5,
            // throws.
            if (redirects >= MAX_REDIRECTS) {
                throw new IOException ("Too many redirects from " + connection.getURL ());
            }
            // A relative location such as /next resolves against the URL that sent the redirect.
            URL target = new URL (http.getURL (), location);
            String protocol = target.getProtocol ();
            if (!"http".equals (protocol) && !"https".equals (protocol)) {
                throw new IOException ("Redirect to unsupported protocol: " + target);
            }
            current = target.openConnection ();
            current.setConnectTimeout (connection.getConnectTimeout ());
            current.setReadTimeout (connection.getReadTimeout ());
        }
    }

}
