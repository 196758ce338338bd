package de.fenbebex.guitools.components;

import static org.junit.Assert.assertEquals;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The amount fields of the receipt inputs refuse typed characters that would not leave a number
 * with at most two decimals.
 */
public class JFloatFieldTest {

	@Test
	public void typedCharactersThatMakeNoAmountAreRefused () throws Exception {
		JFloatField field = new JFloatField ();
		field.setDecimalSeparator (JFloatField.DecimalSeparator.COMMA);
		// typed one by one on the event thread, where the caret follows the text
		SwingUtilities.invokeAndWait (() -> {
			for (char c : "12a,345".toCharArray ()) {
				field.replaceSelection (String.valueOf (c));
			}
		});
		assertEquals ("12.34", field.getText ());
	}

	@Test
	public void aValueAboveTheMinimumCanBeTypedDigitByDigit () throws Exception {
		JFloatField field = new JFloatField ();
		field.setMinValue (10);
		SwingUtilities.invokeAndWait (() -> {
			for (char c : "15".toCharArray ()) {
				field.replaceSelection (String.valueOf (c));
			}
		});
		assertEquals ("15", field.getText ());
	}
}
