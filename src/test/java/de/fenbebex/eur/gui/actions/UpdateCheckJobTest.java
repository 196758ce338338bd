package de.fenbebex.eur.gui.actions;

import static org.junit.Assert.assertEquals;

import de.fenbebex.eur.gui.DialogAnswerer;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.gui.start.Jes;
import de.fenbebex.tools.Version;
import de.fenbebex.tools.VersionManager;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Job 36: "Check for updates" reads the version file from the update server (here one on
 * localhost) and reports a newer version, or that this one is current.
 */
public class UpdateCheckJobTest {

	@Test (timeout = 60000)
	public void theCheckReportsANewerVersionAndTheSameVersion () throws Exception {
		Version current = programVersion ();
		// Newer by one minor step, revision 0; for example 2.5.3 gives 2.6.0.
		Version newer = new Version (current.getMajor (), current.getMinor () + 1, 0);
		AtomicReference<Version> served = new AtomicReference<> (newer);
		// Port 0 lets the system choose a free port, bound to loopback only. The served version
		// can be switched between the two checks.
		HttpServer server = HttpServer.create (new InetSocketAddress (InetAddress.getLoopbackAddress (), 0), 0);
		server.createContext ("/version.xml", exchange -> {
			Version v = served.get ();
			byte[] body = String.format ("<product><version major=\"%d\" minor=\"%d\" revision=\"%d\"/></product>",
					v.getMajor (), v.getMinor (), v.getRevision ()).getBytes (StandardCharsets.UTF_8);
			// The length is known, so it is sent as a fixed Content-Length.
			exchange.sendResponseHeaders (200, body.length);
			try (OutputStream out = exchange.getResponseBody ()) {
				out.write (body);
			}
		});
		server.start ();
		VersionManager.setVersionUrl ("http://127.0.0.1:" + server.getAddress ().getPort () + "/version.xml");
		try {
			assertEquals (String.format (TextPool.getString ("msgUpdateFound"), newer), messageOfCheck ());
			// Serving the program's own version must give the no-update message.
			served.set (current);
			assertEquals (TextPool.getString ("msgNoUpdateFound"), messageOfCheck ());
		} finally {
			// no newer version is left behind for the windows of later tests
			served.set (current);
			VersionManager.checkForUpdate (true);
			server.stop (0);
		}
	}

	/** The message that the Check for updates button shows. */
	private static String messageOfCheck () throws Exception {
		List<String> messages = new ArrayList<> ();
		SwingUtilities.invokeAndWait (() -> {
			try (DialogAnswerer answerer = new DialogAnswerer (JOptionPane.OK_OPTION, null)) {
				new ActionCheckForUpdates (null).actionPerformed (null);
				messages.addAll (answerer.getMessages ());
			}
		});
		// Each check must show exactly one message.
		assertEquals (1, messages.size ());
		return messages.get (0);
	}

	/** The version of the program, set from its version file as the start does. */
	static Version programVersion () throws Exception {
		// The version is loaded only once, from version.txt through the class loader of the start
		// class.
		if (VersionManager.getThisProgramVersion () == null) {
			try (InputStream in = Jes.class.getClassLoader ().getResourceAsStream ("de/fenbebex/eur/gui/start/version.txt")) {
				Properties properties = new Properties ();
				properties.load (in);
				VersionManager.setThisProgramVersion (properties.getProperty ("version"));
			}
		}
		return VersionManager.getThisProgramVersion ();
	}
}
