package de.fenbebex.eur.gui;

import static de.fenbebex.eur.gui.ModalAnswer.findAll;
import static de.fenbebex.eur.gui.ModalAnswer.onEventThread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.fenbebex.eur.TestData;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.gui.toolbar.ToolbarConfiguration;
import de.fenbebex.eur.gui.toolbar.ToolbarElement;
import de.fenbebex.guitools.components.EnhancedJToolBar;
import de.fenbebex.guitools.components.EnhancedJToolBar.IconSize;

import com.formdev.flatlaf.FlatLightLaf;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;

import org.junit.Test;

/**
 * Job 35: Settings ▸ Look &amp; Feel switches every window to the chosen look; View ▸ Toolbar icons
 * sets the toolbar small or off, and Edit toolbar changes its buttons. Closing a window keeps the
 * look and the toolbar size in the settings.
 */
public class LookAndToolbarJobTest {

	/** The "don't save" choice of the question on closing with unsaved data. */
	private static final int DONT_SAVE = 1;

	/**
	 * The timeout ends the test if a modal dialog is left open and blocks the event thread.
	 */
	@Test (timeout = 60000)
	public void theChosenLookAndToolbarAreShownAndKept () throws Exception {
		SettingsManager settings = SettingsManager.getInstance ();
		// The look, the settings and the toolbar are saved here and put back in finally. The look
		// applies to the whole program.
		LookAndFeel lookAndFeel = UIManager.getLookAndFeel ();
		String storedLookAndFeel = settings.getLookAndFeel ();
		IconSize iconSize = settings.getToolbarIconSize ();
		String toolbarActions = settings.getToolbarActions ();
		DataCenter first = TestData.newYear (2024);
		DataCenter second = TestData.newYear (2024);
		// Arrays let the event-thread lambdas hand values back to the test thread.
		MainWindow[] other = new MainWindow[1];
		int[] buttons = new int[1];
		try {
			onEventThread (() -> {
				WindowManager windowManager = new WindowManager ();
				MainWindow window = new MainWindow (windowManager, first);
				other[0] = new MainWindow (windowManager, second);
				item (window, "Flat Light Look & Feel").doClick ();
				assertEquals (FlatLightLaf.class, UIManager.getLookAndFeel ().getClass ());
				// The second window switches too. Its menu bar now has a UI class from the FlatLaf
				// package.
				assertTrue (other[0].getJMenuBar ().getUI ().getClass ().getName ().startsWith ("com.formdev.flatlaf."));

				item (window, TextPool.getString ("menuToolbarSmallIcons")).doClick ();
				assertEquals (IconSize.SMALL, toolbar (window).getIconSize ());
				item (window, TextPool.getString ("menuToolbarOff")).doClick ();
				assertNull (toolbar (window));
				try (DialogAnswerer answerer = new DialogAnswerer (DONT_SAVE, null)) {
					// Closing the window stores the current look and toolbar size in the settings.
					assertTrue (window.closeMainWindow ());
				}
				assertEquals (FlatLightLaf.class.getName (), settings.getLookAndFeel ());
				// With the toolbar off, the stored size is null.
				assertNull (settings.getToolbarIconSize ());

				// Edit toolbar: the first selected button is taken out
				buttons[0] = toolbar (other[0]).getComponentCount ();
				try (DialogDriver driver = new DialogDriver ()) {
					driver.on (DialogDriver.titled (TextPool.getString ("titleSettingsToolbar")), dialog -> {
						// The second list in the dialog is selected, and "←" takes its first entry
						// out before OK.
						findAll (JList.class, dialog).get (1).setSelectedIndex (0);
						DialogDriver.press (dialog, "←");
						DialogDriver.press (dialog, null);
					});
					item (other[0], TextPool.getString ("menuSettingsToolbar")).doClick ();
				} catch (Exception e) {
					throw new IllegalStateException (e);
				}
			});
			// The expectation is the toolbar actions stored before the test, minus the first one.
			List<ToolbarElement> expected = new ArrayList<> (ToolbarConfiguration.fromString (toolbarActions));
			expected.remove (0);
			assertEquals (expected, ToolbarConfiguration.fromString (settings.getToolbarActions ()));
			// the toolbar is built anew after the settings changed
			onEventThread (() -> assertEquals (buttons[0] - 1, toolbar (other[0]).getComponentCount ()));
		} finally {
			onEventThread (() -> {
				if (other[0] != null) {
					other[0].dispose ();
				}
			});
			UIManager.setLookAndFeel (lookAndFeel);
			settings.setLookAndFeel (storedLookAndFeel);
			settings.setToolbarIconSize (iconSize);
			settings.setToolbarActions (toolbarActions);
			// Closing the window wrote the changed settings, so the old values are written back as
			// well.
			settings.writeSettings ();
			for (DataCenter dataCenter : List.of (first, second)) {
				dataCenter.closeFileContext ();
				dataCenter.dispose ();
			}
		}
	}

	/** The menu item of the window's menu bar, at any depth, with the given text. */
	private static JMenuItem item (MainWindow window, String text) {
		// findAll also searches inside submenus, so items at any depth are found.
		return findAll (JMenuItem.class, window.getJMenuBar ()).stream ().filter (i -> text.equals (i.getText ())).findFirst ()
				.orElseThrow (() -> new AssertionError ("no menu item " + text));
	}

	/** The toolbar of the window, or null when it is off. */
	private static EnhancedJToolBar toolbar (MainWindow window) {
		List<EnhancedJToolBar> toolbars = findAll (EnhancedJToolBar.class, window.getContentPane ());
		return toolbars.isEmpty () ? null : toolbars.get (0);
	}
}
