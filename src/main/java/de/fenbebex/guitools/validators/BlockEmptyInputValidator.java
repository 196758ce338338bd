/*
 * Enables or disables an OK action according to whether the text will be non-empty after an edit,
 * without ever rejecting the edit.
 */
package de.fenbebex.guitools.validators;

import javax.swing.Action;
import javax.swing.text.BadLocationException;

/**
 * Deaktiviert bei Leereingabe die OK-Action.
 */
public class BlockEmptyInputValidator extends AbstractValidator {
	private final Action okAction;
	public BlockEmptyInputValidator(final Action okAction) {
		super(ValidatorType.DOES_NOT_DISTURB);
		this.okAction = okAction;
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
		sb.insert(context.offset, context.str);
		okAction.setEnabled(sb.length() > 0);
	}
	@Override
	public void remove(ValidatorContext context) throws ValidatorException {
		int documentLength = context.document.getLength(),
				deletedLength = context.length;
		// The length after removal is the current length minus the deleted count: deleting 3 of 3
		// characters gives 0 and disables the action.
		okAction.setEnabled(documentLength - deletedLength != 0);
	}
}
