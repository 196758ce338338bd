/*
 * Edits the logging settings in a dialog: an activation checkbox, a log file name, a level chosen
 * from LoggingManager's level names, and a scope. dialogOpens loads the values from
 * SettingsManager, and saveDialogData writes them back and reconfigures logging at once. The OK
 * action passed in through setOkAction is disabled while logging is active and the file name is
 * empty. enableInputs and checkInputValid keep the input fields and that action in step with the
 * checkbox and the file name.
 */
package de.fenbebex.eur.gui;

import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.guitools.AbstractStandardDialogPanel;
import de.fenbebex.guitools.GuiTools;
import de.fenbebex.tools.LoggingManager;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class LogSettingsPanel extends AbstractStandardDialogPanel {
	private JPanel innerPanel = new JPanel();
	private JCheckBox loggingActive;
	private JTextField	loggingFilename = new JTextField(40);
	private JTextField	loggingScope = new JTextField(40);
	private JComboBox	loggingLevel = new JComboBox(LoggingManager.LEVEL_NAMES);
	private Action		okAction;

	public LogSettingsPanel() {
		setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleLoggingSettings")));
		loggingActive = new JCheckBox(new AbstractAction(TextPool.getString("labelLoggingActive")) {
			public void actionPerformed(ActionEvent arg0) {
				// Checking the box asks for confirmation, and cancelling unchecks it again;
				// unchecking needs no confirmation.
				if (loggingActive.isSelected()) {
					int res = JOptionPane.showConfirmDialog(
							null,
							TextPool.getString("msgActivateLogging"),
							TextPool.getString("titleInformation"),
							JOptionPane.OK_CANCEL_OPTION);
					loggingActive.setSelected(res == JOptionPane.OK_OPTION);
				}
				enableInputs();
			}
		});
		// Every edit of the file name re-evaluates whether OK may be pressed.
		loggingFilename.getDocument().addDocumentListener(new DocumentListener() {
			public void removeUpdate(DocumentEvent e) {
				checkInputValid();
			}
			public void insertUpdate(DocumentEvent e) {
				checkInputValid();
			}
			public void changedUpdate(DocumentEvent e) {
				checkInputValid();
			}
		});
		
		GridBagLayout gbl = new GridBagLayout();
		setLayout (gbl);
		// The checkbox spans both columns of the top row; the glue in column 0 of the second row
		// indents the inner panel placed in column 1.
		GuiTools.addComponent(this, gbl, loggingActive, 0, 0, 2, 1, 1.0, 0.0);
		GuiTools.addComponent(this, gbl, Box.createHorizontalGlue(), 0, 1, 1, 1, 1.0, 1.0);
		GuiTools.addComponent(this, gbl, innerPanel, 1, 1, 1, 1, 1.0, 1.0);

		gbl = new GridBagLayout();
		innerPanel.setLayout(gbl);
		GuiTools.addComponent(innerPanel, gbl, new JLabel(TextPool.getString("labelLoggingFilename")), 0, 0, 1, 1, 0.0, 0.0);
		GuiTools.addComponent(innerPanel, gbl, new JLabel(TextPool.getString("labelLoggingLevel")),    0, 1, 1, 1, 0.0, 0.0);
		GuiTools.addComponent(innerPanel, gbl, new JLabel(TextPool.getString("labelLoggingScope")),    0, 2, 1, 1, 0.0, 0.0);
		GuiTools.addComponent(innerPanel, gbl, loggingFilename, 1, 0, 1, 1, 1.0, 0.0);
		GuiTools.addComponent(innerPanel, gbl, loggingLevel,    1, 1, 1, 1, 1.0, 0.0);
		GuiTools.addComponent(innerPanel, gbl, loggingScope,    1, 2, 1, 1, 1.0, 0.0);
	}
	
	private void enableInputs() {
		boolean inputEnabled = loggingActive.isSelected();
		loggingFilename.setEnabled(inputEnabled);
		loggingLevel.setEnabled(inputEnabled);
		loggingScope.setEnabled(inputEnabled);
		checkInputValid();
	}
	
	private void checkInputValid() {
		// okAction is null until setOkAction is called, so checks made before then have no effect.
		if (okAction != null) {
			// With logging active and an empty name the action is disabled; with logging inactive
			// it is enabled whatever the name.
			okAction.setEnabled(!loggingActive.isSelected() || loggingFilename.getText().length() != 0);
		}
	}
	
	@Override
	public void dialogOpens() {
		loggingActive.setSelected(SettingsManager.getInstance().isLoggingActive());
		loggingFilename.setText(SettingsManager.getInstance().getLogFile());
		loggingScope.setText(SettingsManager.getInstance().getLogScope());
		String currentLevel = SettingsManager.getInstance().getLogLevel().getLocalizedName();
		// The stored level is matched to a combo entry by its localized name; if nothing matches,
		// the previous selection remains.
		for (int i = 0; i < loggingLevel.getModel().getSize(); i++) {
			if (currentLevel.equals(loggingLevel.getModel().getElementAt(i).toString())) {
				loggingLevel.setSelectedIndex(i);
			}
		}
		// setSelected does not fire the checkbox action, so the enabled states and the OK check
		// must be refreshed here.
		enableInputs();
	}
	
	@Override
	public void saveDialogData() {
		SettingsManager.getInstance().setLoggingActive(loggingActive.isSelected());
		SettingsManager.getInstance().setLogFile(loggingFilename.getText());
		// The combo holds localized names, so the selection is converted back to a level object.
		SettingsManager.getInstance().setLogLevel(
				LoggingManager.getLogLevelFromLocalizedName(loggingLevel.getSelectedItem().toString()));
		SettingsManager.getInstance().setLogScope(loggingScope.getText());
		// Logging is set up from the values just stored, so the change takes effect without a
		// restart.
		LoggingManager.setupLogging(
				SettingsManager.getInstance().getLogFile(),
				SettingsManager.getInstance().getLogLevel(),
				SettingsManager.getInstance().getLogScope());
	}

	@Override
	public String getTitle() {
		return TextPool.getString("titleLoggingSettings");
	}

	public void setOkAction(Action okAction) {
		this.okAction = okAction;
	}
}
