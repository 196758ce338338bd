/*
 * Opens year files through ActionOpenFile into a window on an empty data center and checks what
 * arrives. Set-up and tear-down run on the event thread. They cover a DialogAnswerer that answers
 * NO and records the messages shown, the target data center, a window manager and the window.
 * Because the test must wait for reading to finish after the action returns, open polls on the
 * event thread until the data center reports the file's name. The tests cover three cases: reading
 * a .eux file and then a gzipped copy of its data XML into the same window, the message for a file
 * with an older depreciation, and a file that is not a year file, which must give one message and
 * no extra window.
 */
package de.fenbebex.eur.gui.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.datetools.Date;
import de.fenbebex.eur.TestData;
import de.fenbebex.eur.YearFileContent;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.FileContext;
import de.fenbebex.eur.data.ReadResult;
import de.fenbebex.eur.data.ReadResultMessages;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.depreciation.DefaultDepreciationStrategy;
import de.fenbebex.eur.gui.DialogAnswerer;
import de.fenbebex.eur.gui.MainWindow;
import de.fenbebex.eur.gui.WindowManager;
import de.fenbebex.eur.receipt.SimpleReceipt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipFile;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job 3: File ▸ Open / Last files reads a .eux or .eux.gz file into the window
 * (ActionOpenFile → ProgressBarForReadEuxFile → KernelReadEuxFile → FileDataHandler).
 */
