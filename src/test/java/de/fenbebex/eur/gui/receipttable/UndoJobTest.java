/*
 * Drives the receipt table window through a ReceiptTableDriver and checks the Edit menu's Undo and
 * Redo items. The first test records a snapshot after each of four states: one receipt, a copy
 * saved from the input dialog, the copy with a new amount, and the original deleted. It then
 * undoes back through the snapshots and redoes forward, comparing each one with the string built
 * by state. The second test checks that undoing a partial payment gives back the receipt number
 * its remainder took. Dialogs are answered by handlers registered with ModalAnswer.next before the
 * click that opens them, both inside one onEventThread block.
 */
package de.fenbebex.eur.gui.receipttable;

import static de.fenbebex.eur.gui.ModalAnswer.find;
import static de.fenbebex.eur.gui.ModalAnswer.findAll;
import static de.fenbebex.eur.gui.ModalAnswer.onEventThread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import de.fenbebex.datetools.Date;
import de.fenbebex.eur.TestData;
import de.fenbebex.eur.YearFileContent;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.gui.ModalAnswer;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.gui.actions.ActionDeleteReceipt;
import de.fenbebex.eur.gui.actions.ActionPartialPayment;
import de.fenbebex.eur.gui.actions.ActionReceiptInput;
import de.fenbebex.eur.gui.actions.ActionToggleReceiptUnpaidState;
import de.fenbebex.eur.gui.undo.RedoAction;
import de.fenbebex.eur.gui.undo.UndoAction;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.SimpleReceipt;
import de.fenbebex.eur.receipt.gui.ReceiptInputDialog;
import de.fenbebex.guitools.components.JFloatField;
import de.fenbebex.guitools.dialogs.StandardDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.Action;
import javax.swing.JMenuItem;

import org.junit.Test;

/**
 * Job 12: Edit ▸ Undo takes back an added, an edited and a deleted receipt one by one, and Edit ▸
 * Redo brings each back, every step to the exact state it had.
 */
public class UndoJobTest {

	@Test (timeout = 60000)
	public void undoAndRedoRestoreEachStateOfAddedEditedAndDeletedReceipts () throws Exception {
		try (ReceiptTableDriver driver = new ReceiptTableDriver (TestData.newYear (2024))) {
			DataCenter dataCenter = driver.dataCenter;
			// The history starts here: states[0] holds just this receipt, and the copy saved from
			// it is later looked up as number 2.
			SimpleReceipt toner = TestData.addReceipt (dataCenter, Date.getDate (2024, 6, 1), 111, "100.00", "Toner");
			List<String> states = new ArrayList<> ();
			states.add (state (dataCenter));

			// added: "New receipt from this receipt", saved as it is
			onEventThread (() -> {
				// The save button's label is a format string; formatting it with an empty argument
				// and trimming gives the text the click must match.
				ModalAnswer.next (ReceiptInputDialog.class,
						dialog -> ModalAnswer.click (dialog, String.format (TextPool.getString ("buttonSaveDone"), "").trim ()));
				// Saving the dialog unchanged adds a second receipt, which receipt (dataCenter, 2)
				// then fetches.
				driver.popupItem (toner, ActionReceiptInput.class).doClick ();
			});
			states.add (state (dataCenter));
			AbstractReceipt second = receipt (dataCenter, 2);

			// edited: the second receipt gets a new amount
			ModalAnswer<?>[] edit = new ModalAnswer<?>[1];
			onEventThread (() -> {
				edit[0] = ModalAnswer.next (StandardDialog.class, dialog -> {
					// The filter accepts any field, so the first JFloatField found in the dialog
					// is the one that gets the new amount.
					find (JFloatField.class, dialog, f -> true).setText ("238");
					ModalAnswer.ok (dialog);
				});
				driver.doubleClick (second);
			});
			// The handler's outcome is checked before the state is read, so a dialog that was
			// never answered fails here and not in a later comparison.
			edit[0].check ();
			states.add (state (dataCenter));

			// deleted: the first receipt
			onEventThread (() -> driver.popupItem (toner, ActionDeleteReceipt.class).doClick ());
			states.add (state (dataCenter));
			// All four snapshots must differ, or an undo that restored the wrong step could still
			// match.
			assertEquals (4, states.stream ().distinct ().count ());

			// Three actions give three undos: i runs 2, 1, 0, so undoing the deletion must give
			// states[2], then states[1], then states[0].
			for (int i = states.size () - 2; i >= 0; i--) {
				onEventThread (() -> menuItem (driver, UndoAction.class).doClick ());
				assertEquals (states.get (i), state (dataCenter));
			}
			// The receipt added through TestData is not an undoable step, so after three undos the
			// item must be disabled.
			assertFalse (menuItem (driver, UndoAction.class).isEnabled ());
			// Redo walks forward from states[1] to states[3], again one action per click.
			for (int i = 1; i < states.size (); i++) {
				onEventThread (() -> menuItem (driver, RedoAction.class).doClick ());
				assertEquals (states.get (i), state (dataCenter));
			}
			assertFalse (menuItem (driver, RedoAction.class).isEnabled ());
		}
	}

