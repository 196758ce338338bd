/*
 * Checks saving through MainWindow and through DataCenter autosave by reading each written file
 * back into a fresh DataCenter and comparing YearFileContent descriptions. Save as runs on the
 * event thread, with a DialogAnswerer that supplies the target file and answers the overwrite
 * question with yes. The replaced file's old content must then be in the file of the same name
 * with "~" appended. Autosave is started by requestFillOutputBuffer and awaited by polling,
 * because the write completes later on another thread. The autosave mode is kept in the shared
 * SettingsManager and is restored in finally.
 */
package de.fenbebex.eur.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.fenbebex.datetools.Date;
import de.fenbebex.eur.TestData;
import de.fenbebex.eur.YearFileContent;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.DirectoryManager;
import de.fenbebex.eur.data.FileDataHandler;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.data.SettingsManager.AutoSaveMode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job 4: Save as (with the backup "~" of the file it replaces) and autosave, into the file or into
 * a recovery file.
 */
public class SaveJobTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder ();

	@Test
	public void saveAsReplacesTheChosenFileAndKeepsItsOldContentAsBackup () throws Exception {
		File file = new File (tmp.getRoot (), "year.eux");
		DataCenter old = TestData.newYear (2024);
		YearFileContent.setOwner (old, "Old Owner");
		// The file already exists with different content, so Save as has to overwrite it and there
		// is something to back up.
		old.writeAllData (file.getPath (), false);
		DataCenter dataCenter = TestData.newYear (2024);
		YearFileContent.setOwner (dataCenter, "Erika Muster");
		TestData.addReceipt (dataCenter, Date.getDate (2024, 6, 1), 111, "9.90", "Pens");
		// With backups on, replacing the file keeps its old content in the "~" file checked below.
		SettingsManager.getInstance ().setCreateBackup (true);

		SwingUtilities.invokeAndWait (() -> {
			MainWindow window = new MainWindow (new WindowManager (), dataCenter);
			// answers the chooser with the file and "overwrite?" with yes
			try (DialogAnswerer answerer = new DialogAnswerer (JOptionPane.YES_OPTION, file)) {
				window.saveDataAs ();
			}
			// After Save as, the window refers to the chosen file.
			assertEquals (file.getPath (), window.getFilename ());
			window.dispose ();
		});

		// A successful save clears the changed flag.
		assertFalse (dataCenter.dataHasChanged ());
		assertEquals (YearFileContent.of (dataCenter), contentOf (file));
		assertEquals (YearFileContent.of (old), contentOf (new File (file.getPath () + "~")));
		dispose (old, dataCenter);
	}

	@Test
	public void autosaveWritesIntoTheFileOrIntoARecoveryFile () throws Exception {
		SettingsManager settings = SettingsManager.getInstance ();
		// Kept so it can be restored in finally, because SettingsManager is a single shared
		// instance.
		AutoSaveMode mode = settings.getAutoSaveMode ();
		File file = new File (tmp.getRoot (), "year.eux");
		DataCenter dataCenter = TestData.newYear (2024);
		YearFileContent.setOwner (dataCenter, "Erika Muster");
		dataCenter.writeAllData (file.getPath (), false);
		// Gives the autosave in REAL_SAVE mode a current file to write into.
		dataCenter.setCurrentFilename (file.getPath ());
		try {
			// Into the file: the change is saved and the data counts as unchanged.
			settings.setAutoSaveMode (AutoSaveMode.REAL_SAVE);
			TestData.addReceipt (dataCenter, Date.getDate (2024, 6, 1), 111, "9.90", "Pens");
			// Requests the autosave; the write happens later, so the test polls until the changed
			// flag clears.
			dataCenter.requestFillOutputBuffer ();
			waitFor (() -> !dataCenter.dataHasChanged ());
			assertEquals (YearFileContent.of (dataCenter), contentOf (file));

			// Into a recovery file: the file stays as it is and the data stays changed.
			settings.setAutoSaveMode (AutoSaveMode.RECOVERY_ONLY);
			// Recovery files already present are recorded, so the new one can be told apart from
			// them.
			List<Path> before = recoveryFiles ();
			TestData.addReceipt (dataCenter, Date.getDate (2024, 7, 1), 111, "1.00", "Stamp");
			dataCenter.requestFillOutputBuffer ();
			waitFor (() -> recoveryFiles ().size () > before.size ());
			Path recovery = recoveryFiles ().stream ().filter (p -> !before.contains (p)).findFirst ().get ();
			// Waits until the new recovery file reads as recoverable, because the file can appear
			// before its write is complete.
			waitFor (() -> FileDataHandler.recoveryFileRecoverable (recovery.toString ()));
			assertEquals (YearFileContent.of (dataCenter), contentOf (recovery.toFile ()));
			assertTrue (dataCenter.dataHasChanged ());
			dataCenter.deleteRecoveryFile ();
			assertFalse (Files.exists (recovery));
		} finally {
			settings.setAutoSaveMode (mode);
			dispose (dataCenter);
		}
	}

	private static List<Path> recoveryFiles () {
		// Lists the recovery directory and keeps only the names DirectoryManager accepts as
		// recovery files; try closes the directory stream.
		try (Stream<Path> files = Files.list (Paths.get (DirectoryManager.RECOVERY_FILE_DIR))) {
			return files.filter (p -> DirectoryManager.isRecoveryFileName (p.toString ())).collect (Collectors.toList ());
		} catch (Exception e) {
			throw new IllegalStateException (e);
		}
	}

	/** Reads the file as File ▸ Open does and describes what it holds. */
	private static String contentOf (File file) throws Exception {
		// A throwaway DataCenter, disposed in finally even if reading fails.
		DataCenter dataCenter = DataCenter.create ();
		try {
			FileDataHandler.readAllData (dataCenter, file.getPath ());
			return YearFileContent.of (dataCenter);
		} finally {
			dispose (dataCenter);
		}
	}

	private static void waitFor (java.util.function.BooleanSupplier condition) throws InterruptedException {
		// Polls every 50 ms for up to 20 seconds, then asserts once more so that a timeout fails
		// the test.
		long end = System.currentTimeMillis () + 20000;
		while (!condition.getAsBoolean () && System.currentTimeMillis () < end) {
			Thread.sleep (50);
		}
		assertTrue (condition.getAsBoolean ());
	}

	private static void dispose (DataCenter... dataCenters) {
		for (DataCenter dataCenter : dataCenters) {
			// Closes the file context before dispose, in the same order as the other tests.
			dataCenter.closeFileContext ();
			dataCenter.dispose ();
		}
	}
}
