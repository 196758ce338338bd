/*
 * Round-trips master data through export files and back. The first test fills a source year with
 * an extra booking account, tax account, plugin and receipt template, and saves it as a year file.
 * It exports the four lists through menu actions and imports them into a fresh target year through
 * the editors' import buttons and one menu action. It also imports the tax accounts of a second
 * fresh year straight from the year file. Lists are compared as the XML the program writes for
 * them, so two lists count as equal only when every written field matches. The second test cancels
 * the file chooser and checks that no file appears. The helpers find menu items and buttons by
 * their action class, answer file choosers and yes questions through DialogAnswerer, and tick
 * every row of a selection dialog through ModalAnswer.
 */
package de.fenbebex.eur.gui.actions;

import static de.fenbebex.eur.gui.ModalAnswer.find;
import static de.fenbebex.eur.gui.ModalAnswer.findAll;
import static de.fenbebex.eur.gui.ModalAnswer.onEventThread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import de.fenbebex.eur.TestData;
import de.fenbebex.eur.YearFileContent;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.accounts.TaxAccount;
import de.fenbebex.eur.calculation.plugins.EurPlugin;
import de.fenbebex.eur.calculation.plugins.PlainHTMLPlugin;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.RoundingStrategy;
import de.fenbebex.eur.gui.BookingAccountListEditor;
import de.fenbebex.eur.gui.CalculationPluginEditor;
import de.fenbebex.eur.gui.DialogAnswerer;
import de.fenbebex.eur.gui.MainWindow;
import de.fenbebex.eur.gui.ModalAnswer;
import de.fenbebex.eur.gui.TaxAccountListEditor;
import de.fenbebex.eur.gui.WindowManager;
import de.fenbebex.eur.receipt.ReceiptTemplate;
import de.fenbebex.eur.receipt.SimpleReceiptTemplate;
import de.fenbebex.guitools.dialogs.StandardDialog;
import de.fenbebex.xmltools.AutoclosingXMLStreamWriter;

import java.awt.Container;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job 26: booking accounts, tax accounts, plugins and receipt templates go out through File ▸ Export
 * and come back through the editors' import buttons and File ▸ Import; a whole year file is a source
 * too.
 */
