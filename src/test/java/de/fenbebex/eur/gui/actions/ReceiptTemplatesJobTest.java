/*
 * Tests for receipt templates. Each test builds its own year data through TestData, drives the
 * actions and panels directly, and ends with closeFileContext followed by dispose. GUI steps run
 * inside SwingUtilities.invokeAndWait, with DialogDriver or DialogAnswerer answering the dialogs
 * the actions open. Checked exceptions are wrapped in IllegalStateException because the Runnable
 * cannot throw them. Files go to the per-test temporary folder. Round trips write a year with
 * writeAllData and read it into a fresh DataCenter through FileDataHandler.readAllData, so
 * whatever comes back can only come from the file.
 */
package de.fenbebex.eur.gui.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.fenbebex.datetools.Date;
import de.fenbebex.eur.TestData;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.FileDataHandler;
import de.fenbebex.eur.gui.DialogDriver;
import de.fenbebex.eur.gui.ReceiptTemplateEditorPanel;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.DuplicateReceiptIdChecker;
import de.fenbebex.eur.receipt.SimpleReceipt;
import de.fenbebex.eur.receipt.SimpleReceiptTemplate;
import de.fenbebex.eur.receipt.SplitReceiptTemplate;
import de.fenbebex.eur.receipt.payment.PaymentFactory;
import de.fenbebex.eur.receipt.gui.SimpleReceiptInput;
import de.fenbebex.eur.receipt.gui.SimpleReceiptTemplateSettingsPanel;
import de.fenbebex.eur.receipt.gui.SplitReceiptTemplateSettingsPanel;
import de.fenbebex.guitools.components.AutocompleteComboBox;
import de.fenbebex.eur.gui.DialogAnswerer;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job 32: "New template from this receipt" (receipt popup) adds a template that counts as a change
 * of the file, and choosing it in the receipt input fills a new receipt with the receipt's values.
 */
public class ReceiptTemplatesJobTest {

