/*
 * Drives the booking-accounts dialogs through the main window's menu and checks the data
 * afterwards. The handlers are registered with a DialogDriver before the menu item is clicked,
 * because the click blocks in the modal dialog. The handlers then run from timers while that
 * dialog is open. The second test calls the account-number validator directly.
 */
package de.fenbebex.eur.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.fenbebex.eur.TestData;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.guitools.StandardButtonLabel;

import java.util.List;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Job 30: Settings ▸ Booking accounts adds an account; the dialog for a new account refuses a number
 * that is already used, and its validator one that is not a positive number.
 */
public class BookingAccountsJobTest {

	@Test
	public void aNewAccountIsAddedButAUsedNumberIsRefused () throws Exception {
		DataCenter dataCenter = TestData.newYear (2024);

		SwingUtilities.invokeAndWait (() -> {
			MainWindow window = new MainWindow (new WindowManager (), dataCenter);
			// Closing the driver rethrows any failure from a handler. The Runnable cannot throw a
			// checked exception, so the catch wraps it.
			try (DialogDriver driver = new DialogDriver ()) {
				driver.on (DialogDriver.titled (TextPool.getString ("titleDataAccounts")), dialog -> {
					// opens the dialog for the new account, worked below
					DialogDriver.press (dialog, TextPool.getString ("buttonAdd"));
					// This runs only after the new-account dialog has closed, because pressing Add
					// blocks in that dialog's modal loop. Null presses OK and closes the accounts
					// dialog.
					DialogDriver.press (dialog, null);
				});
				driver.on (DialogDriver.titled (TextPool.getString ("titleNewAccount")), dialog -> {
					List<JTextField> fields = DialogDriver.textFields (dialog);
					JButton ok = DialogAnswerer.find (JButton.class, dialog, b -> StandardButtonLabel.OK.toString ().equals (b.getText ()));
					// The name is filled first, so the state of OK below turns on the number
					// alone.
					fields.get (1).setText ("Arbeitsmittel");
					fields.get (0).setText ("111");
					// Number 111 is already in use (checked below), so OK stays disabled.
					assertFalse (ok.isEnabled ());
					fields.get (0).setText ("997");
					assertTrue (ok.isEnabled ());
					ok.doClick ();
				});
				DialogDriver.menuItem (window, "menuSettings", "menuSettingsBookingAccounts").doClick ();
			} catch (Exception e) {
				throw new IllegalStateException (e);
			}
			window.dispose ();
		});

		BookingAccount added = dataCenter.getBookingAccountList ().getByAccountNumber (997);
		assertEquals ("Arbeitsmittel", added.getAccountName ());
		// No account type was chosen in the dialog, yet the new account comes out as outgoing.
		assertTrue (added.isOutgoingAccount ());
		// The refused number left the existing account's name unchanged.
		assertEquals ("Bürobedarf", dataCenter.getBookingAccountList ().getByAccountNumber (111).getAccountName ());
		dataCenter.closeFileContext ();
		dataCenter.dispose ();
	}

	@Test
	public void anAccountNumberMustBeAPositiveNumber () {
		DataCenter dataCenter = TestData.newYear (2024);
		AccountNumberValidatorTest validator = new AccountNumberValidatorTest (dataCenter.getBookingAccountList ());
		// "abc" is refused because it is not a number, and "0" because it is not positive.
		assertFalse (validator.isValid ("abc"));
		assertFalse (validator.isValid ("0"));
		assertTrue (validator.isValid ("997"));
		dataCenter.closeFileContext ();
		dataCenter.dispose ();
	}
}
