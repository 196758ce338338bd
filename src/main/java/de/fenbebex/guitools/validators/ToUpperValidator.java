package de.fenbebex.guitools.validators;

/**
 * A validator that converts any characters into upper case letters.
 * 
 */
public class ToUpperValidator extends AbstractValidator {

	/**
	 * Constructor.
	 */
	public ToUpperValidator(){
		super(VALIDATOR_DOES_NOT_DISTURB);
	}
	
	/*
	 * (non-Javadoc)
	 * @see de.fenbebex.guitools.validators.AbstractValidator#insert(de.fenbebex.guitools.validators.ValidatorContext)
	 */
	@Override
	public void insert(ValidatorContext context) throws ValidatorException {
		// The inserted string is replaced in the context, so the upper-case form is what is
		// written to the field.
		context.str = context.str.toUpperCase();
	}
}