	/**
	 * JUnit creates a fresh folder for each test and deletes it afterwards, so tests can reuse
	 * file names such as source.eux without clashing.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder ();

	@Test
	public void aTemplateFromAReceiptFillsANewReceipt () throws Exception {
		DataCenter dataCenter = TestData.newYear (2024);
		// pens is the receipt the template is made from, and its values are compared with the new
		// receipt at the end.
		SimpleReceipt pens = TestData.addReceipt (dataCenter, Date.getDate (2024, 6, 1), 111, "9.90", "Pens");
		// Saving first clears the change flag, as the assertFalse shows; without it the later
		// assertTrue could pass on changes made while building the test data.
		dataCenter.writeAllData (new File (tmp.getRoot (), "year.eux").getPath (), false);
		assertFalse (dataCenter.dataHasChanged ());

		// invokeAndWait returns only after the Runnable has finished on the event thread, so the
		// asserts below see the action's effects.
		SwingUtilities.invokeAndWait (() -> {
			JFrame parent = new JFrame ();
			try (DialogDriver driver = new DialogDriver ()) {
				// The answer for the new-template dialog is registered before the action runs,
				// since that dialog opens inside actionPerformed.
				driver.on (DialogDriver.titled (TextPool.getString ("titleNewPaymentTemplate")), dialog -> DialogDriver.press (dialog, null));
				new ActionReceiptTemplateFromReceipt (parent, dataCenter, pens).actionPerformed (null);
			} catch (Exception e) {
				throw new IllegalStateException (e);
			}
			// The parent frame is disposed only after the driver has been closed by the try block.
			parent.dispose ();
		});
		// Adding the template is the only change since the save, so it alone must set the flag.
		assertTrue (dataCenter.dataHasChanged ());
		// Passing the class filters the list to simple templates; exactly one must exist, and
		// templates.get(0) below relies on that.
		List<SimpleReceiptTemplate> templates = dataCenter.getReceiptTemplateList ().getReceiptTemplates (SimpleReceiptTemplate.class);
		assertEquals (1, templates.size ());

		SwingUtilities.invokeAndWait (() -> {
			// A fresh input for receipt 2 dated in July, so only the chosen template can supply
			// the description, the accounts and the amounts.
			SimpleReceiptInput input = new SimpleReceiptInput (dataCenter, new DuplicateReceiptIdChecker (dataCenter));
			input.setCurrentReceiptNumber (2);
			input.setDateInputValue (Date.getDate (2024, 7, 1).toJavaCalendar ());
			// The first AutocompleteComboBox found in the panel is taken as the template chooser;
			// selecting the template there fills the input.
			DialogAnswerer.find (AutocompleteComboBox.class, input, c -> true).setSelectedItem (templates.get (0));
			try {
				// createYourReceiptNow builds the receipt from the current input, and any
				// exception it throws fails the test through the rethrow below.
				AbstractReceipt receipt = input.createYourReceiptNow ();
				assertEquals ("Pens", receipt.getReceiptDescription ());
				assertEquals (pens.getAllBookingAccountNumbers (), receipt.getAllBookingAccountNumbers ());
				assertEquals (pens.getAllTaxAccountNumbers (), receipt.getAllTaxAccountNumbers ());
				// compareTo instead of equals, because BigDecimal.equals also compares scale and
				// would tell 9.90 from 9.9.
				assertEquals (0, pens.amountTotalExcludingTax ().compareTo (receipt.amountTotalExcludingTax ()));
				assertEquals (0, pens.amountTotalTaxOutgoing ().compareTo (receipt.amountTotalTaxOutgoing ()));
			} catch (Exception e) {
				throw new IllegalStateException (e);
			}
		});
		// Close the file context before dispose, the order every test here uses.
		dataCenter.closeFileContext ();
		dataCenter.dispose ();
	}

	@Test
	public void importInTheEditorGoesIntoTheEditorsList () throws Exception {
		DataCenter source = TestData.newYear (2024);
		// The source holds one simple and one split template, while the editor below is typed to
		// SimpleReceiptTemplate.
		source.getReceiptTemplateList ().add (new SimpleReceiptTemplate ("Miete"));
		source.getReceiptTemplateList ().add (new SplitReceiptTemplate ("Tanken"));
		File file = new File (tmp.getRoot (), "source.eux");
		source.writeAllData (file.getPath (), false);
		// The target year starts with no templates, which the final isEmpty check depends on.
		DataCenter dataCenter = TestData.newYear (2024);

		SwingUtilities.invokeAndWait (() -> {
			ReceiptTemplateEditorPanel<SimpleReceiptTemplate> editor = new ReceiptTemplateEditorPanel<> (null, dataCenter,
					dataCenter.getReceiptTemplateList (), new SimpleReceiptTemplateSettingsPanel (dataCenter), SimpleReceiptTemplate.class);
			// Called before the import so the editor's working list is set up as when its dialog
			// opens.
			editor.dialogOpens ();
			// Given YES_OPTION and the source file to answer with; it also records the messages
			// shown, which the next assertion reads.
			try (DialogAnswerer answerer = new DialogAnswerer (JOptionPane.YES_OPTION, file)) {
				// The import button is found by the class of its action, not by its label.
				DialogAnswerer.find (JButton.class, editor, b -> b.getAction () instanceof ActionImportPaymentTemplates).doClick ();
				// the question counts only the simple template, which is all that arrives
				assertEquals (String.format (TextPool.getString ("msgPaymentTemplatesRead"), 1), answerer.getMessages ().get (0));
			}
			// getResult is the editor's working list, and it must hold Miete alone.
			assertEquals (List.of ("Miete"), editor.getResult ().stream ().map (t -> t.getDescription ()).collect (Collectors.toList ()));
			// listChanged confirms that the editor sees its own list as edited.
			assertTrue (editor.listChanged ());
		});
		// the file's list changes only on OK
		assertTrue (dataCenter.getReceiptTemplateList ().getReceiptTemplates ().isEmpty ());
		// Both years are closed and disposed in the same order.
		for (DataCenter d : new DataCenter[] { source, dataCenter }) {
			d.closeFileContext ();
			d.dispose ();
		}
	}

	@Test
	public void aSplitTemplateMadeWithoutPaymentsOpensInTheDialogAgain () throws Exception {
		DataCenter dataCenter = TestData.newYear (2024);
		SwingUtilities.invokeAndWait (() -> {
			// "Neu…" in the split tab, confirmed without a payment
			dataCenter.getReceiptTemplateList ().add (new SplitReceiptTemplateSettingsPanel (null, dataCenter).createTemplate ("Leer"));
			// Index 1 of the edit dialog's panels is the split tab; the cast is unchecked because
			// getPanels does not carry the template type.
			@SuppressWarnings ("unchecked")
			ReceiptTemplateEditorPanel<SplitReceiptTemplate> splitTab =
					(ReceiptTemplateEditorPanel<SplitReceiptTemplate>) new ActionDialogEditReceiptTemplates (null, dataCenter).getPanels ().get (1);
			// The template without payments, added before the dialog was built, must still be
			// listed first in the split tab.
			assertEquals ("Leer", splitTab.getResult ().get (0).getDescription ());
		});
		dataCenter.closeFileContext ();
		dataCenter.dispose ();
	}

	@Test
	public void aDefaultSplitTemplateStaysDefaultAfterSavingAndReading () throws Exception {
		DataCenter dataCenter = TestData.newYear (2024);
		SplitReceiptTemplate tanken = new SplitReceiptTemplate ("Tanken");
		// The default flag is the only property this round trip checks.
		tanken.setDefault (true);
		dataCenter.getReceiptTemplateList ().add (tanken);
		File file = new File (tmp.getRoot (), "default.eux");
		dataCenter.writeAllData (file.getPath (), false);
		// A fresh DataCenter, so the flag read back can only come from the file.
		DataCenter reread = DataCenter.create ();
		FileDataHandler.readAllData (reread, file.getPath ());
		// get(0) is Tanken, the only template written.
		assertTrue (reread.getReceiptTemplateList ().getReceiptTemplates ().get (0).isDefault ());
		for (DataCenter d : new DataCenter[] { dataCenter, reread }) {
			d.closeFileContext ();
			d.dispose ();
		}
	}

	/**
	 * Writes a file whose one split template "Tanken" has a payment on {@code first} and one on 100.
	 */
	private File writeSplitTemplate (DataCenter source, BookingAccount first) throws Exception {
		// Two payments: 238.00 gross on first with TAX_OUTGOING_19 as the outgoing tax account,
		// then 15.00 gross on account 100 with no tax account. The import tests check the order,
		// accounts and count of these.
		SplitReceiptTemplate tanken = new SplitReceiptTemplate ("Tanken");
		tanken.setPayments (new ArrayList<> (List.of (
				PaymentFactory.createPaymentFromAmountIncludingTax (first, null,
						source.getTaxAccountList ().getByAccountNumber (TestData.TAX_OUTGOING_19), new BigDecimal ("238.00"), "Benzin"),
				PaymentFactory.createPaymentFromAmountIncludingTax (source.getBookingAccountList ().getByAccountNumber (100), null, null,
						new BigDecimal ("15.00"), "Wäsche"))));
		source.getReceiptTemplateList ().add (tanken);
		// Both import tests use this name; the per-test temporary folder keeps the files apart.
		File file = new File (tmp.getRoot (), "source.eux");
		source.writeAllData (file.getPath (), false);
		return file;
	}