public class OpenFileJobTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder ();

	private DataCenter target;
	private WindowManager windowManager;
	private MainWindow window;
	private DialogAnswerer answerer;

	@Before
	public void openEmptyWindow () throws Exception {
		SwingUtilities.invokeAndWait (() -> {
			// The answerer is created first, so it is already active for every dialog of the test
			// and answers questions with NO.
			answerer = new DialogAnswerer (JOptionPane.NO_OPTION, null);
			target = DataCenter.create ();
			windowManager = new WindowManager ();
			window = new MainWindow (windowManager, target);
		});
	}

	@After
	public void closeWindow () throws Exception {
		SwingUtilities.invokeAndWait (() -> {
			answerer.close ();
			window.dispose ();
			target.closeFileContext ();
			target.dispose ();
		});
	}

	@Test
	public void openingAnEuxAndThenAnEuxGzFileReadsItsReceiptsAccountsAndGeneralData () throws Exception {
		DataCenter source = TestData.newYear (2024);
		YearFileContent.setOwner (source, "Erika Muster");
		TestData.addReceipt (source, Date.getDate (2024, 3, 5), 111, "12.50", "Paper");
		TestData.addReceipt (source, Date.getDate (2024, 4, 9), 510, "800.00", "Invoice 17");
		File eux = new File (tmp.getRoot (), "year.eux");
		source.writeAllData (eux.getPath (), false);
		// The gz file is built from the eux just written, so both hold the same data.
		File gz = gzipOfDataXml (eux);

		open (eux);
		assertEquals (YearFileContent.of (source), YearFileContent.of (target));
		assertEquals (eux.getPath (), window.getFilename ());

		// The second file replaces the data of the first in the same window.
		open (gz);
		// The expected content is the same as after the first open, so the second read replaced
		// the data rather than adding to it.
		assertEquals (YearFileContent.of (source), YearFileContent.of (target));
		assertEquals (gz.getPath (), window.getFilename ());
		source.closeFileContext ();
		source.dispose ();
	}

	@Test
	public void openingAFileWithAnOldDepreciationShowsTheReadResultMessage () throws Exception {
		DataCenter source = TestData.newYear (2024);
		YearFileContent.setOwner (source, "Erika Muster");
		SimpleReceipt laptop = TestData.addReceipt (source, Date.getDate (2024, 2, 1), 320, "1500.00", "Laptop");
		BusinessYear year = source.getBusinessYear ();
		// A DefaultDepreciationStrategy over 3 years makes the written file carry the depreciation
		// that reading converts, as the expected message item names.
		laptop.setDepreciationStrategy (new DefaultDepreciationStrategy (year, 3, laptop, year));
		File eux = new File (tmp.getRoot (), "old.eux");
		source.writeAllData (eux.getPath (), false);

		open (eux);
		// The expected text comes from the same message code for a single item; the shown message
		// must be that text wrapped in html tags.
		String expected = ReadResultMessages.getHtmlMessageFor (Collections.singleton (
				ReadResult.ReadResultItem.DEPRECIATION_OLD_LINEAR_CONVERTED_TO_DEFINED_AMOUNTS)).toHtmlString ().toString ();
		// The message can appear after the file name is set, so the test waits for it instead of
		// reading the list at once.
		waitFor (() -> answerer.getMessages ().size () > 0);
		assertEquals ("<html>" + expected + "</html>", answerer.getMessages ().get (0));
		source.closeFileContext ();
		source.dispose ();
	}

	@Test
	public void aFileThatIsNoJesFileLeavesNoNewWindowBehind () throws Exception {
		File notes = tmp.newFile ("notes.eux");
		Files.writeString (notes.toPath (), "no Jes file");
		SettingsManager settings = SettingsManager.getInstance ();
		// The current setting is saved here and restored in finally, so the shared singleton is
		// left as it was found.
		boolean newWindow = settings.doOpenFileInNewWindow ();
		// Opening in a new window is switched on, so a failed read could leave that new window
		// behind; the checks below show it does not.
		settings.putValue ("com.example.gui.open.newwindow", true);
		try {
			SwingUtilities.invokeAndWait (() -> new ActionOpenFile (windowManager, window, target, notes.getPath ()).actionPerformed (null));
		} finally {
			settings.putValue ("com.example.gui.open.newwindow", newWindow);
		}
		// Exactly one message is shown for the unreadable file.
		assertEquals (1, answerer.getMessages ().size ());
		List<MainWindow> windows = new ArrayList<> ();
		windowManager.forEach (windows::add);
		// Only the original window is still registered with the window manager.
		assertEquals (List.of (window), windows);
	}

	/** Runs the action as the Last files menu does and waits until the file is read. */
	private void open (File file) throws Exception {
		// The path is handed to the action directly, so no file chooser opens.
		SwingUtilities.invokeAndWait (() -> new ActionOpenFile (windowManager, window, target, file.getPath ()).actionPerformed (null));
		// Done once the data center's current file name equals this path; the path of an earlier
		// open does not satisfy it.
		waitFor (() -> file.getPath ().equals (target.getCurrentFilename ()));
	}

	/** Waits until the condition, checked on the event thread, holds. */
	private static void waitFor (BooleanSupplier condition) throws Exception {
		AtomicBoolean holds = new AtomicBoolean ();
		// Gives up after 20000 ms. Each round sleeps 50 ms and then evaluates the condition on the
		// event thread, where the Swing and data state is changed.
		long end = System.currentTimeMillis () + 20000;
		while (!holds.get () && System.currentTimeMillis () < end) {
			Thread.sleep (50);
			SwingUtilities.invokeAndWait (() -> holds.set (condition.getAsBoolean ()));
		}
		// Fails if time ran out before the condition held.
		assertTrue (holds.get ());
	}

	/** A .eux.gz file holds the gzipped data.xml of a .eux archive. */
	private File gzipOfDataXml (File eux) throws Exception {
		File gz = new File (tmp.getRoot (), "year.eux.gz");
		// The .eux is opened as a zip archive, and only its entry named FileContext.XML_FILENAME
		// is copied into the gzip stream.
		try (ZipFile zip = new ZipFile (eux);
				InputStream in = zip.getInputStream (zip.getEntry (FileContext.XML_FILENAME));
				OutputStream out = new GZIPOutputStream (new FileOutputStream (gz))) {
			in.transferTo (out);
		}
		return gz;
	}
}
