package de.fenbebex.guitools.validators;

/**
 * Several types can be combined; AbstractValidator lets DOES_NOT_DISTURB override the rest.
 */
public enum ValidatorType {
	/** Reagiert nicht auf falsche Eingaben. */
	DOES_NOT_DISTURB,
	/** Lässt die Änderung zu, betätigt jedoch Alarm. */
	BEEPS,
	/** Blockiert die Änderung durch eine ValidatorBlockedInputException. */
	BLOCKS_WRONG_INPUT,
	/**
	 * Wirft eine ValidatorOnlyComplainsException.
	 */
	COMPLAINS;
}
