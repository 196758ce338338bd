/*
 * Drives the receipt input dialog as a user would. The main window is built on the event thread
 * around a fresh year, and the menu item whose action is an ActionReceiptInput is clicked.
 * ModalAnswer.next hands the dialog that opens to a block of steps, which fill panels and press
 * buttons found by type or by their TextPool labels. Message boxes raised along the way are
 * answered by ModalAnswer objects set up before the click that raises them and checked after the
 * dialog has run. The saved receipts are then read from the receipt group manager and their
 * description, totals, payment count and paid state compared.
 */
package de.fenbebex.eur.receipt.gui;

import static de.fenbebex.eur.gui.ModalAnswer.click;
import static de.fenbebex.eur.gui.ModalAnswer.find;
import static de.fenbebex.eur.gui.ModalAnswer.findAll;
import static de.fenbebex.eur.gui.ModalAnswer.onEventThread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.fenbebex.eur.TestData;
import de.fenbebex.eur.accounts.gui.AccountComboBox;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.gui.MainWindow;
import de.fenbebex.eur.gui.ModalAnswer;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.gui.WindowManager;
import de.fenbebex.eur.gui.actions.ActionReceiptInput;
import de.fenbebex.eur.gui.metadata.MetaDataDialog;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.payment.Payment;
import de.fenbebex.guitools.components.AutocompleteComboBox;
import de.fenbebex.guitools.components.JFloatField;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.TransferHandler;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mustangproject.Invoice;
import org.mustangproject.Item;
import org.mustangproject.Product;
import org.mustangproject.TradeParty;
import org.mustangproject.ZUGFeRD.ZUGFeRDExporterFromA3;

/**
 * Job 6: Receipt ▸ Enter receipt opens the input dialog; a simple and a split receipt are saved
 * through its panels, and an e-invoice dropped onto the dialog fills the receipt.
 */
