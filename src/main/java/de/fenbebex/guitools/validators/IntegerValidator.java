package de.fenbebex.guitools.validators;

/**
 * Prüft, ob der eingefügte Text eine ganze Zahl ist.
 */
public class IntegerValidator extends AbstractValidator {
	public IntegerValidator(ValidatorType... type) {
		super(type);
	}
	@Override
	public void insert(ValidatorContext context) throws ValidatorException {
		try {
			// Only the inserted fragment is parsed, not the whole text, so a lone "-" or an empty
			// insert counts as wrong input.
			Integer.parseInt(context.str);
		} catch (Exception e) {
			throwException();
		}
	}
}
