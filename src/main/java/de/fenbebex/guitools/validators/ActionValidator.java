/*
 * Rebuilds the document text as it would read after an insert or remove. It then sorts that text
 * into empty, passing or failing and calls the matching method on each registered action in list
 * order. Nothing is thrown or blocked; the actions only react.
 */
package de.fenbebex.guitools.validators;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.text.BadLocationException;

/**
 * Erfasst den Text und führt auf ihn einen Test durch. Je nach Ergebnis des
 * Tests werden Ereignisse ausgelöst.
 */
public class ActionValidator implements Validator {
	private final ValidatorTest test;
	private final ArrayList<ValidatorAction> actions = new ArrayList<>();
	public ActionValidator(final ValidatorTest test, final ValidatorAction action) {
		this.test = test;
		actions.add(action);
	}
	public ActionValidator(final ValidatorTest test, final Collection<ValidatorAction> actions) {
		this.test = test;
		this.actions.addAll(actions);
	}
	public void addAction(final ValidatorAction action) {
		actions.add(action);
	}
	public void addActions(final Collection<ValidatorAction> actions) {
		this.actions.addAll(actions);
	}
	public void removeAction(final ValidatorAction action) {
		actions.remove(action);
	}
	public void removeActions(final Collection<ValidatorAction> actions) {
		this.actions.removeAll(actions);
	}
	@Override
	public void remove(ValidatorContext context) throws ValidatorException {
		StringBuilder sb;
		try {
			sb = new StringBuilder(context.document.getText(0,
					context.document.getLength()));
		} catch (BadLocationException b) {
			// If the text cannot be read, the edit is applied to an empty string instead.
			sb = new StringBuilder();
		}
		// Deletes length characters from offset: for text abcd, offset 1 and length 2 leave ad.
		sb.delete(context.offset, context.offset + context.length);
		validateInput(sb.toString());
	}
	@Override
	public void insert(ValidatorContext context) throws ValidatorException {
		StringBuilder sb;
		try {
			sb = new StringBuilder(context.document.getText(0,
					context.document.getLength()));
		} catch (BadLocationException b) {
			sb = new StringBuilder();
		}
		// Places the new text at offset: ad with x at offset 1 gives axd.
		sb.insert(context.offset, context.str);
		validateInput(sb.toString());
	}
	public void validateInput(final String input) {
		// Emptiness is checked first, so the test never sees an empty string.
		if (input.isEmpty()) {
			for (ValidatorAction action : actions)
				action.actionIsEmpty(input);
		} else if (test.isValid(input)) {
			for (ValidatorAction action : actions)
				action.actionIsValid(input);
		} else {
			for (ValidatorAction action : actions)
				action.actionIsInvalid(input);
		}
	}
}
