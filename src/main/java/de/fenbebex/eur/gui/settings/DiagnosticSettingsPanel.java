/*
 * Dialog panel that shows and edits the logging settings (on or off, log file, level, scope) and
 * the diagnostic-functions switch held in SettingsManager, plus a button that opens the errors
 * file. The host dialog calls dialogOpens to copy the stored values into the inputs and
 * saveDialogData to write them back; nothing reaches SettingsManager in between. Switching logging
 * or diagnostic functions on asks for confirmation first and clears the checkbox again if it is
 * not confirmed. The OK action handed in through setOkAction is disabled while logging is on and
 * the log file name is empty.
 */
package de.fenbebex.eur.gui.settings;

import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.gui.actions.ActionDisplayErrorsFile;
import de.fenbebex.guitools.ActionForLambda;
import de.fenbebex.guitools.ComponentEnabler;
import de.fenbebex.guitools.GuiTools;
import de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel;
import de.fenbebex.guitools.events.TextFieldInputUpdater;
import de.fenbebex.tools.CommandLineArguments;
import de.fenbebex.tools.LoggingManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Panel for changing the settings concerning logging and diagnostics.
 * 
 * ACCELERATOR TODOS: For the moment, there are no accelerators for anything on this panel.
 * 
 */
public class DiagnosticSettingsPanel extends AbstractStandardDialogPanel {

	/**
	 * Its action runs setLoggingActive on each user click; setSelected calls such as those in
	 * dialogOpens fire no action event, so loading the stored value shows no confirmation.
	 */
	private JCheckBox loggingActive;

	private final JTextField logFileColumn = new JTextField(40);
	private final JTextField logScopeColumn = new JTextField(40);
	/**
	 * The entries are localized level names, and the selection is matched by that name in both
	 * directions (dialogOpens and saveDialogData).
	 */
	private final JComboBox<String> logLevelColumn = new JComboBox<>(LoggingManager.getLogLevelNames());

	private JCheckBox diagnosticFunctionsActive;

	/**
	 * Stays null until setOkAction is called, which is why checkInputValid tests for null; a check
	 * before that point changes nothing.
	 */
	private Action okAction;

	private final JFrame parent;

	public DiagnosticSettingsPanel(JFrame parent) {
		this.parent = parent;
		createComponentTree();
		// Runs after createComponentTree because loggingActive is only assigned there and the
		// enabler needs it.
		connectListeners();
	}

	private void createComponentTree() {
		loggingActive = new JCheckBox(new ActionForLambda(TextPool.getString("labelLoggingActive"),
				this::setLoggingActive));

		// Input and labels for filename and scope
		GridBagLayout gbl = new GridBagLayout();
		JPanel logFileAndScopePanel = new JPanel(gbl);
		GuiTools.addComponent(logFileAndScopePanel, gbl, new JLabel(TextPool.getString("labelLoggingFilename")), 0, 0,
				1, 1, 0.0, 0.0);
		GuiTools.addComponent(logFileAndScopePanel, gbl, new JLabel(TextPool.getString("labelLoggingLevel")), 0, 1, 1,
				1, 0.0, 0.0);
		GuiTools.addComponent(logFileAndScopePanel, gbl, new JLabel(TextPool.getString("labelLoggingScope")), 0, 2, 1,
				1, 0.0, 0.0);
		GuiTools.addComponent(logFileAndScopePanel, gbl, logFileColumn, 1, 0, 1, 1, 1.0, 0.0);
		GuiTools.addComponent(logFileAndScopePanel, gbl, logLevelColumn, 1, 1, 1, 1, 1.0, 0.0);
		GuiTools.addComponent(logFileAndScopePanel, gbl, logScopeColumn, 1, 2, 1, 1, 1.0, 0.0);

		// Logging panel with the checkbox and the other settings
		GridBagLayout gbl2 = new GridBagLayout();
		JPanel loggingPanel = new JPanel(gbl2);
		loggingPanel.setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleLoggingSettings")));
		GuiTools.addComponent(loggingPanel, gbl2, loggingActive, 0, 0, 2, 1, 1.0, 0.0);
		// The 20-pixel strut in the first column, below the checkbox that spans both columns,
		// indents the file, level and scope inputs.
		GuiTools.addComponent(loggingPanel, gbl2, Box.createHorizontalStrut(20), 0, 1, 1, 1, 0.0, 1.0);
		GuiTools.addComponent(loggingPanel, gbl2, logFileAndScopePanel, 1, 1, 1, 1, 1.0, 1.0);

		// Diagnostic functions panel
		diagnosticFunctionsActive = new JCheckBox(new AbstractAction(TextPool.getString("labelDiagnosticFunctions")) {
			@Override
			public void actionPerformed(ActionEvent event) {
				if (diagnosticFunctionsActive.isSelected()) {
					// OK_OPTION has the same value as YES_OPTION, so pressing OK keeps the box
					// checked, while Cancel or closing the dialog unchecks it; unchecking itself
					// asks nothing.
					int res = JOptionPane.showConfirmDialog(null, TextPool.getString("msgActivateDiagnosticFunctions"),
							TextPool.getString("titleInformation"), JOptionPane.OK_CANCEL_OPTION);
					diagnosticFunctionsActive.setSelected(res == JOptionPane.YES_OPTION);
				}
			}
		});
		JPanel diagnosticFunctionsPanel = new JPanel(new BorderLayout());
		diagnosticFunctionsPanel.setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleDiagnosticFunctions")));
		diagnosticFunctionsPanel.add(diagnosticFunctionsActive, BorderLayout.CENTER);

		// Display errors file panel
		JPanel errorsFilePanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		errorsFilePanel.setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleDisplayErrorsFile")));
		errorsFilePanel.add(new JButton(new ActionDisplayErrorsFile(parent)));

		// Put it all together
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(loggingPanel);
		// When this panel is not added, the checkbox still exists: dialogOpens loads the stored
		// value into it and saveDialogData writes that same value back unchanged.
		if (CommandLineArguments.getInstance().hasArgument("-diag")
				|| SettingsManager.getInstance().isDiagnosticFunctionsAllowed()) {
			add(diagnosticFunctionsPanel);
		}
		add(errorsFilePanel);
	}

