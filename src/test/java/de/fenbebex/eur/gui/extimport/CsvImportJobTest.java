/*
 * Drives the CSV import end to end through a real MainWindow. A windows-1252 statement and the PDF
 * files it names are written to the temporary folder, the menu item with a CsvImportAction is
 * clicked, and ModalAnswer callbacks fill in each dialog as it appears. Each callback registers
 * the answer for the dialog that its own click opens before making that click, and every
 * registered answer is checked afterwards. New dialogs opened at the end show which mapping and
 * file settings were remembered. The remaining assertions cover the resulting receipts, their
 * attachments and the invoice that one incoming line paid.
 */
package de.fenbebex.eur.gui.extimport;

import static de.fenbebex.eur.gui.ModalAnswer.click;
import static de.fenbebex.eur.gui.ModalAnswer.find;
import static de.fenbebex.eur.gui.ModalAnswer.findAll;
import static de.fenbebex.eur.gui.ModalAnswer.onEventThread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.fenbebex.datetools.Date;
import de.fenbebex.eur.TestData;
import de.fenbebex.eur.YearFileContent;
import de.fenbebex.eur.accounts.gui.AccountComboBox;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.gui.MainWindow;
import de.fenbebex.eur.gui.ModalAnswer;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.gui.WindowManager;
import de.fenbebex.eur.gui.actions.CsvImportAction;
import de.fenbebex.eur.gui.extimport.formats.ImportableAmountFormat;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.SimpleReceipt;
import de.fenbebex.guitools.dialogs.StandardDialog;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job 24: File ▸ Import ▸ CSV reads a bank statement through the three dialogs: file and format,
 * column mapping, receipt creation.
 */
public class CsvImportJobTest {

	/**
	 * Label pattern of the next button. Formatted with the record count, it lets next() find the
	 * button only when exactly that many records were read, so a wrong count fails the test.
	 */
	private static final String FORMAT_NEXT = TextPool.getString ("formatNextButtonWithXDataSets");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder ();

