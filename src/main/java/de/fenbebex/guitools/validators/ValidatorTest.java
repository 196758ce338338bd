/*
 * Decides whether a given input string counts as valid.
 */
package de.fenbebex.guitools.validators;

public interface ValidatorTest {
	boolean isValid(final String input);
}
