/*
 * Swaps every occurrence of one character for another in inserted text by rewriting the context
 * string, which later readers of the context then see.
 */
package de.fenbebex.guitools.validators;

/**
 * Ersetzt ein Zeichen durch ein anderes.
 */
public class ReplaceCharValidator extends AbstractValidator {
	private final char oldChar, newChar;
	public ReplaceCharValidator(final char oldChar, final char newChar) {
		super(ValidatorType.DOES_NOT_DISTURB);
		this.oldChar = oldChar;
		this.newChar = newChar;
	}
	@Override
	public void insert(ValidatorContext context) throws ValidatorException {
		context.str = context.str.replace(oldChar, newChar);
	}
}
