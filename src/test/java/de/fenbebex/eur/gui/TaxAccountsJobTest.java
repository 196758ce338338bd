/*
 * Drives the tax account settings through real Swing dialogs and then checks the resulting data
 * model. Each test builds a fresh 2024 year from TestData and runs the GUI part inside
 * SwingUtilities.invokeAndWait. DialogDriver handlers are registered before the action that opens
 * a modal dialog, because that action blocks until the dialog closes. Assertions on the DataCenter
 * run after the event-thread block returns, and the DataCenter is closed and disposed at the end
 * of each test.
 */
package de.fenbebex.eur.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.fenbebex.datetools.Date;
import de.fenbebex.eur.TestData;
import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.accounts.TaxAccount;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.receipt.ReceiptFactory;
import de.fenbebex.eur.receipt.SimpleReceipt;
import de.fenbebex.eur.receipt.payment.PaymentFactory;
import de.fenbebex.guitools.StandardButtonLabel;

import java.math.BigDecimal;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Job 29: Settings ▸ Tax accounts adds an account whose rate the receipts booked on it use; an
 * account that a receipt uses, also one in the depreciation pool, cannot be removed.
 */
public class TaxAccountsJobTest {

	@Test
	public void aNewTaxAccountsRateGivesTheTaxOfAReceiptBookedOnIt () throws Exception {
		DataCenter dataCenter = TestData.newYear (2024);

		// invokeAndWait blocks the test thread until the menu click, and with it every nested
		// modal dialog, has finished, so the account list read below is complete.
		SwingUtilities.invokeAndWait (() -> {
			MainWindow window = new MainWindow (new WindowManager (), dataCenter);
			try (DialogDriver driver = new DialogDriver ()) {
				// The outer dialog presses Add, which opens the nested new-account dialog answered
				// by the second handler, and then closes itself through DialogDriver.press with a
				// null label.
				driver.on (DialogDriver.titled (TextPool.getString ("titleDataAccountsTax")), dialog -> {
					// opens the dialog for the new account, worked below
					DialogDriver.press (dialog, TextPool.getString ("buttonAdd"));
					DialogDriver.press (dialog, null);
				});
				driver.on (DialogDriver.titled (TextPool.getString ("titleNewAccount")), dialog -> {
					// number, rate, name; the type preset is output tax
					List<JTextField> fields = DialogDriver.textFields (dialog);
					fields.get (0).setText ("530");
					fields.get (1).setText ("10.5");
					fields.get (2).setText ("Sondersatz");
					DialogDriver.press (dialog, null);
				});
				// The click returns only after the registered handlers have answered the tax
				// accounts dialog and the nested one inside it.
				DialogDriver.menuItem (window, "menuSettings", "menuSettingsTaxAccounts").doClick ();
			} catch (Exception e) {
				throw new IllegalStateException (e);
			}
			window.dispose ();
		});

		TaxAccount tax = dataCenter.getTaxAccountList ().getByAccountNumber (530);
		// The type field was never touched in the dialog, so this pins the preset type to
		// INCOMING_TAX.
		assertEquals (TaxAccount.AccountType.INCOMING_TAX, tax.getAccountType ());
		// Worked example: 110.50 including tax at 10.5 % gives a net of 110.50 / 1.105 = 100.00
		// and a tax of 10.50. compareTo is used because equals would also compare the scale.
		SimpleReceipt receipt = ReceiptFactory.createSimpleReceipt (1, Date.getDate (2024, 3, 1), "",
				PaymentFactory.createPaymentFromAmountIncludingTax (dataCenter.getBookingAccountList ().getByAccountNumber (500),
						tax, null, new BigDecimal ("110.50"), "Lizenz"));
		assertEquals (0, new BigDecimal ("10.50").compareTo (receipt.taxAddedToTaxAccount (530)));
		dataCenter.closeFileContext ();
		dataCenter.dispose ();
	}

	@Test
	public void okComesBackWhenARefusedNumberIsCorrected () throws Exception {
		DataCenter dataCenter = TestData.newYear (2024);

		SwingUtilities.invokeAndWait (() -> {
			// The editor is built directly with a null parent rather than opened from the menu, so
			// Add is pressed on it directly below.
			TaxAccountListEditor editor = new TaxAccountListEditor (null, dataCenter, dataCenter.getTaxAccountList ());
			try (DialogDriver driver = new DialogDriver ()) {
				driver.on (DialogDriver.titled (TextPool.getString ("titleNewAccount")), dialog -> {
					List<JTextField> fields = DialogDriver.textFields (dialog);
					// The first number is one that already exists (TestData.TAX_OUTGOING_19);
					// overwriting it with 530 afterwards must turn OK back on, as asserted on the
					// next line.
					fields.get (0).setText (String.valueOf (TestData.TAX_OUTGOING_19));
					fields.get (1).setText ("10.5");
					fields.get (2).setText ("Sondersatz");
					fields.get (0).setText ("530");
					assertTrue (DialogAnswerer.find (JButton.class, dialog, b -> StandardButtonLabel.OK.toString ().equals (b.getText ())).isEnabled ());
					DialogDriver.press (dialog, null);
				});
				// Pressing Add opens the new-account dialog that the handler above answers.
				DialogDriver.press (editor, TextPool.getString ("buttonAdd"));
			} catch (Exception e) {
				throw new IllegalStateException (e);
			}
		});
		// 530 is only in the list if the dialog accepted OK after the number was corrected.
		assertTrue (dataCenter.getTaxAccountList ().hasAccountNumber (530));
		dataCenter.closeFileContext ();
		dataCenter.dispose ();
	}

	@Test
	public void aTaxAccountUsedInThePoolCannotBeRemoved () throws Exception {
		DataCenter dataCenter = TestData.newYear (2024);
		AccountList<TaxAccount> taxAccounts = dataCenter.getTaxAccountList ();
		// A receipt on booking account 111 with output tax TAX_OUTGOING_19 goes straight into the
		// depreciation pool, so that tax account is used by a pool receipt.
		dataCenter.getPoolManager ().add (ReceiptFactory.createSimpleReceipt (1, Date.getDate (2024, 3, 1), "",
				PaymentFactory.createPaymentFromAmountIncludingTax (dataCenter.getBookingAccountList ().getByAccountNumber (111),
						null, taxAccounts.getByAccountNumber (TestData.TAX_OUTGOING_19), new BigDecimal ("595.00"), "Chair")));

		SwingUtilities.invokeAndWait (() -> {
			TaxAccountListEditor editor = new TaxAccountListEditor (null, dataCenter, taxAccounts);
			JTable table = DialogAnswerer.find (JTable.class, editor, t -> true);
			JButton remove = DialogAnswerer.find (JButton.class, editor, b -> TextPool.getString ("buttonRemove").equals (b.getText ()));
			// The table rows are assumed to follow the order of the account list, so indexOf gives
			// the row of each account.
			int used = taxAccounts.indexOf (taxAccounts.getByAccountNumber (TestData.TAX_OUTGOING_19));
			int unused = taxAccounts.indexOf (taxAccounts.getByAccountNumber (110));
			// The used row must disable Remove and the unused account 110 must enable it; doing it
			// in this order also shows that the button follows the selection back to enabled.
			table.setRowSelectionInterval (used, used);
			assertFalse (remove.isEnabled ());
			table.setRowSelectionInterval (unused, unused);
			assertTrue (remove.isEnabled ());
		});
		dataCenter.closeFileContext ();
		dataCenter.dispose ();
	}
}
