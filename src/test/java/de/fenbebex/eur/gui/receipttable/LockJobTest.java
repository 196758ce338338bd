/*
 * Locks a month through the lock dialog, saves a receipt into the locked month and into an open
 * one through the receipt input dialog, then locks the whole file and checks the menu and the
 * popup. Last, the file is written, read into a fresh data center, and both locks are checked
 * there. Each modal dialog is answered by a ModalAnswer handler registered on the event thread
 * before the menu click that opens it; the answer is checked afterwards on the test thread.
 * One-element arrays carry the answers out of the event-thread lambdas, because captured locals
 * must be effectively final.
 */
package de.fenbebex.eur.gui.receipttable;

import static de.fenbebex.eur.gui.ModalAnswer.click;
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
import de.fenbebex.eur.data.FileDataHandler;
import de.fenbebex.eur.data.gui.LockEditPanel;
import de.fenbebex.eur.gui.ModalAnswer;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.gui.actions.ActionDeleteReceipt;
import de.fenbebex.eur.gui.actions.ActionEditMonthLocks;
import de.fenbebex.eur.gui.actions.ActionReceiptInput;
import de.fenbebex.eur.receipt.SimpleReceipt;
import de.fenbebex.eur.receipt.gui.ReceiptInputDialog;
import de.fenbebex.eur.receipt.gui.SimpleReceiptInput;
import de.fenbebex.guitools.components.AutocompleteComboBox;
import de.fenbebex.guitools.components.JFloatField;
import de.fenbebex.guitools.dialogs.StandardDialog;

import java.io.File;
import java.util.Calendar;

import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.toedter.calendar.JDateChooser;

/**
 * Job 13: Edit ▸ Lock months locks March, so a new receipt in March is refused while one in June is
 * saved; Edit ▸ Data locked makes the whole file read-only; both locks are kept in the saved file.
 */
public class LockJobTest {

