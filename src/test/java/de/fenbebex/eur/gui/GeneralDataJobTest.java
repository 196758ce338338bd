/*
 * Edits the owner data through Settings ▸ General data and follows the change to three places: the
 * data center, the toolbar's info button, and a saved file. A DialogDriver handler replaces the
 * name and presses OK while the menu click blocks in the modal dialog. A DialogAnswerer then picks
 * the file for Save as. Finally a fresh DataCenter reads the file back to check the name.
 */
package de.fenbebex.eur.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.fenbebex.eur.TestData;
import de.fenbebex.eur.YearFileContent;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.FileDataHandler;
import de.fenbebex.eur.gui.actions.ActionInfo;

import java.awt.Window;
import java.io.File;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job 28: Settings ▸ General data changes the owner data; the info button of the toolbar shows it,
 * and Save as writes it to the file.
 */
public class GeneralDataJobTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder ();

	@Test
	public void generalDataEditedInTheDialogReachesTheInfoPopupAndTheFile () throws Exception {
		File file = new File (tmp.getRoot (), "year.eux");
		DataCenter dataCenter = TestData.newYear (2024);
		// The known name lets the handler find its text field by content rather than by position.
		YearFileContent.setOwner (dataCenter, "Erika Muster");

		SwingUtilities.invokeAndWait (() -> {
			MainWindow window = new MainWindow (new WindowManager (), dataCenter);
			try (DialogDriver driver = new DialogDriver ()) {
				// Registered before the menu click, which does not return until OK closes the
				// dialog.
				driver.on (DialogDriver.titled (TextPool.getString ("titleDataGeneral")), dialog -> {
					GeneralDataPanel panel = DialogAnswerer.find (GeneralDataPanel.class, dialog, p -> true);
					JTextField name = DialogAnswerer.find (JTextField.class, panel, f -> "Erika Muster".equals (f.getText ()));
					name.setText ("Max Neu");
					DialogDriver.press (dialog, null);
				});
				DialogDriver.menuItem (window, "menuSettings", "menuSettingsGeneralData").doClick ();
			} catch (Exception e) {
				throw new IllegalStateException (e);
			}
			// Checked after close() has rethrown any handler failure.
			assertEquals ("Max Neu", dataCenter.getOwnerName ());

			// the info button's tooltip follows the change, and its popup shows the new name
			JButton info = DialogAnswerer.find (JButton.class, window, b -> b.getAction () instanceof ActionInfo);
			assertNotNull (info);
			// The info action's short description carries the owner name, so it changes with the
			// edit.
			assertTrue (String.valueOf (info.getAction ().getValue (Action.SHORT_DESCRIPTION)).contains ("Max Neu"));
			info.doClick ();
			JWindow popup = null;
			// The popup is looked for among the window's owned windows, and the last showing
			// JWindow wins.
			for (Window owned : window.getOwnedWindows ()) {
				popup = owned instanceof JWindow && owned.isShowing () ? (JWindow) owned : popup;
			}
			assertNotNull (popup);
			assertNotNull (DialogAnswerer.find (JLabel.class, popup, l -> l.getText ().contains ("Max Neu")));
			popup.dispose ();

			// The timer answers while saveDataAs blocks in the modal file chooser. It picks the
			// temporary file and answers yes to any option pane that comes up.
			try (DialogAnswerer answerer = new DialogAnswerer (JOptionPane.YES_OPTION, file)) {
				window.saveDataAs ();
			}
			window.dispose ();
		});

		// A new DataCenter reads the file, so the name must come from what was written.
		DataCenter read = DataCenter.create ();
		FileDataHandler.readAllData (read, file.getPath ());
		assertEquals ("Max Neu", read.getOwnerName ());
		for (DataCenter d : new DataCenter[] { dataCenter, read }) {
			d.closeFileContext ();
			d.dispose ();
		}
	}
}
