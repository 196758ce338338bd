/*
 * Carries the class of the validator that objected. isComplainingValidator matches that exact
 * class by equals, so neither a subclass nor a superclass matches.
 */
package de.fenbebex.guitools.validators;

/**
 * Wird von einem Validator ausgelöst, der eine Eingabe beanstandet.
 */
public class ValidatorException extends Exception {
	private final Class<? extends Validator> complainingValidator;
	public ValidatorException(final Class<? extends Validator> complainingValidator) {
		this.complainingValidator = complainingValidator;
	}
	
	public boolean isComplainingValidator(final Class<? extends Validator> validator) {
		return complainingValidator.equals(validator);
	}
}
