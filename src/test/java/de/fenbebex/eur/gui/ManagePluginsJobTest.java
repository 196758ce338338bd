/*
 * Drives the plugin settings through the real Swing components on the event thread and checks both
 * the edited plugin list and what reaches the main window's menu. The first test registers a
 * ModalAnswer for the settings dialog before it clicks the menu item that opens it, because that
 * modal dialog blocks the click until the answer presses OK; a nested answer handles the source
 * editor in the same way. The second test serves a catalogue and one plugin file from an
 * HttpServer on a free local port, so the remote selection panel reads them over real HTTP. Each
 * check() after a modal step rethrows what failed inside its answer.
 */
package de.fenbebex.eur.gui;

import static de.fenbebex.eur.gui.ModalAnswer.click;
import static de.fenbebex.eur.gui.ModalAnswer.find;
import static de.fenbebex.eur.gui.ModalAnswer.findAll;
import static de.fenbebex.eur.gui.ModalAnswer.onEventThread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.fenbebex.eur.TestData;
import de.fenbebex.eur.calculation.plugins.EurPlugin;
import de.fenbebex.eur.calculation.plugins.PlainHTMLPlugin;
import de.fenbebex.eur.calculation.plugins.XMLPlugin;
import de.fenbebex.eur.calculation.plugins.gui.RemotePluginSelectionPanel;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.gui.actions.ActionDialogPlugins;
import de.fenbebex.eur.gui.actions.ActionProcessPlugin;
import de.fenbebex.guitools.dialogs.StandardDialog;

import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;

import net.nextencia.dj.swingsuite.JComboButton;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * Job 23: Settings ▸ Plugins edits the plugin list (standard plugin, new HTML plugin, convert XML to
 * HTML, move, remove), and OK rebuilds the Calculation menu; the plugin catalogue lists what a server
 * offers and adds the chosen plugin.
 */
public class ManagePluginsJobTest {

	/**
	 * The expected title of the standard plugin the editor adds first; it is also the prefix of
	 * the converted plugin's title.
	 */
	private static final String STANDARD_2023 = "D 2023 - E\u00dcR f\u00fcr einfachen Kontenrahmen (2023)";

