package de.fenbebex.guitools.validators;

/**
 * Exception that shows up, if the selected {@link AbstractValidator} only complains without making
 * the text field unusable.
 *
 */
public class ValidatorOnlyComplainsException extends ValidatorException {

	/**
	 * Thrown when the validator type includes VALIDATOR_ONLY_COMPLAINS but not
	 * VALIDATOR_BLOCKS_WRONG_INPUT.
	 */
	public ValidatorOnlyComplainsException(
			Class<? extends AbstractValidator> validatorClass) {
		super(validatorClass);
	}

}