public class MasterDataFilesJobTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder ();

	@Test
	public void exportedFilesImportBackToEqualLists () throws Exception {
		DataCenter source = TestData.newYear (2023);
		YearFileContent.setOwner (source, "Erika Muster");
		source.getBookingAccountList ().add (new BookingAccount (4711, "Fotobedarf", true, BookingAccount.AccountType.OUTGOING_ACCOUNT));
		source.getTaxAccountList ().add (new TaxAccount (4712, "Sondersatz", new BigDecimal ("10.7"), RoundingStrategy.NONE, true,
				TaxAccount.AccountType.INCOMING_TAX));
		source.setPluginList (new ArrayList<> (Collections.singletonList (new PlainHTMLPlugin ("Umsatzliste", "<p>Umsatz</p>"))));
		SimpleReceiptTemplate template = new SimpleReceiptTemplate ("Miete");
		template.setBookingAccountNumber (111);
		template.setAmount (new BigDecimal ("500.00"));
		source.getReceiptTemplateList ().add (template);
		File eux = new File (tmp.getRoot (), "year.eux");
		// The year file is written before any window opens and later serves as the import source
		// for the third data center's tax account editor.
		source.writeAllData (eux.getPath (), false);
		File eua = new File (tmp.getRoot (), "konten.eua");
		File eut = new File (tmp.getRoot (), "steuern.eut");
		File eup = new File (tmp.getRoot (), "plugins.eup");
		File euv = new File (tmp.getRoot (), "vorlagen.euv");
		DataCenter target = TestData.newYear (2024);
		DataCenter fromYearFile = TestData.newYear (2024);
		// Source and target must differ at first, or the equality checks at the end would prove
		// nothing.
		assertNotEquals (bookingAccounts (source), bookingAccounts (target));
		assertNotEquals (taxAccounts (source), taxAccounts (target));

		onEventThread (() -> {
			MainWindow window = new MainWindow (new WindowManager (), source);
			// Booking and tax accounts go straight to the file chooser. Plugins and templates
			// first show a selection dialog, so they go through selectAllAndRun.
			run (menuItem (window, ActionExportBookingAccounts.class), eua);
			run (menuItem (window, ActionExportTaxAccounts.class), eut);
			selectAllAndRun (menuItem (window, ActionExportPlugins.class), eup);
			selectAllAndRun (menuItem (window, ActionExportPaymentTemplates.class), euv);
			window.dispose ();

			MainWindow targetWindow = new MainWindow (new WindowManager (), target);
			run (importButton (new BookingAccountListEditor (targetWindow, target)), eua);
			// The editor is given the target's own tax account list, so the imported accounts land
			// in the target.
			run (importButton (new TaxAccountListEditor (targetWindow, target, target.getTaxAccountList ())), eut);
			CalculationPluginEditor pluginEditor = new CalculationPluginEditor (targetWindow, target, target.getPluginList ());
			run (importButton (pluginEditor), eup);
			// The plugin editor's data is saved before the window closes, ahead of the plugin
			// comparison below.
			pluginEditor.saveDialogData ();
			// Templates come back through a menu action of the target window rather than an editor
			// button.
			run (menuItem (targetWindow, ActionImportPaymentTemplates.class), euv);
			targetWindow.dispose ();

			MainWindow yearFileWindow = new MainWindow (new WindowManager (), fromYearFile);
			// Here the source is the whole .eux year file, not an exported list; the tax accounts
			// read from it must equal the source's.
			run (importButton (new TaxAccountListEditor (yearFileWindow, fromYearFile, fromYearFile.getTaxAccountList ())), eux);
			yearFileWindow.dispose ();
		});

		assertEquals (bookingAccounts (source), bookingAccounts (target));
		assertEquals (taxAccounts (source), taxAccounts (target));
		assertEquals (plugins (source), plugins (target));
		assertEquals (templates (source), templates (target));
		assertEquals (taxAccounts (source), taxAccounts (fromYearFile));
		// Each of the three data centers is closed and disposed.
		for (DataCenter dataCenter : new DataCenter[] { source, target, fromYearFile }) {
			dataCenter.closeFileContext ();
			dataCenter.dispose ();
		}
	}

	@Test
	public void aCancelledExportWritesNoFile () throws Exception {
		DataCenter source = TestData.newYear (2023);
		File eua = new File (tmp.getRoot (), "konten.eua");
		onEventThread (() -> {
			MainWindow window = new MainWindow (new WindowManager (), source);
			// Registered before the click, the answer selects the target file and then cancels.
			// This shows a chosen file is not written once the chooser is cancelled.
			ModalAnswer<JDialog> cancelled = ModalAnswer.next (JDialog.class, d -> {
				JFileChooser chooser = find (JFileChooser.class, d, c -> true);
				chooser.setSelectedFile (eua);
				chooser.cancelSelection ();
			});
			menuItem (window, ActionExportBookingAccounts.class).doClick ();
			cancelled.check ();
			window.dispose ();
		});
		assertFalse (eua.exists ());
		source.closeFileContext ();
		source.dispose ();
	}

	private static AbstractButton menuItem (MainWindow window, Class<? extends Action> type) {
		// findFirst().get() throws NoSuchElementException if no menu item carries an action of
		// that type.
		return findAll (JMenuItem.class, window.getJMenuBar ()).stream ().filter (i -> type.isInstance (i.getAction ())).findFirst ().get ();
	}

	private static AbstractButton importButton (Container editor) {
		// A button whose action is ActionImportAccounts or ActionImportPlugins, so one helper
		// serves all three editors.
		return find (AbstractButton.class, editor, b -> b.getAction () instanceof ActionImportAccounts || b.getAction () instanceof ActionImportPlugins);
	}

	/** Clicks {@code button}, chooses {@code file} in the file chooser and answers yes. */
	private static void run (AbstractButton button, File file) {
		// The answerer is open only for the duration of the click, so its file choice and YES
		// apply only to the dialogs that this click shows.
		try (DialogAnswerer answerer = new DialogAnswerer (JOptionPane.YES_OPTION, file)) {
			button.doClick ();
		}
	}

	/** Ticks every entry of the selection dialog, then saves to {@code file}. */
	private static void selectAllAndRun (AbstractButton button, File file) {
		// Registered before the click it answers. Column 0 is set to true through the table model
		// for every row, so all entries are exported.
		ModalAnswer<StandardDialog> selection = ModalAnswer.next (StandardDialog.class, d -> {
			JTable table = find (JTable.class, d, t -> true);
			for (int row = 0; row < table.getRowCount (); row++) {
				table.getModel ().setValueAt (Boolean.TRUE, row, 0);
			}
			ModalAnswer.ok (d);
		});
		run (button, file);
		// Checked after the click returns, once the selection dialog has been handled.
		selection.check ();
	}

	private static String bookingAccounts (DataCenter dataCenter) throws Exception {
		// Both sides of a comparison pass the same second argument, so only the list contents can
		// make the strings differ.
		return xml (w -> dataCenter.getBookingAccountList ().writeToXml (w, "booking"));
	}

	private static String taxAccounts (DataCenter dataCenter) throws Exception {
		return xml (w -> dataCenter.getTaxAccountList ().writeToXml (w, "tax"));
	}

	private static String plugins (DataCenter dataCenter) throws Exception {
		return xml (w -> {
			// Entries are written in list order, so two lists with the same entries in a different
			// order compare unequal.
			for (EurPlugin plugin : dataCenter.getPluginList ()) {
				plugin.writeToXML (w);
			}
		});
	}

	private static String templates (DataCenter dataCenter) throws Exception {
		return xml (w -> {
			for (ReceiptTemplate t : dataCenter.getReceiptTemplateList ().getReceiptTemplates ()) {
				t.writeToXML (w);
			}
		});
	}

	/**
	 * A lambda target that may throw XMLStreamException, which java.util.function.Consumer does
	 * not allow.
	 */
	private interface XmlContent {
		void write (XMLStreamWriter writer) throws XMLStreamException;
	}

	/** The list as the program writes it, to compare two lists in full. */
	private static String xml (XmlContent content) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream ();
		// Closing the writer through try-with-resources completes the output before the bytes are
		// decoded.
		try (AutoclosingXMLStreamWriter writer = AutoclosingXMLStreamWriter.createWriter (out)) {
			content.write (writer);
		}
		return new String (out.toByteArray (), StandardCharsets.UTF_8);
	}
}