	@Test
	public void anImportAnsweredNoLeavesTheOpenFilesAccountsAsTheyWere () throws Exception {
		DataCenter source = TestData.newYear (2024);
		// Account 199 is built here and exists only in the source file, so finding it in the
		// target would show that a refused import still added it.
		File file = writeSplitTemplate (source, new BookingAccount (199, "Nur in A"));
		DataCenter dataCenter = TestData.newYear (2024);
		SwingUtilities.invokeAndWait (() -> {
			// NO_OPTION refuses the import's question.
			try (DialogAnswerer answerer = new DialogAnswerer (JOptionPane.NO_OPTION, file)) {
				new ActionImportPaymentTemplates (null, dataCenter).actionPerformed (null);
			}
		});
		assertFalse (dataCenter.getBookingAccountList ().hasAccountNumber (199));
		for (DataCenter d : new DataCenter[] { source, dataCenter }) {
			d.closeFileContext ();
			d.dispose ();
		}
	}

	@Test
	public void anImportedSplitTemplateKeepsItsPaymentsAndTheFileSaves () throws Exception {
		DataCenter source = TestData.newYear (2024);
		// The first payment uses account 111, which a fresh TestData year also has.
		File file = writeSplitTemplate (source, source.getBookingAccountList ().getByAccountNumber (111));
		DataCenter dataCenter = TestData.newYear (2024);
		SwingUtilities.invokeAndWait (() -> {
			try (DialogAnswerer answerer = new DialogAnswerer (JOptionPane.YES_OPTION, file)) {
				new ActionImportPaymentTemplates (null, dataCenter).actionPerformed (null);
			}
		});
		// get(0) is the only template imported; its payments are read from a copy.
		SplitReceiptTemplate imported = (SplitReceiptTemplate) dataCenter.getReceiptTemplateList ().getReceiptTemplates ().get (0).getCopy ();
		// The payments arrive in the order written, 111 and then 100.
		assertEquals (List.of (111, 100), imported.getPayments ().stream ().map (p -> p.getBookingAccount ().getAccountNumber ()).collect (Collectors.toList ()));
		assertEquals (TestData.TAX_OUTGOING_19, imported.getPayments ().get (0).getTaxAccountOutgoing ().getAccountNumber ());
		File saved = new File (tmp.getRoot (), "saved.eux");
		// The target is saved after the import, and reading it back must keep both payments.
		dataCenter.writeAllData (saved.getPath (), false);
		DataCenter reread = DataCenter.create ();
		FileDataHandler.readAllData (reread, saved.getPath ());
		assertEquals (2, ((SplitReceiptTemplate) reread.getReceiptTemplateList ().getReceiptTemplates ().get (0)).getPayments ().size ());
		for (DataCenter d : new DataCenter[] { source, dataCenter, reread }) {
			d.closeFileContext ();
			d.dispose ();
		}
	}
}