	/**
	 * JUnit gives each run a fresh directory for the saved file and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder ();

	@Test (timeout = 60000)
	public void lockedMonthsAndLockedDataRefuseEditsAndAreSaved () throws Exception {
		try (ReceiptTableDriver driver = new ReceiptTableDriver (TestData.newYear (2024))) {
			DataCenter dataCenter = driver.dataCenter;
			BusinessYear year = dataCenter.getBusinessYear ();

			ModalAnswer<?>[] lock = new ModalAnswer<?>[1];
			onEventThread (() -> {
				lock[0] = ModalAnswer.next (StandardDialog.class, dialog -> {
					LockEditPanel panel = find (LockEditPanel.class, dialog, p -> true);
					// The checkbox is matched by the month label from TextPool plus the year, so
					// only the 2024 box for that month is ticked.
					find (JCheckBox.class, panel, c -> c.getText ().equals (TextPool.getMonth (3) + " 2024")).doClick ();
					// This log text is looked for again in the reloaded file at the end.
					find (JTextField.class, panel, f -> true).setText ("VAT return filed");
					ModalAnswer.ok (dialog);
				});
				menuItem (driver, ActionEditMonthLocks.class).doClick ();
			});
			lock[0].check ();
			// Both edges are checked: the last day of March is locked, the first day of April is
			// not.
			assertTrue (dataCenter.getMonthLockManager ().isLocked (year, Date.getDate (2024, 3, 31)));
			assertFalse (dataCenter.getMonthLockManager ().isLocked (year, Date.getDate (2024, 4, 1)));

			// a receipt dated in March is refused with a message, the same one in June is saved
			ModalAnswer<?>[] refused = new ModalAnswer<?>[1];
			ModalAnswer<?>[] input = new ModalAnswer<?>[1];
			onEventThread (() -> {
				input[0] = ModalAnswer.next (ReceiptInputDialog.class, dialog -> {
					SimpleReceiptInput simple = find (SimpleReceiptInput.class, dialog, p -> true);
					// The tab holding the simple input is selected, found as the tabbed pane that
					// contains it, before its fields are filled.
					find (JTabbedPane.class, dialog.getContentPane (), t -> t.indexOfComponent (simple) >= 0).setSelectedComponent (simple);
					JDateChooser date = find (JDateChooser.class, simple, c -> true);
					date.setCalendar (Date.getDate (2024, 3, 15).toJavaCalendar ());
					((JTextField) find (AutocompleteComboBox.class, simple, c -> true).getEditor ().getEditorComponent ()).setText ("Paper");
					find (JFloatField.class, simple, f -> true).setText ("119");
					// Registered before the first save, so the refusal message is answered and its
					// text can be compared afterwards.
					refused[0] = ModalAnswer.option (JOptionPane.OK_OPTION);
					// The March save is refused and the same dialog stays open, so only the date
					// is changed to June before saving again.
					click (dialog, saveDone ());
					date.setCalendar (Date.getDate (2024, 6, 15).toJavaCalendar ());
					click (dialog, saveDone ());
				});
				menuItem (driver, ActionReceiptInput.class).doClick ();
			});
			input[0].check ();
			refused[0].check ();
			assertEquals (TextPool.getString ("msgMonthIsLocked"), refused[0].getMessage ());
			// Only the June receipt was stored; the March attempt left nothing behind.
			assertEquals (1, dataCenter.getReceiptGroupManager ().getAllReceiptsGroup ().size ());
			SimpleReceipt paper = (SimpleReceipt) dataCenter.getReceiptGroupManager ().getReceiptByReceiptNumber (1);
			assertEquals (6, paper.getDate ().getMonth ());

			// Edit ▸ Data locked: no receipt input, no delete in the popup
			onEventThread (() -> findAll (JMenuItem.class, driver.window.getJMenuBar ()).stream ()
					.filter (i -> TextPool.getString ("menuSetDataLocked").equals (i.getText ())).findFirst ().get ().doClick ());
			// With the data locked, the receipt input entry is disabled and the popup offers no
			// delete.
			assertFalse (dataCenter.isDataEditable ());
			assertFalse (menuItem (driver, ActionReceiptInput.class).isEnabled ());
			JPopupMenu[] popup = new JPopupMenu[1];
			onEventThread (() -> popup[0] = driver.tableWith (paper).getPopup (driver.window, paper));
			assertTrue (findAll (JMenuItem.class, popup[0]).stream ().noneMatch (i -> i.getAction () instanceof ActionDeleteReceipt));

			File file = new File (tmp.getRoot (), "locked.eux");
			dataCenter.writeAllData (file.getPath (), false);
			// A fresh data center is filled only from the file, so every lock checked below must
			// have been written to it.
			DataCenter read = DataCenter.create ();
			try {
				FileDataHandler.readAllData (read, file.getPath ());
				assertFalse (read.isDataEditable ());
				assertTrue (read.getMonthLockManager ().isLocked (year, Date.getDate (2024, 3, 1)));
				assertFalse (read.getMonthLockManager ().isLocked (year, Date.getDate (2024, 6, 1)));
				assertTrue (read.getMonthLockManager ().getLog ().contains ("VAT return filed"));
			} finally {
				// Released in finally, so the reader is closed even when an assertion fails.
				read.closeFileContext ();
				read.dispose ();
			}
		}
	}

	/**
	 * The save button's label is a format pattern; filling it with an empty argument and trimming
	 * gives the text used to find the button.
	 */
	private static String saveDone () {
		return String.format (TextPool.getString ("buttonSaveDone"), "").trim ();
	}

	private static JMenuItem menuItem (ReceiptTableDriver driver, Class<?> type) {
		// Matched by the class of the action rather than by text, so it works whatever language
		// TextPool uses; the get throws when no such entry exists.
		return findAll (JMenuItem.class, driver.window.getJMenuBar ()).stream ().filter (i -> type.isInstance (i.getAction ())).findFirst ().get ();
	}
}
