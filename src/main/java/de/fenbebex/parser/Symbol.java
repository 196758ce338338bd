/*
 * Token kinds: four arithmetic operators, two parentheses and a number.
 */
package de.fenbebex.parser;

public enum Symbol {
	PLUS, MINUS, TIMES, DIV, OPEN, CLOSE, NUMBER;	
}
