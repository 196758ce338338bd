/*
 * Works one receipt through its popup menu: it is marked unpaid, paid in part, and the unpaid
 * remainder is deleted and then removed. A partial payment splits the receipt: the paid part keeps
 * the original, and the remainder becomes a new unpaid receipt with the next number. Delete only
 * marks a receipt as deleted; remove asks for confirmation, answered with yes, and takes it out of
 * the receipts.
 */
package de.fenbebex.eur.gui.receipttable;

import static de.fenbebex.eur.gui.ModalAnswer.find;
import static de.fenbebex.eur.gui.ModalAnswer.onEventThread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.fenbebex.datetools.Date;
import de.fenbebex.eur.TestData;
import de.fenbebex.eur.gui.ModalAnswer;
import de.fenbebex.eur.gui.actions.ActionDeleteReceipt;
import de.fenbebex.eur.gui.actions.ActionPartialPayment;
import de.fenbebex.eur.gui.actions.ActionRemoveReceipt;
import de.fenbebex.eur.gui.actions.ActionToggleReceiptUnpaidState;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.SimpleReceipt;
import de.fenbebex.guitools.components.JFloatField;
import de.fenbebex.guitools.dialogs.StandardDialog;

import java.math.BigDecimal;
import java.util.List;

import javax.swing.JOptionPane;

import org.junit.Test;

/**
 * Job 8: from the receipt popup, mark a receipt unpaid, pay part of it, then delete and remove the
 * remainder.
 */
public class ReceiptStatusJobTest {

	@Test (timeout = 60000)
	public void aPartialPaymentLeavesTheRemainderAsANewUnpaidReceipt () throws Exception {
		try (ReceiptTableDriver driver = new ReceiptTableDriver (TestData.newYear (2024))) {
			SimpleReceipt receipt = TestData.addReceipt (driver.dataCenter, Date.getDate (2024, 6, 1), 111, "200.00", "Monitor");

			onEventThread (() -> driver.popupItem (receipt, ActionToggleReceiptUnpaidState.class).doClick ());
			assertFalse (receipt.isPaid ());

			ModalAnswer<?>[] partial = new ModalAnswer<?>[1];
			onEventThread (() -> {
				partial[0] = ModalAnswer.next (StandardDialog.class, dialog -> {
					// The gross amount is 238.00 (200.00 plus 19 %); paying 100 leaves 138.00 as
					// the remainder.
					find (JFloatField.class, dialog, f -> true).setText ("100");
					ModalAnswer.ok (dialog);
				});
				driver.popupItem (receipt, ActionPartialPayment.class).doClick ();
			});
			partial[0].check ();
			List<AbstractReceipt> receipts = receipts (driver);
			assertEquals (2, receipts.size ());
			assertTrue (receipts.get (0).isPaid ());
			assertEquals (new BigDecimal ("100.00"), ((SimpleReceipt) receipts.get (0)).getAmountIncludingTax ());
			AbstractReceipt remainder = receipts.get (1);
			assertFalse (remainder.isPaid ());
			// The remainder is a new receipt and takes the next number, 2.
			assertEquals (2, remainder.getNumber ());
			assertEquals (new BigDecimal ("138.00"), ((SimpleReceipt) remainder).getAmountIncludingTax ());

			onEventThread (() -> driver.popupItem (remainder, ActionDeleteReceipt.class).doClick ());
			// Deleting only marks the receipt; it stays among the receipts until it is removed.
			assertTrue (remainder.isDeleted ());

			ModalAnswer<?>[] confirm = new ModalAnswer<?>[1];
			onEventThread (() -> {
				// Registered before the click so the confirmation is answered with yes.
				confirm[0] = ModalAnswer.option (JOptionPane.YES_OPTION);
				driver.popupItem (remainder, ActionRemoveReceipt.class).doClick ();
			});
			confirm[0].check ();
			// Only the paid part of the original is left.
			assertEquals (List.of (receipts.get (0)), receipts (driver));
		}
	}

	private static List<AbstractReceipt> receipts (ReceiptTableDriver driver) {
		// Sorted by natural order, so the original comes before the remainder, as the number check
		// above shows.
		return driver.dataCenter.getReceiptGroupManager ().getAllReceiptsGroup ().stream ().sorted ().toList ();
	}
}
