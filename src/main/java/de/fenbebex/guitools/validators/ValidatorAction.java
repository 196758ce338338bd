package de.fenbebex.guitools.validators;

/**
 * Reagiert auf das Ergebnis der Prüfung neu erfasster Daten.
 */
public interface ValidatorAction {
	/**
	 * For a given input exactly one of these is called.
	 */
	void actionIsEmpty(String input);
	void actionIsValid(String input);
	void actionIsInvalid(String input);
}
