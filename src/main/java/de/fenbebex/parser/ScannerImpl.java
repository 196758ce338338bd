package de.fenbebex.parser;

import de.fenbebex.tools.Numbers;

import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

public class ScannerImpl implements Scanner {
	
	private static Map<Character, Symbol> operators = new HashMap<Character, Symbol>();
	
	static {
		operators.put('+', Symbol.PLUS);
		operators.put('-', Symbol.MINUS);
		operators.put('*', Symbol.TIMES);
		operators.put('/', Symbol.DIV);
		operators.put('(', Symbol.OPEN);
		operators.put(')', Symbol.CLOSE);
	}
	
	private final Reader reader;
	
	private int currentChar;
	
	private Symbol currentSymbol;
	
	private String currentNumber;

	public ScannerImpl(final Reader reader) {
		this.reader = reader;
		// Primes the one-character lookahead; next() still has to be called to get the first
		// symbol.
		nextChar();
	}

	@Override
	public void next() {
		while (Character.isWhitespace(currentChar))
			nextChar();
		
		// read() returns -1 at end of input, which is reported as a null symbol.
		if(currentChar == -1) {
			currentSymbol = null;
			return;
		}
		
		// Check if we reached a number.
		if(Character.isDigit(currentChar)) {
			// Create a number string out of all following digit characters.
			StringBuilder builder = new StringBuilder();
			do {
				builder.append((char)currentChar);
				nextChar();
			} while(Character.isDigit(currentChar));
			
			// Check if there is a , (comma) or decimal point for a double instead of an integer.
			if(currentChar == (int)'.' || currentChar == (int)',')
				// Read in the definition for the floating point.
				do {
					builder.append((char)currentChar);
					nextChar();
				} while(Character.isDigit(currentChar));
			
			// Create a number symbol and calculate the number.
			currentSymbol = Symbol.NUMBER;
			currentNumber = Numbers.convertNumberToNormalizedForm(builder.toString());
			
			// Finish.
			return;
		}
		
		// Now get the operator out of the current char.
		currentSymbol = operators.get((char)currentChar);
		if(currentSymbol == null)
			throw new IllegalArgumentException("Unexpected character: " + (char)currentChar);
		nextChar();
	}

	@Override
	public Symbol currentSymbol() {
		return currentSymbol;
	}
	
	@Override
	public String getNumber() {
		return currentNumber;
	}

	private void nextChar() {
		try {
			currentChar = reader.read();
		} catch (Exception e) {
			// Read errors are wrapped unchecked because the Scanner methods declare no exceptions.
			throw new RuntimeException(e);
		}
	}

}
