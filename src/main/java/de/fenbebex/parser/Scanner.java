/*
 * Token stream: next advances; currentSymbol and getNumber read the current token.
 */
package de.fenbebex.parser;

public interface Scanner {
	public void next();
	public Symbol currentSymbol();
	public String getNumber();
}
