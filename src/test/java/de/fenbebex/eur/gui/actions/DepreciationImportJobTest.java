/*
 * Writes a previous year to a file in a temporary folder, then runs the depreciation import from
 * the menu on a new year and checks what crosses the year boundary. importFrom answers the file
 * dialog and the closing message with ModalAnswer and returns that message. Both years get the
 * same owner before the import. Both DataCenters are closed and disposed at the end of each test.
 */
package de.fenbebex.eur.gui.actions;

import static de.fenbebex.eur.gui.ModalAnswer.find;
import static de.fenbebex.eur.gui.ModalAnswer.findAll;
import static de.fenbebex.eur.gui.ModalAnswer.onEventThread;
import static org.junit.Assert.assertEquals;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.datetools.Date;
import de.fenbebex.eur.TestData;
import de.fenbebex.eur.YearFileContent;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.depreciation.DepreciationInfoRecord;
import de.fenbebex.eur.depreciation.LinearDepreciationStrategy;
import de.fenbebex.eur.gui.MainWindow;
import de.fenbebex.eur.gui.ModalAnswer;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.gui.WindowManager;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.SimpleReceipt;
import de.fenbebex.guitools.dialogs.StandardDialog;

import java.io.File;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job 25: File ▸ Import ▸ Depreciation receipts takes the receipts still being depreciated, and the
 * pools, from the previous year's file.
 */
public class DepreciationImportJobTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder ();

	@Test
	public void depreciatingReceiptFromThePreviousYearKeepsItsRemainingValue () throws Exception {
		DataCenter previous = TestData.newYear (2022);
		YearFileContent.setOwner (previous, "Erika Muster");
		TestData.addReceipt (previous, Date.getDate (2022, 3, 1), 111, "9.90", "Stifte");
		SimpleReceipt laptop = TestData.addReceipt (previous, Date.getDate (2022, 7, 1), 100, "3000.00", "Laptop");
		// Linear over 3 years, starting in 2022, for a purchase dated 1 July.
		laptop.setDepreciationStrategy (new LinearDepreciationStrategy (previous.getBusinessYear (), 3, laptop, previous.getBusinessYear ()));
		// 3000 over 3 years is 1000 a year; counting only July to December gives 500 for 2022 and
		// leaves the 2500 asserted below.
		BigDecimal remaining = laptop.getDepreciationStrategy ().getInfoRecord (previous.getBusinessYear ()).getAmountEndOfYear ();
		File file = new File (tmp.getRoot (), "2022.eux");
		// The stationery receipt is not depreciated, so only the laptop is expected to come
		// across.
		previous.writeAllData (file.getPath (), false);
		DataCenter dataCenter = TestData.newYear (2023);
		YearFileContent.setOwner (dataCenter, "Erika Muster");

		// one receipt and the (empty) pool of 2022 taken over, nothing expired
		assertEquals (String.format (TextPool.getString ("msgImportDone"), 1, 1, 0), importFrom (file, dataCenter));
		List<AbstractReceipt> receipts = dataCenter.getReceiptGroupManager ().getAllReceiptsGroup ().getReceiptList ();
		assertEquals (1, receipts.size ());
		AbstractReceipt imported = receipts.get (0);
		assertEquals ("Laptop", imported.getReceiptDescription ());
		// The imported receipt is dated 1 January of the new year.
		assertEquals (Date.getDate (2023, 1, 1), imported.getDate ());
		BusinessYear year = dataCenter.getBusinessYear ();
		DepreciationInfoRecord info = imported.getDepreciationStrategy ().getInfoRecord (year);
		assertEquals (0, new BigDecimal ("2500.00").compareTo (remaining));
		assertEquals (0, remaining.compareTo (info.getAmountStartOfYear ()));
		// A full year at 1000 takes the 2500 carried over down to 1500.
		assertEquals (0, new BigDecimal ("1500.00").compareTo (info.getAmountEndOfYear ()));
		for (DataCenter d : new DataCenter[] { previous, dataCenter }) {
			d.closeFileContext ();
			d.dispose ();
		}
	}

	@Test
	public void importedPoolReceiptsGetNumbersOfTheirOwn () throws Exception {
		DataCenter previous = TestData.newYear (2025);
		YearFileContent.setOwner (previous, "Erika Muster");
		previous.getReceiptGroupManager ().moveReceiptToPool (TestData.addReceipt (previous, Date.getDate (2025, 2, 1), 111, "500.00", "Stuhl"));
		previous.getReceiptGroupManager ().moveReceiptToPool (TestData.addReceipt (previous, Date.getDate (2025, 3, 1), 111, "600.00", "Tisch"));
		File file = new File (tmp.getRoot (), "2025.eux");
		previous.writeAllData (file.getPath (), false);
		DataCenter dataCenter = TestData.newYear (2026);
		YearFileContent.setOwner (dataCenter, "Erika Muster");

		importFrom (file, dataCenter);
		List<AbstractReceipt> pool = dataCenter.getPoolManager ().getDepreciationPoolForYear (BusinessYear.getBusinessYear (2025)).getReceiptList ();
		// The pool receipts are renumbered 1 and 2 in the new year, and the next free number moves
		// on to 3.
		assertEquals (Arrays.asList (1, 2), pool.stream ().map (AbstractReceipt::getNumber).collect (Collectors.toList ()));
		assertEquals (3, dataCenter.getReceiptNumberManager ().getNextReceiptNumber ());
		for (DataCenter d : new DataCenter[] { previous, dataCenter }) {
			d.closeFileContext ();
			d.dispose ();
		}
	}

	/** File ▸ Import ▸ Depreciation receipts from {@code file}; returns the closing message. */
	private static String importFrom (File file, DataCenter dataCenter) throws Exception {
		// An array holds the second answer because the lambda cannot assign a local. It is filled
		// inside the file dialog's handler, so it exists only after that dialog has been answered.
		ModalAnswer<?>[] counts = new ModalAnswer[1];
		onEventThread (() -> {
			MainWindow window = new MainWindow (new WindowManager (), dataCenter);
			// Registered before the click: puts the path into the first text field, prepares an OK
			// answer for the message that follows, then confirms the dialog.
			ModalAnswer<StandardDialog> dialog = ModalAnswer.next (StandardDialog.class, d -> {
				find (JTextField.class, d, f -> true).setText (file.getPath ());
				counts[0] = ModalAnswer.option (JOptionPane.OK_OPTION);
				ModalAnswer.ok (d);
			});
			// The menu item is found by the class of its action, not by its label.
			findAll (JMenuItem.class, window.getJMenuBar ()).stream ()
					.filter (i -> i.getAction () instanceof ActionImportDepreciationReceipts).findFirst ().get ().doClick ();
			// Both answers are checked only after the click has returned, that is, after both
			// modal dialogs have closed.
			dialog.check ();
			counts[0].check ();
			window.dispose ();
		});
		// Read after the event-thread block has finished, when the answer holds the closing
		// message.
		return counts[0].getMessage ();
	}
}