	@Test
	public void bankStatementBecomesReceiptsWithItsDatesAmountsAndDefaultAccounts () throws Exception {
		File csv = new File (tmp.getRoot (), "umsaetze.csv");
		Files.write (csv.toPath (), String.join ("\r\n",
				"Umsatzliste Girokonto;;;;",
				"Buchungstag;Verwendungszweck;Referenz;Betrag;Beleg",
				"05.03.2023;\"Miete März; Büro\";REF-1;-1.234,56;miete.pdf",
				"12.04.2023;Zahlung Kunde Müller;REF-2;2.500,00;zahlung.pdf",
				"20.04.2023;Erstattung;REF-4;119,00;erstattung.pdf",
				"kaputte Zeile ohne Felder",
				"30.04.2023;Bürobedarf;REF-3;-45,90;quittung.pdf", "").getBytes (Charset.forName ("windows-1252")));
		// the attachments named in the statement lie beside it
		for (String name : new String[] { "miete.pdf", "zahlung.pdf", "erstattung.pdf", "quittung.pdf" }) {
			// Each file's content includes its name, so the files differ from one another.
			Files.write (new File (tmp.getRoot (), name).toPath (), ("%PDF-1.4 " + name).getBytes ("US-ASCII"));
		}
		DataCenter dataCenter = TestData.newYear (2023);
		YearFileContent.setOwner (dataCenter, "Erika Muster");
		// the invoice that the customer's payment pays
		AbstractReceipt invoice = TestData.addReceipt (dataCenter, Date.getDate (2023, 2, 20), 500, "2100.84", "Rechnung Müller");
		// Unpaid, so it appears in the unpaid list that the REF-2 line is applied to.
		invoice.setPaid (false);

		onEventThread (() -> {
			MainWindow window = new MainWindow (new WindowManager (), dataCenter);
			// Slots for the answers of later dialogs. Each is filled inside the callback whose
			// click opens that dialog, so a slot left null makes the check loop fail.
			ModalAnswer<?>[] steps = new ModalAnswer[5];
			ModalAnswer<CsvImportDialog> fileStep = ModalAnswer.next (CsvImportDialog.class, d -> {
				// Picks the menu preset by its label; the file dialog opened at the end shows
				// windows-1252 from it.
				find (JMenuItem.class, d.getJMenuBar (), i -> "Bank (Windows-1252, Semikolon)".equals (i.getText ())).doClick ();
				// Spinner 0 skips the two leading lines; spinner 1 is set to 0.
				List<JSpinner> omit = findAll (JSpinner.class, d.getContentPane ());
				omit.get (0).setValue (2);
				omit.get (1).setValue (0);
				find (JTextField.class, d.getContentPane (), f -> true).setText (csv.getPath ());
				steps[0] = ModalAnswer.next (CsvImportRelationDialog.class, CsvImportJobTest::mapColumns);
				// Five records: the four valid lines plus the malformed one, which this step still
				// counts.
				next (d, 5);
			});
			// the steps of the last dialog: create & next, apply to the unpaid invoice, import all
			steps[1] = ModalAnswer.next (CreateReceiptsFromImportedDataDialog.class, d -> {
				// Creates the first record, REF-1, and moves on to the next.
				click (d, TextPool.getString ("buttonImportCreateReceiptNextRecord"));
				// Registered before the apply click. The selection dialog has row 0 selected, and
				// the answer for the dialog that follows it is registered before OK on the
				// selection.
				steps[2] = ModalAnswer.next (StandardDialog.class, select -> {
					JTable unpaid = find (JTable.class, select, t -> true);
					unpaid.getSelectionModel ().setSelectionInterval (0, 0);
					steps[3] = ModalAnswer.next (StandardDialog.class, ModalAnswer::ok);
					ModalAnswer.ok (select);
				});
				// Applies the second record, REF-2, to the invoice, which is why no REF-2 receipt
				// exists.
				click (d, TextPool.getString ("buttonImportApplyToUnpaid"));
				steps[4] = ModalAnswer.option (JOptionPane.OK_OPTION);
				// Imports REF-4 and REF-3 together; the OK answer registered just before captures
				// the final message.
				click (d, TextPool.getString ("buttonImportImportAll"));
			});
			// The import starts the way a user starts it, from the main window's menu.
			findAll (JMenuItem.class, window.getJMenuBar ()).stream ()
					.filter (i -> i.getAction () instanceof CsvImportAction).findFirst ().get ().doClick ();
			// The checks run only after the menu click has returned.
			fileStep.check ();
			for (ModalAnswer<?> step : steps) {
				step.check ();
			}
			assertEquals (TextPool.getString ("msgImportFinished"), steps[4].getMessage ());

			// the choices are remembered for the next import
			CsvImportRelationDialog again = new CsvImportRelationDialog (window, SettingsManager.getInstance (),
					dataCenter.getBookingAccountList (), dataCenter.getTaxAccountList (),
					Arrays.asList (Arrays.asList ("01.06.2023", "Porto", "REF-9", "-1,00", "")), csv.getPath ());
			// A relation dialog opened afresh preselects the indexes mapColumns chose, 1, 3, 2, 4,
			// 5, and booking account 111.
			assertEquals (Arrays.asList (1, 3, 2, 4, 5), findAll (CsvImportRelationComboBox.class, again.getContentPane ()).stream ()
					.map (JComboBox::getSelectedIndex).collect (Collectors.toList ()));
			assertEquals (111, findAll (AccountComboBox.class, again.getContentPane ()).get (0).getSelectedAccountNumber ());
			again.dispose ();
			// The file dialog remembers the preset's charset and the two skipped lines.
			CsvImportDialog fileAgain = new CsvImportDialog (window, dataCenter, SettingsManager.getInstance ());
			assertEquals ("windows-1252", find (JComboBox.class, fileAgain.getContentPane (), c -> c.getSelectedItem () instanceof Charset)
					.getSelectedItem ().toString ());
			assertEquals (2, findAll (JSpinner.class, fileAgain.getContentPane ()).get (0).getValue ());
			fileAgain.dispose ();
			window.dispose ();
		});

		// toMap throws on a repeated key, so this also proves the IDs are unique.
		Map<String, AbstractReceipt> byId = dataCenter.getReceiptGroupManager ().getAllReceiptsGroup ().getReceiptList ().stream ()
				.collect (Collectors.toMap (AbstractReceipt::getId, Function.identity ()));
		// The three imported receipts plus the invoice, whose ID is the empty one; REF-2 is
		// absent.
		assertEquals (new TreeSet<> (Arrays.asList ("", "REF-1", "REF-3", "REF-4")), byId.keySet ());
		// Negative amounts are stored as positive gross values on the first account pair:
		// -1.234,56 becomes 1234.56 on 111 with tax account 100. A positive line such as REF-4's
		// 119,00 goes to 500 and 500.
		assertReceipt (byId.get ("REF-1"), Date.getDate (2023, 3, 5), "Miete März; Büro", "1234.56", 111, 100);
		assertReceipt (byId.get ("REF-4"), Date.getDate (2023, 4, 20), "Erstattung", "119.00", 500, 500);
		assertReceipt (byId.get ("REF-3"), Date.getDate (2023, 4, 30), "Bürobedarf", "45.90", 111, 100);
		assertEquals ("quittung.pdf", byId.get ("REF-3").getAttachments ().get (0).getFilename ());
		// Create & next attaches in the background
		for (int i = 0; i < 200 && !byId.get ("REF-1").hasAttachments (); i++) {
			Thread.sleep (50);
		}
		assertEquals ("miete.pdf", byId.get ("REF-1").getAttachments ().get (0).getFilename ());
		// the customer's payment created no receipt but marked the invoice paid on the payment's day
		assertTrue (invoice.isPaid ());
		assertEquals (Date.getDate (2023, 4, 12), invoice.getDate ());
		dataCenter.closeFileContext ();
		dataCenter.dispose ();
	}

