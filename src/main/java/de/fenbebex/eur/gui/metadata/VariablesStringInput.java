/*
 * Text field with a label below showing the typed text with ${name} variables replaced from the
 * last supplied map. The label follows edits, setText and valuesChanged, and stays empty until a
 * map has been set.
 */
package de.fenbebex.eur.gui.metadata;

import de.fenbebex.guitools.ClipboardTools;
import de.fenbebex.guitools.events.TextFieldInputUpdater;

import java.awt.BorderLayout;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.commons.text.StringSubstitutor;

public class VariablesStringInput extends JPanel implements VariableValuesChangedListener {

	private JLabel label;
	private StringSubstitutor substitutor;
	private JTextField textField;



	public VariablesStringInput() {
		createComponentTree();
	}



	private void createComponentTree() {

		textField = new JTextField();
		label = new JLabel();

		setLayout(new BorderLayout(0, 2));
		add(BorderLayout.NORTH, textField);
		add(BorderLayout.SOUTH, label);

		// Calls updateLabel with the field on input, keeping the label in step with typing.
		new TextFieldInputUpdater(textField, tf -> updateLabel(tf));

		ClipboardTools.addClipboardToPopupMenu(textField);

	}



	public void setVariables(Map<String, String> variables) {
		substitutor = new StringSubstitutor(variables);
	}



	private void updateLabel(JTextField field) {
		String text = field.getText();
		if (substitutor != null) {
			// With variables {InvoiceId=R-17}, "No. ${InvoiceId}" shows "No. R-17"; unknown names
			// stay as written.
			String result = substitutor.replace(text);
			label.setText(result);
		} else {
			label.setText("");
		}
	}



	public void setText(String text) {
		textField.setText(text);
		updateLabel(textField);
	}



	public String getText() {
		return textField.getText();
	}



	@Override
	public void valuesChanged(Map<String, String> variables) {
		setVariables(variables);
		updateLabel(textField);
	}

}
