package de.fenbebex.guitools;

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
 * Ein einfacher Inputdialog, um eine Zeichenkette einzugeben.
 */
public class SingleLineTextInputDialog extends JDialog{
	
	/**
	 * Das JPanel, das im StandardDialog angezeigt wird.
	 */
	static class InputPanel extends AbstractStandardDialogPanel{
		
		private String title;
		private boolean allowEmpty;
		private JTextField textField = new JTextField(35);
		private String result;
		
		/**
		 * Legt ein InputPanel für diesen StandardDialog an.
		 * @param title der Titel des InputPanels
		 * @param label das Label für das Text-Feld
		 * @param preset ein Text, der im Eingabefeld erscheint
		 * @param allowEmpty darf das Eingabefeld leer sein?
		 */
		public InputPanel(String title, String label, String preset, boolean allowEmpty) {
			super();
			this.title = title;
			this.allowEmpty = allowEmpty;
			setBorder(BorderFactory.createTitledBorder(title));
			setLayout(new BorderLayout(10, 0));
			add("West", new JLabel(label));
			add("Center", textField);
			// A null preset leaves the field empty.
			if(preset != null){
				textField.setText(preset);
			}
		}

		@Override
		public void saveDialogData() {
			this.result = textField.getText();
		}

		public Component getComponent() {
			return this;
		}

		public String getTitle() {
			return title;
		}

		public void setOkAction(Action okAction) {
			// When empty input is not allowed, the hook ties the field to the OK action through
			// the validator.
			if(!allowEmpty){
				new ValidatorHook(
					this.textField,
					new BlockEmptyInputValidator(okAction)
				);
			}
		}
		
		public String getResult() {
			return result;
		}
		
	}
	
	
	private SingleLineTextInputDialog() {
	}
	
	/**
	 * Öffnet einen Eingabedialog mit einem Eingabefeld.
	 * @param parent der übergeordnete <code>Frame</code>
	 * @param title der Titel des Dialogs
	 * @param label das Label für das Text-Feld
	 * @param preset ein Text, der im Eingabefeld erscheint
	 * @param allowEmpty darf das Eingabefeld leer sein?
	 * @return der eingegebene Text
	 */
	public static String showInputDialog(
			Frame parent, 
			String title, 
			String label, 
			String preset, 
			boolean allowEmpty) {
		InputPanel inputPanel = new InputPanel(title, label, preset, allowEmpty);
		StandardDialog dialog = new StandardDialog(parent, title, inputPanel);
		dialog.setVisible(true);
		// Null unless saveDialogData() ran, so a cancelled dialog returns null, not the typed
		// text.
		return inputPanel.getResult();
	}	
	
	

}
