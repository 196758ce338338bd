/*
 * Declares a single parse call that yields a double value.
 */
package de.fenbebex.parser;

public interface DoubleParser {
	public double parse();
}
