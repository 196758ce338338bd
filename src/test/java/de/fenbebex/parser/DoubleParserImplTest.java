/*
 * Parses arithmetic text with a DoubleParserImpl fed by a ScannerImpl over a StringReader. It
 * checks the results, expects any RuntimeException for syntax errors, and expects an
 * IllegalArgumentException for characters outside the grammar.
 */
package de.fenbebex.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.StringReader;

import org.junit.Test;

public class DoubleParserImplTest {

	private static double parse(String text) {
		return new DoubleParserImpl(new ScannerImpl(new StringReader(text))).parse();
	}

	@Test
	public void evaluatesWithPrecedenceParenthesesAndUnaryMinus() {
		assertEquals(7.0, parse("1 + 2 * 3"), 0.0);
		assertEquals(9.0, parse("(1 + 2) * 3"), 0.0);
		// -(2 - 5) is 3, and 3 * -2 gives -6.
		assertEquals(-6.0, parse("-(2 - 5) * -2"), 0.0);
		// A comma works as the decimal point: 10 / 4 = 2.5 and 2,5 / 2 = 1.25, so 2.5 - 1.25 =
		// 1.25.
		assertEquals(1.25, parse("10 / 4 - 2,5 / 2"), 0.0);
	}

	@Test
	public void rejectsSyntaxErrors() {
		for (String text : new String[] { "2 * (3 + 4", "3 +" }) {
			try {
				parse(text);
				fail(text);
			} catch (RuntimeException expected) {
				// a syntax error
			}
		}
	}

	@Test
	public void rejectsUnknownCharactersInsteadOfStoppingThere() {
		for (String text : new String[] { "5 x 3", "1.000,50", "12 EUR" }) {
			try {
				parse(text);
				fail(text);
			} catch (IllegalArgumentException expected) {
				// not an expression
			}
		}
	}

}
