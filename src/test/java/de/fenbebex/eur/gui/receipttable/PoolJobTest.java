/*
 * Moves two receipts into the year's depreciation pool through their popups and checks the pool's
 * yearly depreciation and input tax. It then shows the pools table, changes the pool's years
 * through its settings dialog, and takes one receipt back out. The second test watches for
 * uncaught exceptions while several selected receipts move into the pool at once. The third moves
 * a receipt with no window and checks the pool's gross amount. Yearly amounts are compared as
 * joined strings built by a helper over successive business years.
 */
package de.fenbebex.eur.gui.receipttable;

import static de.fenbebex.eur.gui.ModalAnswer.find;
import static de.fenbebex.eur.gui.ModalAnswer.findAll;
import static de.fenbebex.eur.gui.ModalAnswer.onEventThread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.datetools.Date;
import de.fenbebex.eur.TestData;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.depreciation.gui.PoolDepreciationEditPanel;
import de.fenbebex.eur.gui.ModalAnswer;
import de.fenbebex.eur.gui.ReceiptGroupSelectionPanel;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.gui.actions.ActionAddToPool;
import de.fenbebex.eur.gui.actions.ActionEditPoolDepreciationSettings;
import de.fenbebex.eur.gui.actions.ActionRemoveFromPool;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.DepreciationPool;
import de.fenbebex.eur.receipt.ReceiptInfo;
import de.fenbebex.eur.receipt.SimpleReceipt;
import de.fenbebex.guitools.dialogs.StandardDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JSpinner;

import org.junit.Test;

/**
 * Job 11: receipts go into the year's pool from the popup, show in View ▸ Pools table, the pool's
 * depreciation settings change its yearly amounts, and a receipt leaves the pool again.
 */
public class PoolJobTest {

	@Test (timeout = 60000)
	public void receiptsInThePoolAreDepreciatedTogether () throws Exception {
		// Remembered so the finally block can restore it, since the test may switch the pools
		// table on through the menu.
		boolean poolsTable = SettingsManager.getInstance ().doUsePoolsTable ();
		try (ReceiptTableDriver driver = new ReceiptTableDriver (TestData.newYear (2024))) {
			SimpleReceipt printer = TestData.addReceipt (driver.dataCenter, Date.getDate (2024, 4, 10), 320, "1000.00", "Printer");
			SimpleReceipt desk = TestData.addReceipt (driver.dataCenter, Date.getDate (2024, 6, 5), 320, "500.00", "Desk");
			// Each click moves one receipt into the current pool; the pool keeps them in the order
			// added, and they leave the all-receipts group.
			onEventThread (() -> driver.popupItem (printer, ActionAddToPool.class).doClick ());
			onEventThread (() -> driver.popupItem (desk, ActionAddToPool.class).doClick ());
			DepreciationPool pool = driver.dataCenter.getPoolManager ().getCurrentDepreciationPool ();
			assertEquals (List.of (printer, desk), pool.getReceiptList ());
			assertFalse (driver.dataCenter.getReceiptGroupManager ().getAllReceiptsGroup ().contains (printer));
			// the whole 1500.00 over the default 5 years, and the input tax of both receipts
			assertEquals ("300.00 300.00 300.00 300.00 300.00", yearly (pool, 5));
			// Input tax of 19 % on both receipts: 190.00 on the 1000.00 printer plus 95.00 on the
			// 500.00 desk gives 285.00.
			assertEquals (new BigDecimal ("285.00"), pool.getReceiptInfo (ReceiptInfo.GET_INFO_RECEIPT_AMOUNT_TAX_OUTGOING));

			// View ▸ Pools table shows the pool with its receipts and a button for its settings
			ReceiptGroupSelectionPanel[] panel = new ReceiptGroupSelectionPanel[1];
			onEventThread (() -> {
				JCheckBoxMenuItem item = (JCheckBoxMenuItem) findAll (JMenuItem.class, driver.window.getJMenuBar ()).stream ()
						.filter (i -> TextPool.getString ("menuShowPoolsTable").equals (i.getText ())).findFirst ().get ();
				// The checkbox item toggles, so it is clicked only when the table is off; a click
				// while it is on would hide the table.
				if (!SettingsManager.getInstance ().doUsePoolsTable ()) {
					item.doClick ();
				}
				panel[0] = find (ReceiptGroupSelectionPanel.class, driver.window.getContentPane (), p -> true);
			});
			assertEquals (pool, panel[0].getSelectedGroup ());
			// Two rows: the printer and the desk.
			assertEquals (2, panel[0].getDisplayTable ().getRowCount ());

			ModalAnswer<?>[] settings = new ModalAnswer<?>[1];
			onEventThread (() -> {
				settings[0] = ModalAnswer.next (StandardDialog.class, dialog -> {
					find (JSpinner.class, find (PoolDepreciationEditPanel.class, dialog, p -> true), s -> true).setValue (3);
					ModalAnswer.ok (dialog);
				});
				find (JButton.class, panel[0], b -> b.getAction () instanceof ActionEditPoolDepreciationSettings).doClick ();
			});
			// With three years the rate is 33.33 %: 1500.00 × 33.33 % = 499.95 for each of the
			// first two years, and the last takes 1500.00 − 999.90 = 500.10.
			settings[0].check ();
			// 33.33 % in each year but the last, which takes the rest
			assertEquals ("499.95 499.95 500.10", yearly (pool, 3));

			// the desk leaves the pool through the popup of a selection in the pools table
			onEventThread (() -> {
				// With the pools table shown, the desk is found in that table, and the popup is
				// built for a selection list rather than a single receipt.
				ReceiptGroupTable table = driver.tableWith (desk);
				findAll (JMenuItem.class, table.getPopup (driver.window, List.of (desk))).stream ()
						.filter (i -> i.getAction () instanceof ActionRemoveFromPool).findFirst ().get ().doClick ();
			});
			assertEquals (List.of (printer), pool.getReceiptList ());
			assertTrue (driver.dataCenter.getReceiptGroupManager ().getReceiptGroup (6).contains (desk));
			// Only the 1000.00 printer remains: 333.30 twice makes 666.60, and the last year takes
			// 333.40.
			assertEquals ("333.30 333.30 333.40", yearly (pool, 3));
		} finally {
			SettingsManager.getInstance ().setUsePoolsTable (poolsTable);
		}
	}

