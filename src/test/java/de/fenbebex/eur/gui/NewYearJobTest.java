package de.fenbebex.eur.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.datetools.Date;
import de.fenbebex.eur.TestData;
import de.fenbebex.eur.YearFileContent;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.FileDataHandler;
import de.fenbebex.eur.depreciation.LinearDepreciationStrategy;
import de.fenbebex.eur.receipt.SimpleReceipt;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job 2: a new year file made through the ProjectAssistant, here as File ▸ New ▸ New business year
 * does it, from the previous year's file: general data and accounts come over, and so do the
 * receipts that still depreciate, the pools and the unpaid receipts.
 */
public class NewYearJobTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder ();

	@Test
	public void theAssistantCarriesTheOldYearOverAndTheSavedFileReadsBackEqual () throws Exception {
		DataCenter previous = TestData.newYear (2023);
		// Linear depreciation over three years is not finished at year end, so the Laptop is
		// carried into the new year.
		SimpleReceipt laptop = TestData.addReceipt (previous, Date.getDate (2023, 3, 1), 320, "3000.00", "Laptop");
		laptop.setDepreciationStrategy (new LinearDepreciationStrategy (previous.getBusinessYear (), 3, laptop, previous.getBusinessYear ()));
		// Unpaid receipts are carried over as well.
		TestData.addReceipt (previous, Date.getDate (2023, 12, 1), 510, "200.00", "Open invoice").setPaid (false);
		// Adds a paid receipt, which stays behind, and a pooled one, which comes over in the pool.
		File previousFile = writeWithPaperAndPooledChair (previous);

		// An empty DataCenter that the assistant fills from the previous year's file.
		DataCenter dataCenter = DataCenter.create ();
		// The messages come from the DialogAnswerer in the order the assistant showed them.
		assertEquals (List.of (String.format (TextPool.getString ("msgImportDone"), 1, 1, 0),
				TextPool.getString ("msgImportSingleUnpaidDone")), runAssistant (dataCenter, previousFile));

		String content = YearFileContent.of (dataCenter);
		List<String> lines = content.lines ().collect (Collectors.toList ());
		List<String> previousLines = YearFileContent.of (previous).lines ().collect (Collectors.toList ());
		// general data for the following year, accounts and plugins
		assertEquals (BusinessYear.getBusinessYear (2024), dataCenter.getBusinessYear ());
		// The first line of general data differs only in the year.
		assertEquals (previousLines.get (0).replace ("2023", "2024"), lines.get (0));
		assertEquals (previousLines.subList (1, 4), lines.subList (1, 4));
		// Renumbered in turn, the pool's receipts too, and dated on the first day of the year; the
		// paid receipt stays behind. The pool of 2023 comes over beside the (empty) pool of the new year.
		assertTrue (content, content.endsWith ("receipts:\n"
				+ "  1 2024-01-01 Laptop 3000.00 accounts [320] depreciated LinearDepreciationStrategy\n"
				+ "  3 2024-01-01 Open invoice 200.00 accounts [510] unpaid\n"
				+ "pool:\n"
				+ "pool:\n  2 2023-08-01 Chair 600.00 accounts [100]\n"));

		// Writing and reading back must give the same content, so nothing carried over is lost in
		// the file.
		DataCenter reread = saveAndReadBack (dataCenter);
		assertEquals (content, YearFileContent.of (reread));
		// Each DataCenter has its file context closed before it is disposed.
		for (DataCenter d : List.of (previous, dataCenter, reread)) {
			d.closeFileContext ();
			d.dispose ();
		}
	}

	@Test
	public void poolReceiptsNumberedLastStayUsedAfterTheNewFileIsReadAgain () throws Exception {
		DataCenter previous = TestData.newYear (2023);
		DataCenter dataCenter = DataCenter.create ();
		runAssistant (dataCenter, writeWithPaperAndPooledChair (previous));

		// Reading the file again must count the pool receipt when it sets the next number;
		// otherwise a new receipt would get 1 a second time.
		DataCenter reread = saveAndReadBack (dataCenter);
		// the pool's Chair holds 1
		assertEquals (2, reread.getReceiptNumberManager ().getNextReceiptNumber ());
		for (DataCenter d : List.of (previous, dataCenter, reread)) {
			d.closeFileContext ();
			d.dispose ();
		}
	}

	/** Adds a paid receipt and a pool receipt to the 2023 file {@code previous} and writes it. */
	private File writeWithPaperAndPooledChair (DataCenter previous) throws Exception {
		YearFileContent.setOwner (previous, "Erika Muster");
		TestData.addReceipt (previous, Date.getDate (2023, 5, 1), 111, "50.00", "Paper");
		// The Chair is added first, then moved out of the receipts into the pool.
		previous.getReceiptGroupManager ().moveReceiptToPool (
				TestData.addReceipt (previous, Date.getDate (2023, 8, 1), 100, "600.00", "Chair"));
		File previousFile = new File (tmp.getRoot (), "2023.eux");
		previous.writeAllData (previousFile.getPath (), false);
		return previousFile;
	}

	/** Saves the new year file and reads it into a new DataCenter, as File ▸ Open does. */
	private DataCenter saveAndReadBack (DataCenter dataCenter) throws Exception {
		File newFile = new File (tmp.getRoot (), "2024.eux");
		dataCenter.writeAllData (newFile.getPath (), false);
		DataCenter reread = DataCenter.create ();
		FileDataHandler.readAllData (reread, newFile.getPath ());
		return reread;
	}

	/** Makes the new year from {@code previousFile} through the assistant; gives the messages shown. */
	private static List<String> runAssistant (DataCenter dataCenter, File previousFile) throws Exception {
		List<String> messages = new ArrayList<> ();
		SwingUtilities.invokeAndWait (() -> {
			ProjectAssistant assistant = new ProjectAssistant (dataCenter, previousFile.getPath ());
			// Message boxes are answered with OK; no file chooser is expected, so no file is
			// given.
			try (DialogAnswerer answerer = new DialogAnswerer (JOptionPane.OK_OPTION, null)) {
				// Started before setVisible, which does not return until the assistant closes.
				clickThroughWhenShowing (assistant, "Start", TextPool.getString ("buttonImportNow"),
						"Weiter >", "Weiter >", "Weiter >", "Weiter >", "Fertigstellen");
				assistant.setVisible (true);
				// The buttons are clicked in a single tick, so each page must already be reachable
				// when its button is clicked.
				assertTrue (assistant.allFinished ());
				messages.addAll (answerer.getMessages ());
			}
		});
		return messages;
	}

	/** Clicks the buttons with these texts, one after the other, once the assistant shows. */
	private static void clickThroughWhenShowing (ProjectAssistant assistant, String... buttonTexts) {
		Timer timer = new Timer (50, null);
		timer.addActionListener (e -> {
			if (assistant.isShowing ()) {
				timer.stop ();
				try {
					for (String text : buttonTexts) {
						// Disabled buttons do not match; a missing button gives null, and doClick
						// on it throws a NullPointerException caught below.
						DialogAnswerer.find (AbstractButton.class, assistant, b -> text.equals (b.getText ()) && b.isEnabled ()).doClick ();
					}
				} catch (RuntimeException ex) {
					// a missing button closes the assistant, so the test fails instead of waiting
					assistant.dispose ();
					// Rethrown on the event thread; the test then fails at allFinished.
					throw ex;
				}
			}
		});
		timer.start ();
	}
}
