package de.fenbebex.eur.gui.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.fenbebex.datetools.Date;
import de.fenbebex.eur.TestData;
import de.fenbebex.eur.YearFileContent;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.DirectoryManager;
import de.fenbebex.eur.gui.DialogAnswerer;
import de.fenbebex.eur.gui.MainWindow;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job 1: at start, recovery files left by a crash are offered, loaded each into its own window and
 * then deleted.
 */
public class StartupJobTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder ();

	@Test
	public void aRecoveryFileFoundAtStartIsLoadedIntoAWindowAndDeleted () throws Exception {
		DataCenter crashed = TestData.newYear (2024);
		YearFileContent.setOwner (crashed, "Erika Muster");
		TestData.addReceipt (crashed, Date.getDate (2024, 5, 2), 111, "7.00", "Recovered receipt");
		File written = new File (tmp.getRoot (), "crashed.eux");
		// Written as a normal year file, then copied under the recovery name, so startup reads a
		// real file.
		crashed.writeAllData (written.getPath (), false);
		// This file lies outside the temporary folder; the test relies on startup deleting it.
		Path recovery = Paths.get (DirectoryManager.createRecoveryFileName ());
		Files.copy (written.toPath (), recovery);
		// Windows already showing are excluded below, so only the new one counts.
		List<Frame> before = mainWindows ();

		SwingUtilities.invokeAndWait (() -> {
			// Startup runs on the event thread; the answerer says Yes to the offer and stops
			// answering when closed.
			try (DialogAnswerer answerer = new DialogAnswerer (JOptionPane.YES_OPTION, null)) {
				Startup.startupInteractionSequence ();
			}
		});
		// The file is read in the background; the window opens and the file is deleted after that.
		List<Frame> opened = new ArrayList<> ();
		// Polls every 50 ms for up to 20 s; the frame list is read on the event thread.
		for (long end = System.currentTimeMillis () + 20000; opened.isEmpty () && System.currentTimeMillis () < end; ) {
			Thread.sleep (50);
			SwingUtilities.invokeAndWait (() -> {
				opened.addAll (mainWindows ());
				opened.removeAll (before);
			});
		}
		assertEquals (1, opened.size ());
		// By the time the window shows, the recovery file is gone.
		assertFalse (Files.exists (recovery));
		SwingUtilities.invokeAndWait (() -> {
			assertTrue (showsText (opened.get (0), "Recovered receipt"));
			opened.get (0).dispose ();
		});
		crashed.closeFileContext ();
		crashed.dispose ();
	}

	@Test
	public void aNewWindowNeverTakesTheNameOfARecoveryFileKeptOnDisk () throws Exception {
		// A recovery file from an earlier run, kept by answering Cancel at start.
		Path kept = Paths.get (DirectoryManager.createRecoveryFileName ());
		// Content does not matter here, only that the file exists.
		Files.write (kept, new byte[] { 1 });
		// deleting frees the name in this run, as a new run finds it
		DirectoryManager.deleteRecoveryFile (kept.toString ());
		// Written again so the file is on disk while its name is free.
		Files.write (kept, new byte[] { 1 });

		// The new data center must not choose the kept file's name for its own recovery file, or
		// deleting its own file would remove the kept one.
		DataCenter dataCenter = DataCenter.create ();
		// as closing its window does
		dataCenter.deleteRecoveryFile ();

		assertTrue (Files.exists (kept));
		dataCenter.closeFileContext ();
		dataCenter.dispose ();
		// The file lies outside the temporary folder and is removed by hand.
		Files.delete (kept);
	}

	private static List<Frame> mainWindows () {
		// getFrames also returns disposed frames, so only showing ones count.
		return Arrays.stream (Frame.getFrames ()).filter (f -> f instanceof MainWindow && f.isShowing ()).collect (Collectors.toList ());
	}

	private static boolean showsText (Frame window, String text) {
		return DialogAnswerer.find (JTable.class, window, table -> {
			for (int row = 0; row < table.getRowCount (); row++) {
				for (int column = 0; column < table.getColumnCount (); column++) {
					// String.valueOf turns empty cells into "null" instead of failing.
					if (String.valueOf (table.getValueAt (row, column)).contains (text)) {
						return true;
					}
				}
			}
			return false;
		}) != null;
	}
}
