/*
 * Checks the GDPdU export in two ways. The first test builds a year with two simple receipts and a
 * split receipt of two payments. It clicks the export menu item on the event thread, answers the
 * folder dialog and the OK message that follows, and checks three things: the folder holds exactly
 * six files, index.xml validates against the DTD written beside it, and buchungen.csv has one row
 * per payment. The second test calls GDPdUBuilder directly under a CSV number format that differs
 * from the JVM locale, so the decimal symbol the index declares must be the one the receipt CSV
 * really uses. The payment helper builds payments from net amounts with the tax account
 * TestData.TAX_OUTGOING_19.
 */
package de.fenbebex.eur.gui.actions;

import static de.fenbebex.eur.gui.ModalAnswer.find;
import static de.fenbebex.eur.gui.ModalAnswer.findAll;
import static de.fenbebex.eur.gui.ModalAnswer.onEventThread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.fenbebex.datetools.Date;
import de.fenbebex.eur.TestData;
import de.fenbebex.eur.YearFileContent;
import de.fenbebex.eur.data.CsvNumberFormat;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.data.gdpdu.GDPdUBuilder;
import de.fenbebex.eur.gui.MainWindow;
import de.fenbebex.eur.gui.ModalAnswer;
import de.fenbebex.eur.gui.WindowManager;
import de.fenbebex.eur.receipt.ReceiptFactory;
import de.fenbebex.eur.receipt.payment.Payment;
import de.fenbebex.eur.receipt.payment.PaymentFactory;
import de.fenbebex.guitools.dialogs.StandardDialog;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/**
 * Job 27: File ▸ Export ▸ GDPdU writes the index, its DTD and the four tables into the chosen folder.
 */
