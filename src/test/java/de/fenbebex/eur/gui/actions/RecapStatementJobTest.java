/*
 * Enters recapitulative statement data for two sales of a report test year through the receipt
 * action's dialog. It checks what the receipt stores and what the shared VAT ID list holds, saves
 * and reloads that list, and runs the statement kernel over the year. The VatIdManager singleton's
 * list is swapped for an empty one at the start, then restored and written back in finally. The
 * statement's CSV is read through the links in the kernel's HTML output.
 */
package de.fenbebex.eur.gui.actions;

import static de.fenbebex.eur.gui.ModalAnswer.find;
import static de.fenbebex.eur.gui.ModalAnswer.findAll;
import static de.fenbebex.eur.gui.ModalAnswer.onEventThread;
import static org.junit.Assert.assertEquals;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.RecapitulativeStatementInfo;
import de.fenbebex.eur.data.RecapitulativeStatementType;
import de.fenbebex.eur.data.VatId;
import de.fenbebex.eur.data.VatIdList;
import de.fenbebex.eur.data.VatIdManager;
import de.fenbebex.eur.gui.ModalAnswer;
import de.fenbebex.eur.kernels.KernelRecapitulativeStatement;
import de.fenbebex.eur.kernels.ReportTestYear;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.htmltools.HtmlContext;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * Job 21: the recap. statement data of a receipt (popup ▸ Recap. statement data), the shared VAT-ID
 * list in vatid.xml, and Calculation ▸ Recap. statement over the year.
 */
public class RecapStatementJobTest {

	@Test (timeout = 60000)
	public void receiptDataVatIdListAndStatement () throws Exception {
		DataCenter dc = ReportTestYear.create ();
		VatIdManager vatIds = VatIdManager.getInstance ();
		VatIdList before = vatIds.getVatIdList ();
		try {
			vatIds.setVatIdList (new VatIdList ());
			AbstractReceipt sale19 = dc.getReceiptGroupManager ().getReceiptByReceiptNumber (1);
			AbstractReceipt sale7 = dc.getReceiptGroupManager ().getReceiptByReceiptNumber (2);
			// Only the first call passes a company name, so only it adds an entry to the VAT ID
			// list; the second call reuses the same VAT ID.
			enterData (dc, sale19, RecapitulativeStatementType.MISC_SERVICE, "ATU12345678", "Alpen GmbH");
			enterData (dc, sale7, RecapitulativeStatementType.MISC_SERVICE, "ATU12345678", null);

			RecapitulativeStatementInfo info = sale7.getRecapitulativeStatementInfo ();
			assertEquals ("ATU12345678", info.getVatId ());
			assertEquals (RecapitulativeStatementType.MISC_SERVICE, info.getType ());
			// One entry, not two, because the second call gave no company.
			assertEquals (Arrays.asList (new VatId ("Alpen GmbH", "ATU12345678")), vatIds.getVatIdList ());
			// the list outlives the program in vatid.xml
			vatIds.writeToXml ();
			vatIds.setVatIdList (new VatIdList ());
			// Emptying the list before reading shows that the entry comes from the file.
			vatIds.readFromXml ();
			assertEquals (Arrays.asList (new VatId ("Alpen GmbH", "ATU12345678")), vatIds.getVatIdList ());

			HtmlContext html = (HtmlContext) new KernelRecapitulativeStatement (dc, ReportTestYear.year (dc), "2024")
					.executeWork ().get (KernelRecapitulativeStatement.RESULT_HTML_DATA);
			// both sales of the VAT ID in one row, whole euros
			List<String> csv = ReportTestYear.linkedCsvFiles (html.toStringBuffer (), Charset.forName ("ISO-8859-15")).get (0);
			// Three lines in all, of which one data row covers both sales.
			assertEquals (3, csv.size ());
			assertEquals ("#v1.1", csv.get (0));
			// The data row splits the VAT ID into its two-letter country prefix and the rest, and
			// sums both sales into one whole-euro amount of 300 with type S.
			assertEquals ("\"AT\",\"U12345678\",\"300\",\"S\"", csv.get (2));
		} finally {
			vatIds.setVatIdList (before);
			vatIds.writeToXml ();
			dc.dispose ();
		}
	}

	/** Fills in the dialog of the receipt popup's action; a company name also saves the VAT ID. */
	private static void enterData (DataCenter dc, AbstractReceipt receipt, RecapitulativeStatementType type, String vatId, String company) throws Exception {
		@SuppressWarnings ("unchecked")
		ModalAnswer<JDialog>[] answer = new ModalAnswer[1];
		onEventThread (() -> {
			answer[0] = ModalAnswer.next (JDialog.class, dialog -> {
				@SuppressWarnings ("rawtypes")
				List<JComboBox> combos = findAll (JComboBox.class, dialog);
				// The first combo box holds the statement type; the VAT ID is set as text through
				// the second combo box's editor.
				combos.get (0).setSelectedItem (type);
				combos.get (1).getEditor ().setItem (vatId);
				if (company != null) {
					// With a company given, the checkbox is ticked and the name goes into the last
					// text field of the dialog.
					find (JCheckBox.class, dialog, c -> true).doClick ();
					List<JTextField> fields = findAll (JTextField.class, dialog);
					fields.get (fields.size () - 1).setText (company);
				}
				ModalAnswer.ok (dialog);
			});
			// The action runs in the same event-thread task, after the answer for its dialog was
			// registered.
			new ActionEditRecapitulativeStatementInfo (null, dc, receipt, true).actionPerformed (null);
		});
		// Checked once onEventThread has returned, on the test thread.
		answer[0].check ();
	}
}
