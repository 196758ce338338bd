package de.fenbebex.parser;

/**
 * Recursive descent evaluation of + - * /, parentheses and unary minus:
 * <pre>
 * expression = term { ("+" | "-") term }
 * term       = factor { ("*" | "/") factor }
 * factor     = "-" factor | "(" expression ")" | NUMBER
 * </pre>
 * A syntax error throws an IllegalArgumentException.
 */
public class DoubleParserImpl implements DoubleParser {
	
	private final Scanner scanner;

	public DoubleParserImpl(final Scanner scanner) {
		this.scanner = scanner;
	}

	@Override
	public double parse() {
		// Loads the first symbol; every method below expects the current symbol to be the next one
		// not yet consumed.
		scanner.next();
		double value = expression();
		// The scanner reports the end of input as a null symbol.
		if (scanner.currentSymbol() != null)
			throw syntaxError();
		return value;
	}

	private double expression() {
		double value = term();
		// Looping instead of recursing makes + and - left-associative: "8-3-2" gives 3, not 7.
		while (true) {
			if (scanner.currentSymbol() == Symbol.PLUS) {
				scanner.next();
				value += term();
			} else if (scanner.currentSymbol() == Symbol.MINUS) {
				scanner.next();
				value -= term();
			} else {
				return value;
			}
		}
	}

	private double term() {
		double value = factor();
		while (true) {
			if (scanner.currentSymbol() == Symbol.TIMES) {
				scanner.next();
				value *= factor();
			} else if (scanner.currentSymbol() == Symbol.DIV) {
				scanner.next();
				// Division follows double arithmetic: "1/0" gives Infinity and "0/0" gives NaN,
				// with no error.
				value /= factor();
			} else {
				return value;
			}
		}
	}

	private double factor() {
		Symbol symbol = scanner.currentSymbol();
		if (symbol == Symbol.MINUS) {
			scanner.next();
			// Recursing here lets minus signs repeat: "--2" gives 2.
			return -factor();
		}
		if (symbol == Symbol.OPEN) {
			scanner.next();
			double value = expression();
			if (scanner.currentSymbol() != Symbol.CLOSE)
				throw syntaxError();
			scanner.next();
			return value;
		}
		if (symbol == Symbol.NUMBER) {
			double value = Double.parseDouble(scanner.getNumber());
			scanner.next();
			return value;
		}
		throw syntaxError();
	}

	private IllegalArgumentException syntaxError() {
		return new IllegalArgumentException("Syntax error at " + scanner.currentSymbol());
	}

}
