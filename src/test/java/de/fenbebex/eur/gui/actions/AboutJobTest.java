/*
 * Opens Help ▸ About and Help ▸ Libraries from the main menu and checks the text each dialog
 * shows. Each handler copies the editor pane text into a shared list and closes the dialog, so
 * index 0 holds the About text and index 1 the library page, in click order. The expected version
 * comes from UpdateCheckJobTest.programVersion.
 */
package de.fenbebex.eur.gui.actions;

import static org.junit.Assert.assertTrue;

import de.fenbebex.eur.TestData;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.gui.DialogAnswerer;
import de.fenbebex.eur.gui.DialogDriver;
import de.fenbebex.eur.gui.MainWindow;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.gui.WindowManager;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;

import org.junit.Test;

/**
 * Job 37: Help ▸ About shows the program version, Help ▸ Libraries the page of libraries used.
 */
public class AboutJobTest {

	@Test
	public void aboutShowsTheVersionAndLibrariesTheLibraryPage () throws Exception {
		String version = UpdateCheckJobTest.programVersion ().toString ();
		DataCenter dataCenter = TestData.newYear (2024);
		List<String> texts = new ArrayList<> ();
		SwingUtilities.invokeAndWait (() -> {
			MainWindow window = new MainWindow (new WindowManager (), dataCenter);
			try (DialogDriver driver = new DialogDriver ()) {
				// The handler must be registered before each click, because doClick blocks until
				// the modal dialog is closed. The finally below disposes the window even when a
				// dialog fails.
				driver.on (DialogDriver.titled (TextPool.getString ("titleAbout")), dialog -> texts.add (textOf (dialog)));
				DialogDriver.menuItem (window, "menuHelp", "menuAbout").doClick ();
				driver.on (DialogDriver.titled (TextPool.getString ("titleAboutLibraries")), dialog -> texts.add (textOf (dialog)));
				DialogDriver.menuItem (window, "menuHelp", "menuAboutLibraries").doClick ();
			} catch (Exception e) {
				throw new IllegalStateException (e);
			} finally {
				window.dispose ();
			}
		});
		// Each assertion message is the dialog text itself, so a failure shows what was displayed.
		assertTrue (texts.get (0), texts.get (0).contains ("Version " + version));
		assertTrue (texts.get (1), texts.get (1).startsWith (TextPool.getString ("titleAboutLibraries")));
		assertTrue (texts.get (1), texts.get (1).contains ("FlatLaf"));
		dataCenter.closeFileContext ();
		dataCenter.dispose ();
	}

	/** The text shown in the dialog; closes it with OK. */
	private static String textOf (JDialog dialog) {
		try {
			Document document = DialogAnswerer.find (JEditorPane.class, dialog, p -> true).getDocument ();
			// trim removes leading whitespace, so the library page can be checked with startsWith
			// against its title.
			return document.getText (0, document.getLength ()).trim ();
		} catch (Exception e) {
			throw new IllegalStateException (e);
		} finally {
			// Runs in finally, so the dialog is closed even when reading its text fails.
			DialogDriver.press (dialog, "OK");
		}
	}
}
