/*
 * Exception subtype built from a validator class, which it passes unchanged to its superclass.
 */
package de.fenbebex.guitools.validators;

public class ValidatorBlockedInputException extends ValidatorException {
	
	public ValidatorBlockedInputException(Class<? extends AbstractValidator> validatorClass){
		super(validatorClass);
	}
}