	@Test (timeout = 60000)
	public void undoOfAPartialPaymentFreesTheNumberOfTheRemainder () throws Exception {
		try (ReceiptTableDriver driver = new ReceiptTableDriver (TestData.newYear (2024))) {
			SimpleReceipt monitor = TestData.addReceipt (driver.dataCenter, Date.getDate (2024, 6, 1), 111, "200.00", "Monitor");
			// The partial payment is made on a receipt first marked unpaid through the popup.
			onEventThread (() -> driver.popupItem (monitor, ActionToggleReceiptUnpaidState.class).doClick ());
			ModalAnswer<?>[] partial = new ModalAnswer<?>[1];
			onEventThread (() -> {
				partial[0] = ModalAnswer.next (StandardDialog.class, dialog -> {
					find (JFloatField.class, dialog, f -> true).setText ("100");
					ModalAnswer.ok (dialog);
				});
				// Paying 100 of the 200 leaves a remainder that takes number 2, so the next number
				// becomes 3.
				driver.popupItem (monitor, ActionPartialPayment.class).doClick ();
			});
			partial[0].check ();
			assertEquals (3, driver.dataCenter.getReceiptNumberManager ().getNextReceiptNumber ());

			// Undo must drop the remainder and free its number, taking the next number back from 3
			// to 2.
			onEventThread (() -> menuItem (driver, UndoAction.class).doClick ());
			assertEquals (2, driver.dataCenter.getReceiptNumberManager ().getNextReceiptNumber ());
		}
	}

	/** The receipts with their amounts and deleted marks, and the next receipt number. */
	private static String state (DataCenter dataCenter) {
		// Year-file content alone is not compared; the numbers of deleted receipts and the next
		// receipt number are appended so that undo must restore them too. After the deletion step
		// the middle part reads "deleted: 1".
		return YearFileContent.of (dataCenter) + "deleted: "
				+ dataCenter.getReceiptGroupManager ().getAllReceiptsGroup ().stream ().filter (AbstractReceipt::isDeleted)
						.map (r -> String.valueOf (r.getNumber ())).collect (Collectors.joining (","))
				+ "\nnext number: " + dataCenter.getReceiptNumberManager ().getNextReceiptNumber ();
	}

	private static AbstractReceipt receipt (DataCenter dataCenter, int number) {
		return dataCenter.getReceiptGroupManager ().getReceiptByReceiptNumber (number);
	}

	private static JMenuItem menuItem (ReceiptTableDriver driver, Class<? extends Action> type) {
		// Scans every menu item in the window's menu bar and takes the first whose Action is of
		// the given class; get throws if no item matches.
		return findAll (JMenuItem.class, driver.window.getJMenuBar ()).stream ().filter (i -> type.isInstance (i.getAction ())).findFirst ().get ();
	}
}
