/*
 * Drives the main window into its diagnostic functions: the info button is clicked twelve times on
 * the event thread, and the program settings dialog is answered by a handler that ticks the
 * diagnostic checkbox and confirms the question it raises. The Diagnostic menu's renumber entry is
 * then clicked, and a receipt's popup changes its tax account. The settings singleton is shared
 * with every other test, so the first test resets both the active flag and the stored allowed
 * value at the end. The second test calls the renumber action directly on a data center with no
 * window, to see how a receipt in an earlier year's pool is numbered.
 */
package de.fenbebex.eur.gui.receipttable;

import static de.fenbebex.eur.gui.ModalAnswer.findAll;
import static de.fenbebex.eur.gui.ModalAnswer.onEventThread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.fenbebex.datetools.Date;
import de.fenbebex.eur.TestData;
import de.fenbebex.eur.accounts.TaxAccount;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.gui.DialogAnswerer;
import de.fenbebex.eur.gui.DialogDriver;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.gui.actions.ActionDiagnosticChangeTax;
import de.fenbebex.eur.gui.actions.ActionDiagnosticRenumberReceipts;
import de.fenbebex.eur.gui.actions.ActionInfo;
import de.fenbebex.eur.receipt.ReceiptFactory;
import de.fenbebex.eur.receipt.SimpleReceipt;
import de.fenbebex.eur.receipt.payment.PaymentFactory;

import java.math.BigDecimal;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import org.junit.Test;

/**
 * Job 38: twelve clicks on the info button unlock the diagnostic functions; activated in the
 * program settings, they bring the Diagnostic menu, whose "Renumber receipts" numbers the receipts
 * by date, and the popup entries that change the tax account of a receipt.
 */
public class DiagnosticJobTest {

	@Test (timeout = 60000)
	public void unlockedAndActivatedDiagnosticsRenumberByDateAndChangeTheTax () throws Exception {
		// Fetched before the try so that the finally block can still reset the settings when the
		// driver constructor fails.
		SettingsManager settings = SettingsManager.getInstance ();
		try (ReceiptTableDriver driver = new ReceiptTableDriver (TestData.newYear (2024))) {
			// Added out of date order, so renumbering by date must reorder them.
			SimpleReceipt september = TestData.addReceipt (driver.dataCenter, Date.getDate (2024, 9, 1), 111, "30.00", "September");
			SimpleReceipt february = TestData.addReceipt (driver.dataCenter, Date.getDate (2024, 2, 1), 111, "10.00", "February");
			SimpleReceipt may = TestData.addReceipt (driver.dataCenter, Date.getDate (2024, 5, 1), 111, "20.00", "May");

			onEventThread (() -> {
				JButton info = findAll (JButton.class, driver.window.getContentPane ()).stream ()
						.filter (b -> b.getAction () instanceof ActionInfo).findFirst ().get ();
				// Twelve clicks are what unlocks the diagnostic functions; the assertion below
				// checks that the count was enough.
				for (int i = 0; i < 12; i++) {
					info.doClick ();
				}
			});
			assertTrue (settings.isDiagnosticFunctionsAllowed ());

			onEventThread (() -> {
				try (DialogDriver dialogs = new DialogDriver ()) {
					// The handler is registered before the menu click that opens the settings
					// dialog, so the dialog is answered while that click is still running.
					dialogs.on (DialogDriver.titled (TextPool.getString ("titleProgramSettings")), dialog -> {
						JCheckBox box = DialogAnswerer.find (JCheckBox.class, dialog, b -> TextPool.getString ("labelDiagnosticFunctions").equals (b.getText ()));
						// answers "activate diagnostic functions?" with OK
						try (DialogAnswerer answerer = new DialogAnswerer (JOptionPane.OK_OPTION, null)) {
							box.doClick ();
						}
						DialogDriver.press (dialog, null);
					});
					DialogDriver.menuItem (driver.window, "menuSettings", "menuSettingsProgram").doClick ();
					// The Diagnostic menu is only reached after activation, so this lookup has to
					// come after the settings click.
					DialogDriver.menuItem (driver.window, "menuDiagnostic", "menuDiagnosticRenumberReceipts").doClick ();
				} catch (Exception e) {
					// Checked exceptions from the dialog driver are rethrown unchecked, so the
					// lambda compiles and the failure still ends the test.
					throw new IllegalStateException (e);
				}
			});
			// By date, February (1 February) comes first, May second and September third, giving
			// 3, 1, 2 in the order the receipts were created.
			assertEquals (List.of (3, 1, 2), List.of (september.getNumber (), february.getNumber (), may.getNumber ()));

			TaxAccount tax7 = driver.dataCenter.getTaxAccountList ().getByAccountNumber (110);
			// The entry is picked by its text ending in the account's string form in double
			// quotes, so this depends on how the popup labels its tax entries.
			onEventThread (() -> findAll (JMenuItem.class, driver.tableWith (may).getPopup (driver.window, may)).stream ()
					.filter (i -> i.getAction () instanceof ActionDiagnosticChangeTax && i.getText ().endsWith ("\"" + tax7 + "\""))
					.findFirst ().get ().doClick ());
			assertEquals (tax7, may.getTaxAccountOutgoing ());
		} finally {
			// Both the active flag and the stored allowed value are cleared, since the settings
			// instance outlives this test and other tests would otherwise see the diagnostic menu.
			settings.setDiagnosticFunctionsActive (false);
			settings.putValue ("de.fenbebex.eur.diagnostic.allowed", false);
		}
	}

	@Test
	public void renumberingTakesThePoolOfAnEarlierYearIntoTheSequence () {
		DataCenter dataCenter = TestData.newYear (2026);
		SimpleReceipt may = TestData.addReceipt (dataCenter, Date.getDate (2026, 5, 1), 111, "20.00", "May");
		// a chair of 2025 carried into the 2026 file's pool of 2025 with a number of this year's sequence
		SimpleReceipt chair = ReceiptFactory.createSimpleReceipt (2, Date.getDate (2025, 3, 1), "",
				PaymentFactory.createPaymentFromAmountIncludingTax (dataCenter.getBookingAccountList ().getByAccountNumber (111),
						null, dataCenter.getTaxAccountList ().getByAccountNumber (TestData.TAX_OUTGOING_19), new BigDecimal ("595.00"), "Chair"));
		dataCenter.getPoolManager ().add (chair);
		SimpleReceipt june = TestData.addReceipt (dataCenter, Date.getDate (2026, 6, 1), 111, "30.00", "June");

		// The action is run directly with a null event, so no window is needed here.
		new ActionDiagnosticRenumberReceipts (dataCenter).actionPerformed (null);
		// The chair's 2025 date is the earliest, so it takes 1 ahead of May and June.
		assertEquals (List.of (1, 2, 3), List.of (chair.getNumber (), may.getNumber (), june.getNumber ()));
		// Released by hand here, since no driver closes this data center.
		dataCenter.closeFileContext ();
		dataCenter.dispose ();
	}
}