	private void connectListeners() {
		// Filename cannot be empty
		new TextFieldInputUpdater(logFileColumn, t -> checkInputValid());

		// Inputs shall be disabled if loggingActive checkbox is deselected
		ComponentEnabler enabler = new ComponentEnabler(loggingActive);
		enabler.addComponent(logFileColumn);
		enabler.addComponent(logLevelColumn);
		enabler.addComponent(logScopeColumn);
	}

	private void enableInputs() {
		checkInputValid();
	}

	private void checkInputValid() {
		if (okAction != null) {
			// Example: logging on with an empty file name disables OK; logging off enables OK
			// whatever the file name is.
			okAction.setEnabled(!loggingActive.isSelected() || !logFileColumn.getText().isEmpty());
		}
	}

	@Override
	public void dialogOpens() {
		SettingsManager settingsManager = SettingsManager.getInstance();
		loggingActive.setSelected(settingsManager.isLoggingActive());
		logFileColumn.setText(settingsManager.getLogFile());
		logScopeColumn.setText(settingsManager.getLogScope());
		diagnosticFunctionsActive.setSelected(settingsManager.isDiagnosticFunctionsActive());

		// Select log level from combo box entry
		String currentLevel = settingsManager.getLogLevel().getLocalizedName();
		// Compares each entry with the stored level's localized name; if none matches, the
		// previous selection stays, and if several match, the last one wins.
		for (int i = 0; i < logLevelColumn.getModel().getSize(); i++) {
			if (currentLevel.equals(logLevelColumn.getModel().getElementAt(i).toString())) {
				logLevelColumn.setSelectedIndex(i);
			}
		}

		// Runs after the checkbox and file name are loaded so the OK state reflects the stored
		// values.
		enableInputs();
	}

	@Override
	public void saveDialogData() {
		SettingsManager settingsManager = SettingsManager.getInstance();
		settingsManager.setLoggingActive(loggingActive.isSelected());
		settingsManager.setLogFile(logFileColumn.getText());
		// getSelectedItem is non-null as long as the combo box has entries, since a filled
		// JComboBox selects its first entry by default.
		settingsManager.setLogLevel(LoggingManager.getLogLevelFromLocalizedName(logLevelColumn.getSelectedItem()
				.toString()));
		settingsManager.setLogScope(logScopeColumn.getText());
		settingsManager.setDiagnosticFunctionsActive(diagnosticFunctionsActive.isSelected());
	}

	@Override
	public String getTitle() {
		return TextPool.getString("titleDiagnosticSettings");
	}

	@Override
	public void setOkAction(Action okAction) {
		this.okAction = okAction;
	}

	private void setLoggingActive() {
		if (loggingActive.isSelected()) {
			int res = JOptionPane.showConfirmDialog(null, TextPool.getString("msgActivateLogging"),
					TextPool.getString("titleInformation"), JOptionPane.OK_CANCEL_OPTION);
			loggingActive.setSelected(res == JOptionPane.YES_OPTION);
		}
		// Re-checks OK in both directions, because turning logging off lifts the file-name
		// requirement and turning it on may impose it.
		enableInputs();
	}

}
