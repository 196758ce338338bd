package de.fenbebex.guitools.validators;

import javax.swing.Action;

/**
 * This class dis- and enables an {@link Action} if a related text field is empty or not.
 * 
 */
public class NonEmptyInputValidator implements Validator {
	private Action action;
	
	/**
	 * Constructor.
	 * @param action	{@link Action} that gets dis- and enabled.
	 */
	public NonEmptyInputValidator(Action action){
		this.action = action;
	}

	/* (non-Javadoc)
	 * @see de.fenbebex.guitools.validators.Validator#insert(de.fenbebex.guitools.validators.ValidatorContext)
	 */
	@Override
	public void insert(ValidatorContext context) throws ValidatorException {
		// Any insertion makes the field non-empty, so the action is enabled without looking at the
		// text.
		action.setEnabled(true);
	}

	/* (non-Javadoc)
	 * @see de.fenbebex.guitools.validators.Validator#remove(de.fenbebex.guitools.validators.ValidatorContext)
	 */
	@Override
	public void remove(ValidatorContext context) throws ValidatorException {
		// The action stays enabled only while text remains after the removal, e.g. 3 - 3 = 0
		// disables it.
		action.setEnabled((context.document.getLength() - context.length) > 0);
	}
}
