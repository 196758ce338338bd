/*
 * Drives the receipt-descriptions dialog from the main window's Settings menu and checks what ends
 * up in the year's description list. The first test registers two handlers with a DialogDriver
 * before clicking the menu item. One handler answers the text input with a new description. The
 * other marks that description fixed in the table and closes the dialog. The year is then written
 * to a temporary file and read into a new DataCenter, which must hold the fixed item. The other
 * tests check that moving a fixed item up keeps both items fixed and that removal works by the
 * item's text.
 */
package de.fenbebex.eur.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.fenbebex.eur.TestData;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.FileDataHandler;
import de.fenbebex.guitools.ThinkingComboBoxModel;

import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job 31: Settings ▸ Receipt descriptions adds a description and marks it fixed; the file keeps it.
 */
public class ReceiptDescriptionsJobTest {

	/**
	 * A fresh folder for each test, deleted afterwards, holds the written year file.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder ();

	@Test
	public void anAddedFixedDescriptionIsSavedWithTheFile () throws Exception {
		File file = new File (tmp.getRoot (), "year.eux");
		DataCenter dataCenter = TestData.newYear (2024);
		// One description exists beforehand, so after the add the list should hold two.
		dataCenter.getReceiptDescriptionList ().addToList ("Büromaterial");

		// The window and dialogs are built and driven on the event thread; invokeAndWait blocks
		// until that work, dialogs included, is done.
		SwingUtilities.invokeAndWait (() -> {
			MainWindow window = new MainWindow (new WindowManager (), dataCenter);
			// The handlers are registered before the menu click, because the click opens the
			// dialogs they answer.
			try (DialogDriver driver = new DialogDriver ()) {
				driver.on (DialogDriver.titled (TextPool.getString ("titleDataReceiptDescriptions")), dialog -> {
					// asks for the text, answered below
					DialogDriver.press (dialog, TextPool.getString ("buttonAdd"));
					// The first JTable in the dialog: column 0 holds the text, and column 1 holds
					// the fixed flag set below.
					JTable table = DialogAnswerer.find (JTable.class, dialog, t -> true);
					for (int row = 0; row < table.getRowCount (); row++) {
						if ("Porto".equals (table.getValueAt (row, 0))) {
							table.setValueAt (Boolean.TRUE, row, 1);
						}
					}
					DialogDriver.press (dialog, null);
				});
				// Matches any dialog that contains a JOptionPane, which here is the input asking
				// for the new description.
				driver.on (dialog -> DialogAnswerer.find (JOptionPane.class, dialog, p -> true) != null, dialog -> {
					JOptionPane pane = DialogAnswerer.find (JOptionPane.class, dialog, p -> true);
					pane.setInputValue ("Porto");
					// setInputValue followed by setValue(OK_OPTION) answers the input as if the
					// text had been typed and confirmed.
					pane.setValue (JOptionPane.OK_OPTION);
				});
				DialogDriver.menuItem (window, "menuSettings", "menuSettingsReceiptDescriptions").doClick ();
			} catch (Exception e) {
				// Wrapped because the Runnable given to invokeAndWait cannot throw the checked
				// exceptions that closing the driver may raise.
				throw new IllegalStateException (e);
			}
			window.dispose ();
		});
		// Written after the event-thread work has finished, so the file holds the added
		// description and its flag.
		dataCenter.writeAllData (file.getPath (), false);

		DataCenter read = DataCenter.create ();
		FileDataHandler.readAllData (read, file.getPath ());
		ThinkingComboBoxModel<String> descriptions = read.getReceiptDescriptionList ();
		assertEquals (2, descriptions.getSize ());
		// The test does not fix the order of the two descriptions, so Porto's index is looked up
		// before its flag is checked.
		int porto = descriptions.getElementAt (0).equals ("Porto") ? 0 : 1;
		assertEquals ("Porto", descriptions.getElementAt (porto));
		assertTrue (descriptions.isItemFixed (porto));
		for (DataCenter d : new DataCenter[] { dataCenter, read }) {
			d.closeFileContext ();
			d.dispose ();
		}
	}

	@Test
	public void aMovedFixedDescriptionStaysFixed () throws Exception {
		DataCenter dataCenter = TestData.newYear (2024);
		ThinkingComboBoxModel<String> descriptions = dataCenter.getReceiptDescriptionList ();
		// Both added as fixed at the end: Miete at index 0, Porto at index 1.
		descriptions.addToEndOfList ("Miete", true);
		descriptions.addToEndOfList ("Porto", true);

		SwingUtilities.invokeAndWait (() -> {
			// The editor is made without a parent, and the list is checked right after with
			// nothing saved.
			ReceiptDescriptionListEditor editor = new ReceiptDescriptionListEditor (null, dataCenter);
			// Selecting row 1, Porto, makes Move up swap it to index 0.
			DialogAnswerer.find (JTable.class, editor, t -> true).setRowSelectionInterval (1, 1);
			DialogDriver.press (editor, TextPool.getString ("buttonMoveUp"));
		});
		assertEquals ("Porto", descriptions.getElementAt (0));
		assertTrue (descriptions.isItemFixed (0) && descriptions.isItemFixed (1));
		dataCenter.closeFileContext ();
		dataCenter.dispose ();
	}

	@Test
	public void aDescriptionIsRemovedByItsText () {
		DataCenter dataCenter = TestData.newYear (2024);
		ThinkingComboBoxModel<String> descriptions = dataCenter.getReceiptDescriptionList ();
		descriptions.addToList ("Miete");
		descriptions.addToList ("Porto");
		// Removed by its string, not by index; Porto then moves to index 0.
		descriptions.removeElement ("Miete");
		assertEquals (1, descriptions.getSize ());
		assertEquals ("Porto", descriptions.getElementAt (0));
		dataCenter.closeFileContext ();
		dataCenter.dispose ();
	}
}
