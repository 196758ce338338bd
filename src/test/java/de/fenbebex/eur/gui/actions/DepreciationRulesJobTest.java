/*
 * Drives the depreciation rules dialog from the settings menu to store a default booking account
 * for linear depreciation, and checks that the data center holds it. It then runs the
 * add-depreciation action on a receipt and checks that the receipt was moved onto that account.
 * All Swing work runs inside one invokeAndWait block. Each DialogDriver registers its handler
 * before the click that opens the modal dialog, because the click does not return while that
 * dialog is open. The final checks run afterwards on the test thread.
 */
package de.fenbebex.eur.gui.actions;

import static org.junit.Assert.assertEquals;

import de.fenbebex.datetools.Date;
import de.fenbebex.eur.TestData;
import de.fenbebex.eur.accounts.gui.AccountComboBox;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.depreciation.DepreciationType;
import de.fenbebex.eur.depreciation.LinearDepreciationStrategy;
import de.fenbebex.eur.depreciation.gui.DepreciationCreationPanel;
import de.fenbebex.eur.gui.DialogAnswerer;
import de.fenbebex.eur.gui.DialogDriver;
import de.fenbebex.eur.gui.MainWindow;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.gui.WindowManager;
import de.fenbebex.eur.receipt.SimpleReceipt;

import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Job 33: Settings ▸ Depreciation rules sets the default account of linear depreciation; a new
 * linear depreciation moves its receipt onto that account.
 */
public class DepreciationRulesJobTest {

	@Test
	public void theDefaultAccountOfARuleIsUsedByANewDepreciation () throws Exception {
		DataCenter dataCenter = TestData.newYear (2024);
		// The laptop receipt starts on account 111 with 1200.00. The final check expects 310 as
		// its only account, so the rule must have moved it.
		SimpleReceipt laptop = TestData.addReceipt (dataCenter, Date.getDate (2024, 3, 1), 111, "1200.00", "Laptop");

		SwingUtilities.invokeAndWait (() -> {
			MainWindow window = new MainWindow (new WindowManager (), dataCenter);
			try (DialogDriver driver = new DialogDriver ()) {
				driver.on (DialogDriver.titled (TextPool.getString ("titleSettingsDepreciationRules")), dialog -> {
					// the first tab is linear depreciation, its first box the default account
					DialogAnswerer.find (AccountComboBox.class, dialog, b -> true).setSelectedAccount (310);
					// A null button presses OK, which stores the selected account.
					DialogDriver.press (dialog, null);
				});
				DialogDriver.menuItem (window, "menuSettings", "menuSettingsDepreciationRules").doClick ();
			} catch (Exception e) {
				throw new IllegalStateException (e);
			}
			assertEquals (Integer.valueOf (310), dataCenter.getDefaultBookingAccountNumber (LinearDepreciationStrategy.class));

			// popup "Add depreciation": linear over three years, then "book on the default account?" yes
			try (DialogDriver driver = new DialogDriver (); DialogAnswerer answerer = new DialogAnswerer (JOptionPane.YES_OPTION, null)) {
				// The dialog has no title to match, so it is recognised by whether it contains a
				// DepreciationCreationPanel.
				driver.on (dialog -> DialogAnswerer.find (DepreciationCreationPanel.class, dialog, p -> true) != null, dialog -> {
					DepreciationCreationPanel panel = DialogAnswerer.find (DepreciationCreationPanel.class, dialog, p -> true);
					panel.setDepreciationType (DepreciationType.LINEAR);
					panel.setNumYears (3);
					DialogDriver.press (dialog, null);
				});
				// The action is run directly on the laptop receipt rather than through the receipt
				// popup.
				new ActionAddDepreciationStrategy (window, dataCenter, laptop).actionPerformed (null);
			} catch (Exception e) {
				throw new IllegalStateException (e);
			}
			window.dispose ();
		});

		// List.copyOf turns the returned collection into a list, since List.equals is only true
		// against another List.
		assertEquals (List.of (310), List.copyOf (laptop.getAllBookingAccountNumbers ()));
		assertEquals (LinearDepreciationStrategy.class, laptop.getDepreciationStrategy ().getClass ());
		// The data center is released only after the window was disposed inside the event-thread
		// block.
		dataCenter.closeFileContext ();
		dataCenter.dispose ();
	}
}
