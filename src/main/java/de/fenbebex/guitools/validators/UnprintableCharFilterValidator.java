/*
 * Strips characters with codes below 32 from inserted text, so a, tab, b becomes ab; the context
 * string is replaced only when something was removed.
 */
package de.fenbebex.guitools.validators;

public class UnprintableCharFilterValidator extends AbstractValidator {
	public UnprintableCharFilterValidator() {
		super(ValidatorType.DOES_NOT_DISTURB);
	}
	@Override
	public void insert(ValidatorContext context) throws ValidatorException {
		int l = context.str.length();
		StringBuilder newStr = new StringBuilder(l);
		for (int i = 0; i < l; i++) {
			char c = context.str.charAt(i);
			if (c >= 32)
				newStr.append(c);
		}
		if (newStr.length() < l)
			context.str = newStr.toString();
	}
}
