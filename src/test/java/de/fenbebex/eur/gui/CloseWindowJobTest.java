package de.fenbebex.eur.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.fenbebex.datetools.Date;
import de.fenbebex.eur.TestData;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.DirectoryManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Job 5: closing windows (File ▸ Exit, the close button, or quitting, which closes every window in
 * turn) writes settings.xml and vatid.xml and takes the windows out of the window list.
 */
public class CloseWindowJobTest {

	/** The "don't save" choice of the question on closing with unsaved data. */
	private static final int DONT_SAVE = 1;

	@Test
	public void closingWindowsWritesTheSettingsAndLeavesTheOthersOpen () throws Exception {
		Path settings = Paths.get (DirectoryManager.JES_DIR, "settings.xml");
		Path vatIds = Paths.get (DirectoryManager.JES_DIR, "vatid.xml");
		// The files are deleted first, so the asserts at the end show that closing the windows
		// wrote them again.
		Files.deleteIfExists (settings);
		Files.deleteIfExists (vatIds);

		SwingUtilities.invokeAndWait (() -> {
			WindowManager windowManager = new WindowManager ();
			List<MainWindow> windows = new ArrayList<> ();
			DataCenter keptData = null;
			for (int i = 0; i < 3; i++) {
				DataCenter dataCenter = TestData.newYear (2024);
				// keptData is the data of the first window, the one that stays open. This test
				// disposes it itself.
				keptData = keptData == null ? dataCenter : keptData;
				// With an unsaved receipt, each close asks whether to save, and DONT_SAVE answers
				// no.
				TestData.addReceipt (dataCenter, Date.getDate (2024, 2, 1), 111, "5.00", "Unsaved");
				windows.add (new MainWindow (windowManager, dataCenter));
			}
			MainWindow kept = windows.get (0);
			// As quitting does, but the last window stays open, since closing it ends the program.
			try (DialogAnswerer answerer = new DialogAnswerer (DONT_SAVE, null)) {
				for (MainWindow window : windowManager) {
					if (window != kept) {
						assertTrue (window.closeMainWindow ());
					}
				}
				// There is exactly one question for each of the two windows closed.
				assertEquals (2, answerer.getMessages ().size ());
			}
			List<MainWindow> left = new ArrayList<> ();
			windowManager.forEach (left::add);
			assertEquals (List.of (kept), left);
			// A closed window is disposed as well as taken out of the list.
			assertFalse (windows.get (1).isDisplayable ());
			kept.dispose ();
			keptData.closeFileContext ();
			keptData.dispose ();
		});

		assertTrue (Files.exists (settings));
		assertTrue (Files.exists (vatIds));
	}
}