public class GDPdUExportJobTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder ();

	@Test
	public void exportWritesSixFilesWithAValidIndexAndOneRowPerPayment () throws Exception {
		DataCenter dataCenter = TestData.newYear (2023);
		YearFileContent.setOwner (dataCenter, "Erika Muster");
		TestData.addReceipt (dataCenter, Date.getDate (2023, 3, 5), 500, "100.00", "Beratung");
		TestData.addReceipt (dataCenter, Date.getDate (2023, 4, 1), 111, "9.90", "Stifte");
		// a split receipt with two payments
		List<Payment> payments = Arrays.asList (
				payment (dataCenter, 111, "20.00", "Papier"),
				payment (dataCenter, 113, "5.00", "Toner"));
		dataCenter.getReceiptGroupManager ().add (ReceiptFactory.createSplitReceipt (
				dataCenter.getReceiptNumberManager ().getNextReceiptNumber (), Date.getDate (2023, 5, 2), "B-7", payments, "Büromarkt"));
		File folder = tmp.newFolder ("gdpdu");

		onEventThread (() -> {
			MainWindow window = new MainWindow (new WindowManager (), dataCenter);
			// A one-element array lets the lambda register the expectation for the following OK
			// message. It is set only once the folder dialog is being answered, so it applies to
			// the dialog after it.
			ModalAnswer<?>[] summary = new ModalAnswer[1];
			ModalAnswer<StandardDialog> dialog = ModalAnswer.next (StandardDialog.class, d -> {
				find (JTextField.class, d, f -> true).setText (folder.getPath ());
				summary[0] = ModalAnswer.option (JOptionPane.OK_OPTION);
				ModalAnswer.ok (d);
			});
			findAll (JMenuItem.class, window.getJMenuBar ()).stream ()
					.filter (i -> i.getAction () instanceof ActionExportGDPdU).findFirst ().get ().doClick ();
			// The folder dialog is checked first, then the message shown after it.
			dialog.check ();
			summary[0].check ();
			window.dispose ();
		});

		// Comparing TreeSets ignores the order in which File.list returns the names.
		assertEquals (new TreeSet<> (Arrays.asList ("index.xml", "gdpdu-01-08-2002.dtd", "buchungen.csv", "buchungskonten.csv",
				"vorsteuerkonten.csv", "umsatzsteuerkonten.csv")), new TreeSet<> (Arrays.asList (folder.list ())));
		// index.xml names the DTD beside it and must be valid against it
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance ();
		// Validating mode makes the parser read the DTD that index.xml refers to. The handler set
		// below turns validity errors into exceptions, which the default handler would not do.
		factory.setValidating (true);
		DocumentBuilder builder = factory.newDocumentBuilder ();
		builder.setErrorHandler (new ErrorHandler () {
			// Warnings are ignored; only errors and fatal errors fail the parse.
			@Override
			public void warning (SAXParseException e) {
			}

			@Override
			public void error (SAXParseException e) throws SAXParseException {
				throw e;
			}

			@Override
			public void fatalError (SAXParseException e) throws SAXParseException {
				throw e;
			}
		});
		builder.parse (new File (folder, "index.xml"));
		// one row per payment: the split receipt gives two
		List<String> rows = Files.readAllLines (new File (folder, "buchungen.csv").toPath (), StandardCharsets.UTF_8);
		// The text before the first semicolon of each row is the quoted receipt number. Receipts 1
		// and 2 appear once and split receipt 3 twice, one row per payment, giving four rows and
		// no header row.
		assertEquals (Arrays.asList ("\"1\"", "\"2\"", "\"3\"", "\"3\""),
				rows.stream ().map (r -> r.substring (0, r.indexOf (';'))).collect (Collectors.toList ()));
		dataCenter.closeFileContext ();
		dataCenter.dispose ();
	}

	@Test
	public void theIndexDeclaresTheDecimalSymbolAndRecordDelimiterOfTheCsvFiles () throws Exception {
		SettingsManager settings = SettingsManager.getInstance ();
		// The shared singleton's format is kept so the finally block can restore it for later
		// tests.
		CsvNumberFormat csvFormat = settings.getCsvNumberFormat ();
		// a CSV format other than the number format of the JVM's locale
		settings.setCsvNumberFormat (new DecimalFormatSymbols ().getDecimalSeparator () == ',' ? CsvNumberFormat.DOT : CsvNumberFormat.COMMA);
		DataCenter dataCenter = TestData.newYear (2023);
		try {
			GDPdUBuilder builder = new GDPdUBuilder (dataCenter, Arrays.asList (
					TestData.addReceipt (dataCenter, Date.getDate (2023, 3, 5), 500, "100.00", "Beratung")));
			String index = builder.getIndex ("b.csv", "k.csv", "v.csv", "u.csv").toString ();
			// The lazy group captures the text of the first DecimalSymbol element.
			Matcher symbol = Pattern.compile ("<DecimalSymbol>(.*?)</DecimalSymbol>").matcher (index);
			assertTrue (symbol.find ());
			// The 100.00 amount must appear quoted with the declared symbol between 100 and 00,
			// which ties the index to the CSV content.
			assertTrue (builder.getReceiptsCSV ().toString ().contains ("\"100" + symbol.group (1) + "00\""));
			// The record delimiter must be declared as CR LF, written as the character references
			// 13 and 10.
			assertTrue (index.contains ("<RecordDelimiter>&#13;&#10;</RecordDelimiter>"));
		} finally {
			settings.setCsvNumberFormat (csvFormat);
			dataCenter.dispose ();
		}
	}

	/**
	 * Builds a payment from a net amount on the given booking account with TestData's outgoing tax
	 * account. The second argument is passed as null.
	 */
	private static Payment payment (DataCenter dataCenter, int bookingAccount, String net, String text) {
		return PaymentFactory.createPaymentFromAmountExcludingTax (dataCenter.getBookingAccountList ().getByAccountNumber (bookingAccount),
				null, dataCenter.getTaxAccountList ().getByAccountNumber (TestData.TAX_OUTGOING_19), new BigDecimal (net), text);
	}
}