	/** Date in column 1, ID in 3, text in 2, amount in 4 with German format, attachment in 5; default accounts. */
	private static void mapColumns (CsvImportRelationDialog d) {
		// The boxes are taken in panel order, and the indexes chosen here are the ones the
		// remembered-settings check expects back.
		List<CsvImportRelationComboBox> relations = findAll (CsvImportRelationComboBox.class, d.getContentPane ());
		relations.get (0).setSelectedIndex (1);
		relations.get (1).setSelectedIndex (3);
		relations.get (2).setSelectedIndex (2);
		relations.get (3).setSelectedIndex (4);
		relations.get (4).setSelectedIndex (5);
		// The date format box is the one holding Strings that is not a relation box.
		find (JComboBox.class, d.getContentPane (), c -> c.getItemAt (0) instanceof String && !(c instanceof CsvImportRelationComboBox))
				.setSelectedItem ("dd.MM.yyyy");
		JComboBox<?> amountFormat = find (JComboBox.class, d.getContentPane (), c -> c.getItemAt (0) instanceof ImportableAmountFormat);
		// Selects the amount format by its displayed pattern; if no item matches, the selection
		// stays as it was.
		for (int i = 0; i < amountFormat.getItemCount (); i++) {
			if ("1.234.567,00".equals (amountFormat.getItemAt (i).toString ())) {
				amountFormat.setSelectedIndex (i);
			}
		}
		// booking and tax account for negative, then for positive amounts
		List<AccountComboBox> accounts = findAll (AccountComboBox.class, d.getContentPane ());
		accounts.get (0).setSelectedAccount (111);
		accounts.get (1).setSelectedAccount (TestData.TAX_OUTGOING_19);
		accounts.get (2).setSelectedAccount (500);
		accounts.get (3).setSelectedAccount (TestData.TAX_INCOMING_19);
		// the malformed line is left out
		next (d, 4);
	}

	/**
	 * Fails with an AssertionError naming the count when no button is labeled for exactly that
	 * many records.
	 */
	private static void next (java.awt.Container dialog, int records) {
		JButton next = find (JButton.class, dialog, b -> String.format (FORMAT_NEXT, records).equals (b.getText ()));
		if (next == null) {
			throw new AssertionError ("no button for " + records + " records");
		}
		next.doClick ();
	}

	private static void assertReceipt (AbstractReceipt r, Date date, String text, String gross, int account, int tax) {
		SimpleReceipt receipt = (SimpleReceipt) r;
		assertEquals (date, receipt.getDate ());
		assertEquals (text, receipt.getReceiptDescription ());
		// compareTo ignores scale, so 119.00 matches however the receipt scales its amount.
		assertEquals (0, new java.math.BigDecimal (gross).compareTo (receipt.getAmountIncludingTax ()));
		// A one-element TreeSet: the receipt must use exactly this one booking account and this
		// one tax account.
		assertEquals (new TreeSet<> (Arrays.asList (account)), receipt.getAllBookingAccountNumbers ());
		assertEquals (new TreeSet<> (Arrays.asList (tax)), receipt.getAllTaxAccountNumbers ());
	}
}
