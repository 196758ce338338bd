/*
 * Checks the program settings dialog against the shared SettingsManager singleton. The first test
 * opens the dialog twice from the menu, each time flipping netbook mode and picking another date
 * format. After Cancel both settings are unchanged, after OK both have changed, and after writing,
 * a second SettingsManager built through its private constructor reads the same values back. The
 * second test clicks one column checkbox, saves, and checks that a new column panel shows the same
 * state. Both tests restore the original values in finally blocks, because later tests share the
 * settings.
 */
package de.fenbebex.eur.gui.actions;

import static org.junit.Assert.assertEquals;

import de.fenbebex.datetools.Date;
import de.fenbebex.datetools.gui.DateFormatComboBox;
import de.fenbebex.eur.TestData;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.gui.DialogAnswerer;
import de.fenbebex.eur.gui.DialogDriver;
import de.fenbebex.eur.gui.MainWindow;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.gui.WindowManager;
import de.fenbebex.eur.gui.receipttable.ReceiptGroupTableColumns;
import de.fenbebex.eur.gui.receipttable.ReceiptGroupTableColumnsFactoryFromSettingsManager;
import de.fenbebex.eur.gui.settings.ReceiptTableColumnSelectionPanel;
import de.fenbebex.guitools.StandardButtonLabel;

import java.lang.reflect.Constructor;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Job 34: Settings ▸ Program settings. A change made in a panel is kept back until OK: cancelled,
 * the old value stays; applied, it is in the settings, written and read back on the next start.
 */
public class ProgramSettingsJobTest {

	@Test
	public void aChangeIsDroppedOnCancelAndWrittenOnOk () throws Exception {
		SettingsManager settings = SettingsManager.getInstance ();
		boolean netbook = settings.useNetbookMode ();
		Date.DateFormat dateFormat = settings.getDateFormat ();
		// ISO if the current format is GERMAN, otherwise GERMAN, so the chosen format always
		// differs from the stored one.
		Date.DateFormat otherFormat = dateFormat == Date.DateFormat.GERMAN ? Date.DateFormat.ISO : Date.DateFormat.GERMAN;
		DataCenter dataCenter = TestData.newYear (2024);
		try {
			SwingUtilities.invokeAndWait (() -> {
				MainWindow window = new MainWindow (new WindowManager (), dataCenter);
				try {
					// The Cancel button is pressed by its label. The checks after it show that
					// nothing from the dialog reached the settings.
					changeNetbookModeAndDateFormat (window, otherFormat, StandardButtonLabel.CANCEL.toString ());
					assertEquals (netbook, settings.useNetbookMode ());
					assertEquals (dateFormat, settings.getDateFormat ());

					// Null leaves with OK. The checkbox is clicked again from the unchanged value,
					// so after OK netbook mode is the opposite of its start value.
					changeNetbookModeAndDateFormat (window, otherFormat, null);
					assertEquals (!netbook, settings.useNetbookMode ());
					assertEquals (otherFormat, settings.getDateFormat ());
					// as closing the window does before the settings are written
					settings.setMainWindowPos (window.getLocation ());
					settings.setMainWindowSize (window.getSize ());
				} finally {
					window.dispose ();
				}
			});
			// The values are written to storage so that the fresh instance below can read them.
			settings.writeSettings ();
			// as on the next start (the constructor of the singleton is private)
			Constructor<SettingsManager> constructor = SettingsManager.class.getDeclaredConstructor ();
			constructor.setAccessible (true);
			SettingsManager read = constructor.newInstance ();
			// The fresh instance reads what was just written, independent of the singleton's
			// values held in memory.
			read.readSettings ();
			assertEquals (!netbook, read.useNetbookMode ());
			assertEquals (otherFormat, read.getDateFormat ());
		} finally {
			// Restores and writes the original values even when an assertion failed, so the stored
			// settings end as they began.
			settings.setNetbookMode (netbook);
			settings.setDateFormat (dateFormat);
			settings.writeSettings ();
			dataCenter.closeFileContext ();
			dataCenter.dispose ();
		}
	}

	@Test
	public void anUntickedColumnStaysUntickedWhenTheViewPanelOpensAgain () throws Exception {
		ReceiptGroupTableColumnsFactoryFromSettingsManager factory = new ReceiptGroupTableColumnsFactoryFromSettingsManager (SettingsManager.getInstance ());
		// The current column list is kept and restored in finally.
		List<ReceiptGroupTableColumns> columns = factory.getColumnsList ();
		// The checkbox is matched by its visible text, the TextPool title of the tax percent
		// column.
		String title = TextPool.getString (ReceiptGroupTableColumns.TAX_PERCENT.getTitleId ());
		try {
			SwingUtilities.invokeAndWait (() -> {
				ReceiptTableColumnSelectionPanel panel = new ReceiptTableColumnSelectionPanel ();
				JCheckBox box = DialogAnswerer.find (JCheckBox.class, panel, b -> title.equals (b.getText ()));
				// The click flips the box whatever its start state; only the new state has to
				// survive.
				box.doClick ();
				panel.saveDialogData ();
				// A freshly built panel reads the saved columns, so its box must match the state
				// of the clicked one.
				assertEquals (box.isSelected (), DialogAnswerer.find (JCheckBox.class, new ReceiptTableColumnSelectionPanel (),
						b -> title.equals (b.getText ())).isSelected ());
			});
		} finally {
			factory.setColumnsList (columns);
		}
	}

	/**
	 * Opens the dialog from the menu, ticks netbook mode (GUI tab), picks the date format (number
	 * format tab) and leaves with the given button (OK if null).
	 */
	private static void changeNetbookModeAndDateFormat (MainWindow window, Date.DateFormat format, String button) {
		try (DialogDriver driver = new DialogDriver ()) {
			driver.on (DialogDriver.titled (TextPool.getString ("titleProgramSettings")), dialog -> {
				// The click toggles netbook mode from its current value, so each call of this
				// helper flips it.
				DialogAnswerer.find (JCheckBox.class, dialog, b -> TextPool.getString ("labelNetbookMode").equals (b.getText ())).doClick ();
				DialogAnswerer.find (DateFormatComboBox.class, dialog, b -> true).setSelectedDateFormat (format);
				DialogDriver.press (dialog, button);
			});
			DialogDriver.menuItem (window, "menuSettings", "menuSettingsProgram").doClick ();
		} catch (Exception e) {
			throw new IllegalStateException (e);
		}
	}
}