	@Test
	public void editedListBecomesTheCalculationMenu () throws Exception {
		DataCenter dc = TestData.newYear (2023);
		// Filled on the event thread and asserted only after onEventThread returns: entries 0 to 2
		// are the editor list after add, new and move, and entry 3 holds the Calculation menu
		// texts.
		List<String> steps = new ArrayList<> ();
		onEventThread (() -> {
			MainWindow window = new MainWindow (new WindowManager (), dc);
			// Registered before the menu click below, because that click does not return until the
			// modal settings dialog has closed; the answer runs from a timer tick once the dialog
			// shows.
			ModalAnswer<StandardDialog> settings = ModalAnswer.next (StandardDialog.class, d -> {
				CalculationPluginEditor editor = find (CalculationPluginEditor.class, d, e -> true);
				@SuppressWarnings ("unchecked")
				JList<EurPlugin> list = find (JList.class, editor, l -> true);
				// the first standard plugin offered
				click (editor, TextPool.getString ("buttonAddNoDots"));
				// The list holds only the standard plugin here, so the new year's list starts
				// empty.
				steps.add (titles (editor.getPluginList ()));
				// New ▸ HTML plugin: title and source in the source editor
				ModalAnswer<JDialog> source = ModalAnswer.next (JDialog.class, s -> {
					find (JTextField.class, s, f -> true).setText ("Notiz");
					find (RSyntaxTextArea.class, s, a -> true).setText ("<html><body><@ NAME @></body></html>");
					click (s, TextPool.getString ("buttonOk"));
				});
				// The press lands 4 pixels inside the right edge, where the combo button opens its
				// popup; menuItem then finds the new entry among the showing windows.
				JComboButton newButton = find (JComboButton.class, editor, b -> true);
				newButton.dispatchEvent (new MouseEvent (newButton, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis (),
						InputEvent.BUTTON1_DOWN_MASK, newButton.getWidth () - 4, 4, 1, false, MouseEvent.BUTTON1));
				menuItem (TextPool.getString ("buttonNewHTMLPlugin")).doClick ();
				// Rethrows a failure from the source-editor answer, or fails if that dialog never
				// showed.
				source.check ();
				steps.add (titles (editor.getPluginList ()));
				// Index 1 holds the standard XML plugin, which is the one converted.
				list.setSelectedIndex (1);
				click (editor, TextPool.getString ("buttonConvertXMLtoHTMLPlugin"));
				// Moving index 2 up gives the expected order Notiz, converted copy, standard
				// plugin, so the converted copy sits just below its source after conversion.
				list.setSelectedIndex (2);
				click (editor, TextPool.getString ("buttonMoveUp"));
				steps.add (titles (editor.getPluginList ()));
				// Index 2 is now the original XML plugin; removing it leaves Notiz and the
				// converted copy.
				list.setSelectedIndex (2);
				click (editor, TextPool.getString ("buttonRemove"));
				// OK writes the list into the DataCenter, and the menu texts read below must match
				// it.
				ModalAnswer.ok (d);
			});
			// Opens the settings through the menu item whose action is ActionDialogPlugins; this
			// call blocks until the answer above presses OK.
			findAll (JMenuItem.class, window.getJMenuBar ()).stream ()
					.filter (i -> i.getAction () instanceof ActionDialogPlugins).findFirst ().get ().doClick ();
			settings.check ();
			// Joins the texts of the ActionProcessPlugin items with the same separator that titles
			// uses, so the menu compares directly with the saved list.
			steps.add (findAll (JMenuItem.class, window.getJMenuBar ()).stream ().filter (i -> i.getAction () instanceof ActionProcessPlugin)
					.map (JMenuItem::getText).collect (Collectors.joining (" | ")));
			window.dispose ();
		});
		dc.dispose ();

		// For example, the standard title, one space, then the converted-from-XML suffix.
		String converted = STANDARD_2023 + " " + TextPool.getString ("pluginTitleConvertedFromXML");
		assertEquals (STANDARD_2023, steps.get (0));
		assertEquals ("Notiz | " + STANDARD_2023, steps.get (1));
		assertEquals ("Notiz | " + converted + " | " + STANDARD_2023, steps.get (2));
		assertEquals ("Notiz | " + converted, titles (dc.getPluginList ()));
		assertEquals (titles (dc.getPluginList ()), steps.get (3));
		// The converted copy is a PlainHTMLPlugin whose generated contents include the same
		// template marker as the hand-written Notiz source.
		assertTrue (dc.getPluginList ().get (1) instanceof PlainHTMLPlugin);
		assertTrue (dc.getPluginList ().get (1).getPluginContents (dc, null).toString ().contains ("<@ NAME @>"));
	}