	@Test (timeout = 60000)
	public void movingSeveralReceiptsIntoThePoolRaisesNoTableError () throws Exception {
		List<Throwable> failures = new ArrayList<> ();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler ();
		// Exceptions from the event thread during the table updates land in this list and fail the
		// test; the previous handler is restored in finally.
		Thread.setDefaultUncaughtExceptionHandler ((thread, e) -> failures.add (e));
		try (ReceiptTableDriver driver = new ReceiptTableDriver (TestData.newYear (2024))) {
			List<AbstractReceipt> chairs = new ArrayList<> ();
			for (int day = 1; day <= 3; day++) {
				// Inserting at the front leaves the list in reverse order of creation, the last
				// chair first.
				chairs.add (0, TestData.addReceipt (driver.dataCenter, Date.getDate (2024, 6, day), 320, "500.00", "Chair"));
			}
			// the selection of a table sorted by number downwards
			onEventThread (() -> findAll (JMenuItem.class, driver.tableWith (chairs.get (0)).getPopup (driver.window, chairs)).stream ()
					.filter (i -> i.getAction () instanceof ActionAddToPool).findFirst ().get ().doClick ());
			// An empty task on the event thread lets the events queued by the move run first, so
			// any errors they raise are in the list before it is checked.
			onEventThread (() -> { });
			assertEquals (chairs.size (), driver.dataCenter.getPoolManager ().getCurrentDepreciationPool ().size ());
			assertEquals (List.of (), failures);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler (handler);
		}
	}

	@Test
	public void thePoolsGrossAmountIncludesTheInputTax () {
		DataCenter dataCenter = TestData.newYear (2024);
		SimpleReceipt printer = TestData.addReceipt (dataCenter, Date.getDate (2024, 4, 10), 320, "1000.00", "Printer");
		// Moved straight through the group manager, with no window or popup.
		dataCenter.getReceiptGroupManager ().moveReceiptToPool (printer);
		DepreciationPool pool = dataCenter.getPoolManager ().getCurrentDepreciationPool ();
		// 1000.00 plus 19 % input tax
		assertEquals (new BigDecimal ("1190.00"), pool.getReceiptInfo (ReceiptInfo.GET_INFO_RECEIPT_AMOUNT_INCLUDING_TAX));
		dataCenter.closeFileContext ();
		dataCenter.dispose ();
	}

	/**
	 * Joins the depreciation of business years 2024 onward with spaces, e.g. three years give
	 * "499.95 499.95 500.10"; comparing strings also checks the BigDecimal scale, so 300 would not
	 * match 300.00.
	 */
	private static String yearly (DepreciationPool pool, int years) {
		return IntStream.range (0, years)
				.mapToObj (i -> pool.getDepreciationStrategy ().getInfoRecord (BusinessYear.getBusinessYear (2024 + i)).getDepreciation ().toString ())
				.collect (Collectors.joining (" "));
	}
}
