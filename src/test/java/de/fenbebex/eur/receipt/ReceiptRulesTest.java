/*
 * Tests two receipt rules against a year built by TestData.newYear. The tag list of a split
 * receipt template must come back unchanged after the year is written to a file and read into a
 * fresh DataCenter. The account change made for a linear depreciation on a split receipt must be
 * reversible through the undo manager. The second test runs dialog-raising code on the event
 * thread through ModalAnswer, with the YES answer set up before the call that asks.
 */
package de.fenbebex.eur.receipt;

import static org.junit.Assert.assertEquals;

import de.fenbebex.datetools.Date;
import de.fenbebex.eur.TestData;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.accounts.TaxAccount;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.FileDataHandler;
import de.fenbebex.eur.depreciation.DepreciationType;
import de.fenbebex.eur.depreciation.gui.DepreciationFactoryFromGui;
import de.fenbebex.eur.gui.ModalAnswer;
import de.fenbebex.eur.receipt.payment.Payment;
import de.fenbebex.eur.receipt.payment.PaymentFactory;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Rules of the receipt classes that a user sees through the jobs.
 */
public class ReceiptRulesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder ();

	/** Job 32: the tags of a split receipt template are kept when the file is saved and opened again. */
	@Test
	public void splitTemplateTagsSurviveSaveAndOpen () throws Exception {
		DataCenter dataCenter = TestData.newYear (2024);
		SplitReceiptTemplate template = new SplitReceiptTemplate ("Tanken");
		template.setPayments (new ArrayList<> ());
		template.setTaglist (List.of ("Auto", "Reise"));
		dataCenter.getReceiptTemplateList ().add (template);
		File file = new File (tmp.getRoot (), "year.eux");
		dataCenter.writeAllData (file.getPath (), false);

		// A separate DataCenter is read back from the file, so the asserted tags can only come
		// from what was written and not from the instance in memory.
		DataCenter read = DataCenter.create ();
		FileDataHandler.readAllData (read, file.getPath ());
		List<SplitReceiptTemplate> templates = read.getReceiptTemplateList ().getReceiptTemplates (SplitReceiptTemplate.class);
		assertEquals (1, templates.size ());
		assertEquals (List.of ("Auto", "Reise"), templates.get (0).getTaglist ());
		// Both data centers are closed and disposed: the one that was written and the one read
		// back.
		for (DataCenter d : new DataCenter[] { dataCenter, read }) {
			d.closeFileContext ();
			d.dispose ();
		}
	}

	/**
	 * Job 10: a depreciation moves a split receipt to the default account when the user agrees;
	 * Edit ▸ Undo brings back its payments.
	 */
	@Test
	public void undoDefaultAccountOfDepreciatedSplitReceipt () throws Exception {
		DataCenter dataCenter = TestData.newYear (2024);
		BookingAccount paper = dataCenter.getBookingAccountList ().getByAccountNumber (111);
		TaxAccount tax = dataCenter.getTaxAccountList ().getByAccountNumber (TestData.TAX_OUTGOING_19);
		List<Payment> payments = new ArrayList<> ();
		// Two payments of 800.00 and 200.00 net on account 111 with the TAX_OUTGOING_19 tax
		// account, so the receipt's net total is 1000.00, the value checked after undo.
		for (String net : new String[] { "800.00", "200.00" }) {
			payments.add (PaymentFactory.createPaymentFromAmountExcludingTax (paper, null, tax, new BigDecimal (net), "PC"));
		}
		SplitReceipt receipt = ReceiptFactory.createSplitReceipt (1, Date.getDate (2024, 3, 5), "", payments, "PC");
		dataCenter.getReceiptGroupManager ().add (receipt);
		// The lambda cannot assign a local, so a one-element array holds the answer. It is set up
		// on the event thread before adjustBookingAccount runs there, and is checked with check()
		// once the adjustment has run.
		ModalAnswer<?>[] yes = new ModalAnswer<?>[1];
		ModalAnswer.onEventThread (() -> yes[0] = ModalAnswer.option (JOptionPane.YES_OPTION));
		ModalAnswer.onEventThread (() -> DepreciationFactoryFromGui.adjustBookingAccount (null, dataCenter, receipt, DepreciationType.LINEAR));
		yes[0].check ();
		// After the agreed adjustment both payments are booked on account 320, so the set of
		// account numbers holds only that one.
		assertEquals (Set.of (320), receipt.getAllBookingAccountNumbers ());

		// Undo runs on the event thread like the adjustment did; afterwards both payments are back
		// on 111.
		ModalAnswer.onEventThread (() -> dataCenter.getUndoManager ().undo ());
		assertEquals (Set.of (111), receipt.getAllBookingAccountNumbers ());
		// compareTo is used rather than equals because BigDecimal.equals also compares scale.
		// 800.00 + 200.00 gives 1000.00, and a result of 0 means the amounts are numerically
		// equal.
		assertEquals (0, new BigDecimal ("1000.00").compareTo ((BigDecimal) receipt.getReceiptInfo (ReceiptInfo.GET_INFO_RECEIPT_AMOUNT_EXCLUDING_TAX)));
		dataCenter.dispose ();
	}
}
