package de.fenbebex.guitools.validators;

/**
 * Implementations may change the context or throw to react to an edit before it is applied.
 */
public interface Validator {
	/** Untersucht das Ereignis <i>Insert()</i>. */
	void insert(ValidatorContext context) throws ValidatorException;
	/** Untersucht das Ereignis <i>Remove()</i>. */
	void remove(ValidatorContext context) throws ValidatorException;
}