	@Test
	public void catalogueOnLocalhostIsListedAndItsPluginAdded () throws Exception {
		// The bundled plugin file, served below as the download for the first catalogue item.
		byte[] eup;
		try (InputStream in = XMLPlugin.class.getResourceAsStream ("standardplugins/eur_simpleaccounts_small_2023.eup")) {
			eup = in.readAllBytes ();
		}
		// Port 0 lets the system pick a free port, and base is built from the port actually bound.
		HttpServer server = HttpServer.create (new InetSocketAddress ("localhost", 0), 0);
		String base = "http://localhost:" + server.getAddress ().getPort ();
		// the catalogue format RemotePluginLoader reads
		String catalogue = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><pluginlist>"
				+ "<item title=\"E\u00dcR Kleinunternehmer\" year=\"2023\" url=\"" + base + "/small2023.eup\">"
				+ "<date day=\"2\" month=\"1\" year=\"2024\"/><description>Einnahmen, Ausgaben, Ergebnis</description></item>"
				+ "<item title=\"Alter Bericht\" year=\"2019\" url=\"" + base + "/old.eup\"><date day=\"1\" month=\"1\" year=\"2020\"/></item>"
				+ "<item title=\"Ohne Datum\" year=\"2023\" url=\"" + base + "/undated.eup\"/></pluginlist>";
		// Only the catalogue and the first item's file are served; the other two items are never
		// downloaded.
		serve (server, "/plugins.xml", catalogue.getBytes (StandardCharsets.UTF_8));
		serve (server, "/small2023.eup", eup);
		// Started before the panel is built, because the table rows are read straight after
		// construction.
		server.start ();
		DataCenter dc = TestData.newYear (2023);
		List<String> listed = new ArrayList<> ();
		try {
			onEventThread (() -> {
				// An invisible dialog acts as the owner for the panel and the editor; it is
				// disposed in finally.
				Window parent = new JDialog ();
				try {
					RemotePluginSelectionPanel panel = new RemotePluginSelectionPanel (parent, new URL (base + "/plugins.xml"), dc.getBusinessYear ());
					JTable table = find (JTable.class, panel, t -> true);
					for (int row = 0; row < table.getRowCount (); row++) {
						listed.add (String.valueOf (table.getValueAt (row, 0)));
					}
					// Selecting the first row and saving the panel makes that item what
					// getSelectedPlugins returns.
					table.setRowSelectionInterval (0, 0);
					panel.saveDialogData ();
					// The editor works on the DataCenter's own list, and saveDialogData writes the
					// added plugin back into it.
					CalculationPluginEditor editor = new CalculationPluginEditor (parent, dc, dc.getPluginList ());
					editor.handleNewPlugins (panel.getSelectedPlugins ());
					editor.saveDialogData ();
					editor.dispose ();
				} catch (Exception e) {
					// Wraps checked exceptions so they can leave the Runnable; invokeAndWait then
					// reports them to the test.
					throw new IllegalStateException (e);
				} finally {
					parent.dispose ();
				}
			});
		} finally {
			server.stop (0);
			dc.dispose ();
		}

		// sorted by title, descending; an item without a date is not offered
		assertEquals (2, listed.size ());
		// The dated 2023 item comes first and the dated 2019 item second; the undated item
		// produces no row.
		assertTrue (listed.get (0), listed.get (0).startsWith ("E\u00dcR Kleinunternehmer"));
		assertTrue (listed.get (1), listed.get (1).startsWith ("Alter Bericht"));
		// Exactly one plugin, the downloaded one, because the new year's list starts empty.
		assertEquals (1, dc.getPluginList ().size ());
		assertTrue (dc.getPluginList ().get (0) instanceof XMLPlugin);
		// The title comes from the downloaded file, not from the title attribute of the catalogue
		// item.
		assertEquals ("D 2023 - E\u00dcR f\u00fcr einfachen Kontenrahmen, Kleinunternehmer (2023)", dc.getPluginList ().get (0).getPluginTitle ());
	}

	/**
	 * Each request to path gets status 200 and the whole body, with its length sent in the header.
	 */
	private static void serve (HttpServer server, String path, byte[] body) {
		server.createContext (path, exchange -> {
			exchange.sendResponseHeaders (200, body.length);
			try (OutputStream out = exchange.getResponseBody ()) {
				out.write (body);
			}
		});
	}

	/**
	 * Uses the same separator as the menu texts, so lists and menus can be compared as strings.
	 */
	private static String titles (List<EurPlugin> plugins) {
		return plugins.stream ().map (EurPlugin::getPluginTitle).collect (Collectors.joining (" | "));
	}

	/** The menu item with this text in a menu that is showing, e.g. an open popup menu. */
	private static AbstractButton menuItem (String text) {
		// Searches every window, because a popup can live in its own window; isShowing skips items
		// of menus that are not open.
		for (Window window : Window.getWindows ()) {
			for (JMenuItem item : findAll (JMenuItem.class, window)) {
				if (text.equals (item.getText ()) && item.isShowing ()) {
					return item;
				}
			}
		}
		throw new AssertionError ("no menu item " + text);
	}
}