public class ReceiptInputJobTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder ();

	/**
	 * A fresh year for each test, built in openWindow and closed and disposed in closeWindow.
	 */
	private DataCenter dataCenter;
	private MainWindow window;
	/**
	 * The shared SettingsManager value from before the test, put back in closeWindow so that a
	 * changed setting does not carry over into other tests.
	 */
	private boolean attachmentsAllowed;

	@Before
	public void openWindow () throws Exception {
		attachmentsAllowed = SettingsManager.getInstance ().attachmentsAllowed ();
		dataCenter = TestData.newYear (2024);
		// The window is created on the event thread, as Swing components should be; the field is
		// assigned from inside the lambda.
		onEventThread (() -> window = new MainWindow (new WindowManager (), dataCenter));
	}

	@After
	public void closeWindow () throws Exception {
		SettingsManager.getInstance ().setAttachmentsAllowed (attachmentsAllowed);
		onEventThread (() -> window.dispose ());
		dataCenter.closeFileContext ();
		dataCenter.dispose ();
	}

	/**
	 * The timeout makes the test fail instead of waiting forever if a modal dialog is left without
	 * an answer.
	 */
	@Test (timeout = 60000)
	public void simpleAndSplitReceiptsAreSavedWithTheirAmounts () throws Exception {
		// Holds the answer to the message box that the first save attempt raises; it is assigned
		// inside the steps and checked after the dialog has run.
		ModalAnswer<?>[] error = new ModalAnswer<?>[1];
		ModalAnswer<ReceiptInputDialog> input = enterReceipts (dialog -> {
			SimpleReceiptInput simple = find (SimpleReceiptInput.class, dialog, p -> true);
			select (dialog, simple);
			// German input pasted into the amount field; without a description saving is refused
			find (JFloatField.class, simple, f -> true).replaceSelection ("1.234,56");
			// Set up before the click, so the message box about the missing description is
			// answered with OK; its message is compared at the end.
			error[0] = ModalAnswer.option (JOptionPane.OK_OPTION);
			click (dialog, saveNext ());
			// With a description the same amount now saves. The assertion below expects 1037.45
			// net and 197.11 tax: 1234.56 / 1.19 = 1037.445… rounded, with the tax as the
			// remainder.
			editor (find (AutocompleteComboBox.class, simple, c -> true)).setText ("Papier");
			click (dialog, saveNext ());

			SplitReceiptInput split = find (SplitReceiptInput.class, dialog, p -> true);
			select (dialog, split);
			IndependentPaymentsInputPanel independent = find (IndependentPaymentsInputPanel.class, split, p -> true);
			// the receipt's own description comes before the payment panels
			editor (find (AutocompleteComboBox.class, split, c -> true)).setText ("Einkauf");
			// saving the simple receipt has cleared the tax accounts of the split panels
			selectInputTax (independent);
			// Amounts in this panel are gross. 119 and 59.50 at 19 % give 100.00 + 50.00 = 150.00
			// net and 19.00 + 9.50 = 28.50 tax, the values asserted for Einkauf.
			addPayment (independent, "Toner", "119");
			addPayment (independent, "Porto", "59.50");
			click (dialog, saveNext ());

			// percent split: 50 % of 200.00 on each of two booking accounts
			editor (find (AutocompleteComboBox.class, split, c -> true)).setText ("Miete");
			PercentPaymentsInputPanel percent = find (PercentPaymentsInputPanel.class, split, p -> true);
			// The percent panel is selected in the split input's tabbed pane, so that this receipt
			// is entered through it rather than through the independent panel.
			find (JTabbedPane.class, split, t -> t.indexOfComponent (percent) >= 0).setSelectedComponent (percent);
			selectInputTax (percent);
			// 200 gross splits into two halves of 100.00. Each has 100 / 1.19 = 84.03 net, so the
			// receipt shows 168.06 net and 200 − 168.06 = 31.94 tax.
			find (JFloatField.class, percent, f -> true).setText ("200");
			// The button label comes from a TextPool pattern formatted with an empty argument and
			// trimmed, giving the text shown on the button.
			click (dialog, String.format (TextPool.getString ("buttonSaveDone"), "").trim ());
		});
		// Checked in order: first the steps run on the input dialog, then the answer to the
		// description error.
		input.check ();
		error[0].check ();
		assertEquals (TextPool.getString ("msgInvalidDescription"), error[0].getMessage ());

		// Sorted by the receipts' natural order, which the assertions below expect to be Papier,
		// Einkauf, Miete.
		List<AbstractReceipt> receipts = dataCenter.getReceiptGroupManager ().getAllReceiptsGroup ().stream ().sorted ().toList ();
		assertEquals (3, receipts.size ());
		assertAmounts (receipts.get (0), "Papier", "1037.45", "197.11", "1234.56", 1);
		assertAmounts (receipts.get (1), "Einkauf", "150.00", "28.50", "178.50", 2);
		assertAmounts (receipts.get (2), "Miete", "168.06", "31.94", "200.00", 2);
	}

	@Test (timeout = 60000)
	public void anEInvoiceDroppedOntoTheDialogFillsTheReceipt () throws Exception {
		// Attachments are switched on so that the dropped file can be stored with the receipt;
		// closeWindow restores the old value.
		SettingsManager.getInstance ().setAttachmentsAllowed (true);
		File invoice = eInvoice ();
		ModalAnswer<?>[] answers = new ModalAnswer<?>[2];
		ModalAnswer<ReceiptInputDialog> input = enterReceipts (dialog -> {
			select (dialog, find (SimpleReceiptInput.class, dialog, p -> true));
			// Answers YES to the message box that reports metadata found in the file; its message
			// is compared after the dialog has run.
			answers[0] = ModalAnswer.option (JOptionPane.YES_OPTION);
			// The metadata dialog that follows gets all its checkboxes ticked and is confirmed
			// with OK, and only then is the save scheduled.
			answers[1] = ModalAnswer.next (MetaDataDialog.class, metaData -> {
				findAll (JCheckBox.class, metaData).forEach (box -> box.setSelected (true));
				ModalAnswer.ok (metaData);
				// saves once the values are in the panels, after the drop is handled
				Timer save = new Timer (100, e -> click (dialog, String.format (TextPool.getString ("buttonSaveDone"), "").trim ()));
				save.setRepeats (false);
				save.start ();
			});
			// Calls the dialog's TransferHandler directly with a file-list transferable in place
			// of a real drag and drop.
			dialog.getTransferHandler ().importData (new TransferHandler.TransferSupport (dialog, files (invoice)));
		});
		input.check ();
		answers[0].check ();
		answers[1].check ();
		assertEquals (TextPool.getString ("msgMetaDataFound"), answers[0].getMessage ());

		AbstractReceipt receipt = dataCenter.getReceiptGroupManager ().getAllReceiptsGroup ().stream ().findFirst ().get ();
		// Here the invoice gives the net amount: 1037.45 × 0.19 = 197.1155, rounded to 197.12, so
		// the gross is 1234.57. That is one cent more than the same net reached from a typed gross
		// amount in the other test.
		assertAmounts (receipt, "Papier GmbH", "1037.45", "197.12", "1234.57", 1);
		assertEquals ("RE-4711", receipt.getId ());
		// Waits up to 200 × 50 ms = 10 s for the attachment, which may appear after the receipt is
		// already saved.
		for (int i = 0; i < 200 && !receipt.hasAttachments (); i++) {
			Thread.sleep (50);
		}
		assertEquals (invoice.getName (), receipt.getAttachments ().get (0).getFilename ());
	}

	/** Opens Receipt ▸ Enter receipt in the main window and answers the dialog with {@code steps}. */
	private ModalAnswer<ReceiptInputDialog> enterReceipts (java.util.function.Consumer<ReceiptInputDialog> steps) throws Exception {
		// Generic arrays cannot be created, so a raw array is used unchecked; the array lets the
		// lambda pass the answer out.
		@SuppressWarnings ("unchecked")
		ModalAnswer<ReceiptInputDialog>[] answer = new ModalAnswer[1];
		onEventThread (() -> {
			// The menu item is found by the type of its action, not by its text.
			JMenuItem item = findAll (JMenuItem.class, window.getJMenuBar ()).stream ()
					.filter (i -> i.getAction () instanceof ActionReceiptInput).findFirst ().get ();
			// Set up before doClick, so the dialog that the click opens is handed to steps.
			answer[0] = ModalAnswer.next (ReceiptInputDialog.class, steps);
			item.doClick ();
		});
		return answer[0];
	}

	private static void select (ReceiptInputDialog dialog, AbstractReceiptInput input) {
		// Selects the tab of the dialog's tabbed pane that holds the given input panel.
		find (JTabbedPane.class, dialog.getContentPane (), t -> t.indexOfComponent (input) >= 0).setSelectedComponent (input);
	}

	private static void addPayment (IndependentPaymentsInputPanel panel, String text, String amount) {
		// Fills the first description combo and the first amount field of the panel, then presses
		// its add button.
		editor (find (AutocompleteComboBox.class, panel, c -> true)).setText (text);
		find (JFloatField.class, panel, f -> true).setText (amount);
		click (panel, TextPool.getString ("buttonAddPayment"));
	}

	/** Picks the 19 % input tax account in a split panel. */
	private static void selectInputTax (MultiplePaymentsInputPanel panel) {
		// The AccountComboBox is picked by its tooltip text rather than by position, so only the
		// tax account box matches.
		String tooltip = TextPool.getString ("tooltipInputTaxOutgoingAccount");
		find (AccountComboBox.class, panel, c -> tooltip.equals (c.getToolTipText ())).setSelectedAccount (TestData.TAX_OUTGOING_19);
	}

	private static JTextField editor (AutocompleteComboBox<?> comboBox) {
		// The editable combo's editor component is the text field that takes typed text; setting
		// its text fills the description.
		return (JTextField) comboBox.getEditor ().getEditorComponent ();
	}

	private static String saveNext () {
		// Uses the same label pattern as the Save-done button: formatted with an empty argument
		// and trimmed.
		return String.format (TextPool.getString ("buttonSaveNext"), "").trim ();
	}

	private static void assertAmounts (AbstractReceipt r, String text, String net, String tax, String gross, int payments) {
		assertEquals (text, r.getReceiptDescription ());
		// BigDecimal.equals also compares scale, so the totals must come back with exactly two
		// decimals, e.g. 150.00 and not 150.
		assertEquals (new BigDecimal (net), r.amountTotalExcludingTax ());
		assertEquals (new BigDecimal (tax), r.amountTotalTaxOutgoing ());
		// The gross amount is not read from the receipt but summed from its payments, starting at
		// zero.
		assertEquals (new BigDecimal (gross), r.getPayments ().stream ().map (Payment::getAmountIncludingTax).reduce (BigDecimal.ZERO, BigDecimal::add));
		assertEquals (payments, r.getPayments ().size ());
		assertTrue (r.isPaid ());
	}

	/** A PDF with an embedded e-invoice over 1037.45 net plus 19 %. */
	private File eInvoice () throws Exception {
		// A blank one-page PDF is built in memory and passed to the exporter, which embeds the
		// invoice in it and writes the file.
		ByteArrayOutputStream pdf = new ByteArrayOutputStream ();
		try (PDDocument document = new PDDocument ()) {
			PDPage page = new PDPage ();
			page.setResources (new PDResources ());
			document.addPage (page);
			document.save (pdf);
		}
		// One item of 1037.45 at quantity one with VAT rate 19, so the invoice net is 1037.45; the
		// number and the sender name are asserted after the drop.
		Invoice invoice = new Invoice ().setNumber ("RE-4711").setIssueDate (new Date ()).setDueDate (new Date ()).setDeliveryDate (new Date ())
				.setSender (new TradeParty ("Papier GmbH", "Weg 1", "12345", "Berlin", "DE").addVATID ("DE123456789"))
				.setRecipient (new TradeParty ("Erika Muster", "Gasse 2", "54321", "Hamburg", "DE"))
				.addItem (new Item (new Product ("Papier", "", "C62", new BigDecimal (19)), new BigDecimal ("1037.45"), BigDecimal.ONE));
		File file = new File (tmp.getRoot (), "rechnung.pdf");
		// ignorePDFAErrors lets the exporter load the plain PDF made above; producer and creator
		// are set to fixed text.
		ZUGFeRDExporterFromA3 exporter = new ZUGFeRDExporterFromA3 ().ignorePDFAErrors ().load (pdf.toByteArray ())
				.setProducer ("test").setCreator ("test");
		exporter.setTransaction (invoice);
		exporter.export (file.getPath ());
		return file;
	}

	private static Transferable files (File file) {
		// Offers only the Java file list flavor and returns the one file for any flavor asked for.
		return new Transferable () {
			@Override
			public DataFlavor[] getTransferDataFlavors () {
				return new DataFlavor[] { DataFlavor.javaFileListFlavor };
			}

			@Override
			public boolean isDataFlavorSupported (DataFlavor flavor) {
				return DataFlavor.javaFileListFlavor.equals (flavor);
			}

			@Override
			public Object getTransferData (DataFlavor flavor) {
				return List.of (file);
			}
		};
	}
}
