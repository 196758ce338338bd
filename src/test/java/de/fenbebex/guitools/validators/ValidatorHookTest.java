package de.fenbebex.guitools.validators;

import static org.junit.Assert.assertEquals;

import javax.swing.JTextField;
import javax.swing.text.BadLocationException;

import org.junit.Test;

public class ValidatorHookTest {

	@Test
	public void blockingValidatorRejectsTheEdit () throws BadLocationException {
		JTextField field = new JTextField ();
		new ValidatorHook (field, new IntegerValidator (ValidatorType.BLOCKS_WRONG_INPUT));
		field.getDocument ().insertString (0, "12", null);
		// The blocked insert would turn "12" into "12a", so the whole edit is dropped and "12"
		// stays.
		field.getDocument ().insertString (2, "a", null);
		assertEquals ("12", field.getText ());
		// a replacement is checked as a whole: the old text stays when the new one is blocked
		field.setText ("x");
		assertEquals ("12", field.getText ());
	}

	@Test
	public void complainingValidatorLetsTheEditThrough () throws BadLocationException {
		JTextField field = new JTextField ();
		// This validator only complains, so text that is not an integer is still inserted.
		new ValidatorHook (field, new IntegerValidator (ValidatorType.COMPLAINS));
		field.getDocument ().insertString (0, "a", null);
		assertEquals ("a", field.getText ());
	}

	/**
	 * Two hooks on one field: the text that the first one rewrites is what the second one sees and
	 * what is inserted.
	 */
	@Test
	public void rewrittenTextIsInsertedAndPassedToTheNextHook () throws BadLocationException {
		JTextField field = new JTextField ();
		StringBuilder seen = new StringBuilder ();
		new ValidatorHook (field, new ReplaceCharValidator (',', '.'));
		new ValidatorHook (field, new AbstractValidator () {
			@Override
			public void insert (ValidatorContext context) {
				seen.append (context.str);
			}
		});
		// The hook created first changes the comma, so the second hook sees "1.5" once; swapping
		// the constructions would show it "1,5".
		field.getDocument ().insertString (0, "1,5", null);
		assertEquals ("1.5", field.getText ());
		assertEquals ("1.5", seen.toString ());
	}
}
