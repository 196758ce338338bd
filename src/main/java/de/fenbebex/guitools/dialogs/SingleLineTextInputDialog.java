/*
 * Asks the user for one line of text in a modal StandardDialog and returns the text, or null if
 * the dialog is not confirmed. The nested panel supplies the label and text field, and it copies
 * the field's text only when StandardDialog's OK action calls saveDialogData. When empty input is
 * disallowed, the panel attaches a validator to the field once the dialog hands over its OK
 * action.
 */
package de.fenbebex.guitools.dialogs;

import de.fenbebex.guitools.validators.BlockEmptyInputValidator;
import de.fenbebex.guitools.validators.ValidatorHook;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Factory class to create simple text input dialogs.
 * 
 *
 */
public class SingleLineTextInputDialog extends JDialog {
	
	
	/**
	 * The panel is the only content of the dialog, and it is titled both by its border and by
	 * getTitle.
	 */
	static class InputPanel extends AbstractStandardDialogPanel {
		
		private final String title;
		private final boolean allowEmpty;
		private final JTextField textField = new JTextField(35);
		/**
		 * This stays null unless OK succeeds, which is how a cancelled dialog reports no input.
		 */
		private String result;
		
		/**
		 * @param title The title of the dialog
		 * @param label The label for the text field
		 * @param preset Preset input for the text field
		 * @param allowEmpty Is an empty input allowed?
		 */
		public InputPanel(String title, String label, String preset, boolean allowEmpty) {
			this.title = title;
			this.allowEmpty = allowEmpty;
			setBorder(BorderFactory.createTitledBorder(title));
			setLayout(new BorderLayout(10, 0));
			add("West", new JLabel(label));
			add("Center", textField);
			if (preset != null) {
				textField.setText(preset);
			}
		}

		@Override
		public void saveDialogData() {
			result = textField.getText();
		}

		@Override
		public Component getComponent() {
			return this;
		}

		@Override
		public String getTitle() {			
			return title;
		}

		@Override
		public void setOkAction(Action okAction) {
			// When empty input is allowed, no hook is attached. Otherwise a
			// BlockEmptyInputValidator built around the OK action is hooked onto the field, and
			// the hook object is not kept.
			if (!allowEmpty) {
				new ValidatorHook(textField, new BlockEmptyInputValidator(okAction));
			}		
		}

		public String getResult() {
			return result;
		}
		
	}
	
	
	/**
	 * The constructor is private because the class is used only through its static method.
	 */
	private SingleLineTextInputDialog() {
		super();		
	}
	
	public static String showInputDialog(Frame parent, String title, String label, String preset, boolean allowEmpty) {
		InputPanel panel = new InputPanel(title, label, preset, allowEmpty);
		StandardDialog dialog = new StandardDialog(parent, title, panel);
		// The dialog is modal, so this call blocks until OK or cancel hides it.
		dialog.setVisible(true);
		return panel.getResult();			
	}
	

}
