/*
 * Edits a receipt by double-clicking its row and answering the edit dialog, then checks that a new
 * receipt object replaced it and that the old one is kept in its history. With the data locked,
 * the same double-click opens a dialog whose amount field is disabled. Last, the popup's
 * new-receipt entry saves a copy, which takes the next number. The edit helper registers the
 * dialog handler before the double-click, both on the event thread, and returns the answer for the
 * caller to check.
 */
package de.fenbebex.eur.gui.receipttable;

import static de.fenbebex.eur.gui.ModalAnswer.find;
import static de.fenbebex.eur.gui.ModalAnswer.onEventThread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import de.fenbebex.datetools.Date;
import de.fenbebex.eur.TestData;
import de.fenbebex.eur.gui.ModalAnswer;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.gui.actions.ActionReceiptInput;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.SimpleReceipt;
import de.fenbebex.eur.receipt.gui.ReceiptInputDialog;
import de.fenbebex.guitools.components.JFloatField;
import de.fenbebex.guitools.dialogs.StandardDialog;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Test;

/**
 * Job 7: a double-click on a receipt opens it for editing (view-only while the data is locked), and
 * the popup starts a new receipt from it.
 */
public class ReceiptEditJobTest {

	@Test (timeout = 60000)
	public void anEditReplacesTheReceiptAndKeepsTheOldVersionInItsHistory () throws Exception {
		try (ReceiptTableDriver driver = new ReceiptTableDriver (TestData.newYear (2024))) {
			SimpleReceipt original = TestData.addReceipt (driver.dataCenter, Date.getDate (2024, 6, 1), 111, "100.00", "Toner");

			ModalAnswer<StandardDialog> edit = edit (driver, original, dialog -> {
				// 238 including 19 % tax is 200.00 before tax, as asserted below.
				find (JFloatField.class, dialog, f -> true).setText ("238");
				ModalAnswer.ok (dialog);
			});
			edit.check ();
			SimpleReceipt edited = (SimpleReceipt) only (driver);
			// An edit yields a new receipt object and keeps the original in its history list.
			assertNotSame (original, edited);
			assertEquals (new BigDecimal ("200.00"), edited.getAmountExcludingTax ());
			assertEquals (List.of (original), edited.getHistorical ());

			// locked data: the same double-click only shows the receipt
			driver.dataCenter.setDataEditable (false);
			boolean[] amountEditable = { true };
			edit (driver, edited, dialog -> {
				amountEditable[0] = find (JFloatField.class, dialog, f -> true).isEnabled ();
				// Closed without saving, since a locked receipt is only shown.
				dialog.dispose ();
			}).check ();
			assertFalse (amountEditable[0]);
			// Unlocked again so the popup's new-receipt entry works.
			driver.dataCenter.setDataEditable (true);

			// popup "New receipt from this receipt": the input dialog starts with its values
			onEventThread (() -> {
				ModalAnswer.next (ReceiptInputDialog.class,
						dialog -> ModalAnswer.click (dialog, String.format (TextPool.getString ("buttonSaveDone"), "").trim ()));
				driver.popupItem (edited, ActionReceiptInput.class).doClick ();
			});
			// Sorted by the receipts' natural order; the copy is second and carries number 2 with
			// the original's amount and description.
			List<AbstractReceipt> receipts = driver.dataCenter.getReceiptGroupManager ().getAllReceiptsGroup ().stream ().sorted ().toList ();
			assertEquals (2, receipts.get (1).getNumber ());
			assertEquals (new BigDecimal ("200.00"), receipts.get (1).amountTotalExcludingTax ());
			assertEquals ("Toner", receipts.get (1).getReceiptDescription ());
		}
	}

	/**
	 * Registers the handler and double-clicks in one event-thread task, so the handler is in place
	 * before the dialog opens.
	 */
	private static ModalAnswer<StandardDialog> edit (ReceiptTableDriver driver, AbstractReceipt r,
			java.util.function.Consumer<StandardDialog> how) throws Exception {
		@SuppressWarnings ("unchecked")
		ModalAnswer<StandardDialog>[] answer = new ModalAnswer[1];
		onEventThread (() -> {
			answer[0] = ModalAnswer.next (StandardDialog.class, how);
			driver.doubleClick (r);
		});
		return answer[0];
	}

	/**
	 * Fails unless exactly one receipt exists, then returns it.
	 */
	private static AbstractReceipt only (ReceiptTableDriver driver) {
		List<AbstractReceipt> all = driver.dataCenter.getReceiptGroupManager ().getAllReceiptsGroup ().stream ().toList ();
		assertEquals (1, all.size ());
		return all.get (0);
	}
}
