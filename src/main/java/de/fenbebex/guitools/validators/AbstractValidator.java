/*
 * Base for validators whose reaction to wrong input is chosen by a set of types. Subclasses
 * override insert or remove, which do nothing here, and call throwException on bad input.
 */
package de.fenbebex.guitools.validators;

import java.awt.Toolkit;
import java.util.EnumSet;
import java.util.Set;

/**
 * Grundlage für Validatoren, die je nach Typ auf falsche Eingaben reagieren.
 */
public abstract class AbstractValidator implements Validator {
	private Set<ValidatorType> type = EnumSet.of(ValidatorType.DOES_NOT_DISTURB);
	
	/**
	 * Erstellt eine Instanz mit den angegebenen Typen.
	 */
	public AbstractValidator(ValidatorType... type) {
		// Drops the default, so only the given types remain; with none given, throwException does
		// nothing.
		this.type.clear();
		for (ValidatorType t : type)
			this.type.add(t);
	}

	@Override
	public void insert(ValidatorContext context) throws ValidatorException {
	}

	@Override
	public void remove(ValidatorContext context) throws ValidatorException {
	}
	
	protected void throwException() throws ValidatorException {
		if (type.contains(ValidatorType.DOES_NOT_DISTURB))
			return;
		if (type.contains(ValidatorType.BEEPS))
			Toolkit.getDefaultToolkit().beep();
		if (type.contains(ValidatorType.BLOCKS_WRONG_INPUT))
			throw new ValidatorBlockedInputException(getClass());
		if (type.contains(ValidatorType.COMPLAINS))
			throw new ValidatorOnlyComplainsException(getClass());
	}
}
