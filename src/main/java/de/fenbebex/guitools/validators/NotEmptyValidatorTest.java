/*
 * Accepts any input that holds at least one character.
 */
package de.fenbebex.guitools.validators;

public class NotEmptyValidatorTest implements ValidatorTest {
	@Override
	public boolean isValid(String input) {
		return !input.isEmpty();
	}
}
