package de.fenbebex.guitools.components;

import de.fenbebex.guitools.validators.Validator;
import de.fenbebex.guitools.validators.ValidatorContext;
import de.fenbebex.guitools.validators.ValidatorException;
import de.fenbebex.guitools.validators.ValidatorHook;
import de.fenbebex.tools.Numbers;

import java.math.BigDecimal;
import java.util.function.Function;

import javax.swing.JTextField;
import javax.swing.text.BadLocationException;

/**
 * A text field for a floating point number.
 * <p>
 * The field has a validator so that it is not possible to input an invalid decimal number.
 * In addition, it is possible to set restrictions like min, max limits. The decimal separator can also be set.
 */
public class JFloatField extends JTextField {

    /**
     * Maps the two accepted decimal separators to their strings; the default branches are never
     * reached for the two constants.
     */
    static public enum DecimalSeparator {COMMA, DOT;
    
    	/**
    	 * Gets the string for the other decimal separator.
    	 * @return For {@code COMMA} the string of {@code DOT}. For {@code DOT} the string of {@code COMMA}.
    	 */
    	public String otherSeparator() {
    		switch (this) {
    		case COMMA:
    			return ".";
    		case DOT:
    			return ",";
    		default:
        		return null;
    		}
    	}
    	
    	/**
    	 * Gets the decimal separator from its string representation.
    	 * @param s The string.
    	 * @return The decimal separator. If the string is not a correct decimal separator return {@code null}.
    	 */
    	public static DecimalSeparator fromString(String s) {
    		// A null string throws NullPointerException in the switch instead of returning null.
    		switch (s) {
    		case ",":
    			return COMMA;
    		case ".":
    			return DOT;
    		default:
        		return null;
    		}
    	}
    	
    	/**
    	 * Gets the decimal separator from its char representation.
    	 * @param c The char.
    	 * @return The decimal separator. If the char is not a correct decimal separator return {@code null}.
    	 */
    	public static DecimalSeparator fromChar(char c) {
    		switch (c) {
    		case ',':
    			return COMMA;
    		case '.':
    			return DOT;
    		default:
        		return null;
    		}
    	}
    	
    	/**
    	 * Gets the string for a decimal separator.
    	 * @return The string representation. May be null.
    	 */
    	@Override
    	public String toString() {
    		switch (this) {
    		case COMMA:
    			return ",";
    		case DOT:
    			return ".";
    		default:
        		return null;
    		}
    	}
    	
	};
	
	/**
	 * The decimal separator to use.
	 */
	private DecimalSeparator decimalSeparator = DecimalSeparator.DOT;

	/**
	 * The max number of decimals.
	 */
	private int decimals = 2;

	/**
	 * Indicates whether signs are allowed or not.
	 */
	private boolean isSignAllowed = true;

	/**
	 * The minimal value.
	 */
	private BigDecimal minValue;

	/**
	 * The maximal value.
	 */
	private BigDecimal maxValue;

	/**
	 * The canonizer.
	 */
	private Function<String, String> canonizer = Numbers::convertNumberToNormalizedForm;

	/**
	 * The validator.
	 */
	private final Validator validator = new Validator() {

		@Override
		public void insert(ValidatorContext context) throws ValidatorException {
			
			/*
			 * First create the string that will be in the input field (the old string plus the insert plus, well, the rest of the old string).
			 */
			StringBuilder sb;
			try {
				// Validation works on the full future text: the current document text with the
				// insertion spliced in at the offset.
				sb = new StringBuilder(context.document.getText(0, context.document.getLength()));
			} catch(BadLocationException b) {
				// We shouldn't get into this but to be secure create a new string - we have the string that should
				// be inserted and that is the result string if the old string was not accessible somehow.
				sb = new StringBuilder();
			}
			// The canonizer only runs on a multi-character insert into an empty field, such as a
			// paste or setText, and never while the user types single characters.
			if(canonizer!=null && context.document.getLength()==0 && context.str.length()>1) {
				context.str = canonizer.apply(context.str);
			}
			// Typed or pasted text is converted to the chosen separator first; with DOT, inserting
			// "1,5" becomes "1.5".
			context.str = context.str.replace(decimalSeparator.otherSeparator(), decimalSeparator.toString());
			sb.insert(context.offset, context.str);
			String stringToTest = sb.toString();

			// An empty result is accepted so the field can be cleared.
			if(stringToTest.isEmpty()) {
				return;
			}
			
			// A lone sign is accepted as the beginning of a number.
			if(isSignAllowed) {
				if("-".equals(stringToTest) || "+".equals(stringToTest)) {
					return;
				}
			} else {
				if(stringToTest.contains("+") || stringToTest.contains("-")) {
					throw new ValidatorException(null);
				}
			}
			
			try {
				// The separator is turned into a dot before parsing, since Double and BigDecimal
				// only read a dot.
				stringToTest = stringToTest.replace(decimalSeparator.toString(), ".");
				// Double.parseDouble is run as well as BigDecimal because it also accepts forms
				// like "1." that are needed while typing.
				Double.parseDouble(stringToTest);
				final BigDecimal value = new BigDecimal(stringToTest);
				// Limits apply on every keystroke. A positive value under the minimum, or a negative
				// one over the maximum, is let through, as more digits can still bring it within
				// them: with a minimum of 10, the first digit "1" of "15" is accepted, "-1" is not.
				if(minValue!=null && value.compareTo(minValue)<0 && value.signum()<0) {
					throw new Exception();
				}
				if(maxValue!=null && value.compareTo(maxValue)>0 && value.signum()>0) {
					throw new Exception();
				}
			} catch (Exception e) {
				// Any parse or range failure rejects the whole insertion.
				throw new ValidatorException(null);
			}
			
			/*
			 * Check the max number of decimals.
			 */
			if(JFloatField.this.decimals>=0) {
				final int pos = stringToTest.indexOf(".");
				// Rejects more fraction digits than allowed: with 2 decimals, "3.141" has the dot
				// at 1, and 1+2+1=4 is less than length 5, so it is rejected.
				if(pos>=0 && pos+JFloatField.this.decimals+1<stringToTest.length()) {
					throw new ValidatorException(null);
				}
			}
		}
		// Deletions are never validated, so removing characters can leave a value outside the
		// limits.
		@Override public void remove(ValidatorContext context) throws ValidatorException { }
	} ;

	/**
	 * Creates an empty text field.
	 */
	public JFloatField() {
	    super();
	    this.setupField();
	}

	/**
	 * Creates an empty text field with a given number of columns.
	 * @param columns The number of columns to set for the text field.
	 */
	public JFloatField(int columns) {
	    super(columns);
	    this.setupField();
	}

	/**
	 * Sets the field up so that it contains the right validator.
	 */
	private void setupField() {
		// The hook object is not kept; the validator is bound to this field through it.
		new ValidatorHook(this, validator);
	}

	/**
	 * Sets the decimal separator to use.
	 * @param decimalSeparator The separator. If null is passed then the separator will not be changed.
	 */
	public void setDecimalSeparator(DecimalSeparator decimalSeparator) {
		// A null separator is ignored, so the field always has a separator.
		if(decimalSeparator!=null) {
			this.decimalSeparator = decimalSeparator;
		}
	}

	/**
	 * Gets the decimal separator.
	 * @return The separator.
	 */
	public DecimalSeparator getDecimalSeparator() {
		return decimalSeparator;
	}

	/**
	 * Sets the maximum number of decimals.
	 * @param numDecimals The max number of decimals. Setting a negative value is equivalent to not restricting the number of decimals.
	 */
	public void setNumDecimals(int numDecimals) {
		this.decimals = numDecimals;
	}

	/**
	 * Gets the maximum number of decimals.
	 * @return The number of decimals.
	 */
	public int getNumDecimals() {
		return decimals;
	}

	/**
	 * Is a sign allowed for the number?
	 * @return True if a sign is allowed; false otherwise.
	 */
	public boolean isSignAllowed() {
		return isSignAllowed;
	}

	/**
	 * Sets whether a sign is allowed for the number.
	 * @param isSignAllowed Indicates whether a sign is allowed (true), or not (false).
	 */
	public void setSignAllowed(boolean isSignAllowed) {
		this.isSignAllowed = isSignAllowed;
	}

	/**
	 * Gets the minimal value allowed.
	 * @return The min value. A null value means no minimal value is set.
	 */
	public BigDecimal getMinValue() {
		return minValue;
	}

	/**
	 * Sets the minimal value allowed. A null value means no minimum value is used.
	 * @param minValue The min value.
	 */
	public void setMinValue(BigDecimal minValue) {
		this.minValue = minValue;
	}

	/**
	 * Sets the minimal value allowed.
	 * @param minValue The min value.
	 */
	public void setMinValue(double minValue) {
		// valueOf uses the double's canonical string, so 0.1 becomes exactly 0.1 and not its
		// binary expansion.
		this.minValue = BigDecimal.valueOf(minValue);
	}

	/**
	 * Sets the minimal value allowed.
	 * @param minValue The min value.
	 */
	public void setMinValue(long minValue) {
		this.minValue = BigDecimal.valueOf(minValue);
	}

	/**
	 * Gets the maximal value allowed.
	 * @return The max value. A null value means no maximal value is set.
	 */
	public BigDecimal getMaxValue() {
		return maxValue;
	}

	/**
	 * Sets the maximal value allowed. A null value means no maximum value is used.
	 * @param maxValue The max value.
	 */
	public void setMaxValue(BigDecimal maxValue) {
		this.maxValue = maxValue;
	}

	/**
	 * Sets the maximal value allowed.
	 * @param maxValue The max value.
	 */
	public void setMaxValue(double maxValue) {
		this.maxValue = BigDecimal.valueOf(maxValue);
	}

	/**
	 * Sets the maximal value allowed.
	 * @param maxValue The max value.
	 */
	public void setMaxValue(long maxValue) {
		this.maxValue = BigDecimal.valueOf(maxValue);
	}

	/**
	 * Sets the canonizer for the number string. The canonizer is called when a string of
	 * more than one character is inserted into the empty field. This can be used
	 * to correct the string in various ways. If the value {@code null} is set then no
	 * canonization will happen.
	 * @param canonizer The canonizer (or null if none is used).
	 */
	public void setCanonizer(Function<String, java.lang.String> canonizer) {
		this.canonizer = canonizer;
	}
	
	@Override
	public String getText() {
		// Callers always get a dot as separator, whatever is shown in the field.
		return super.getText().replace(decimalSeparator.toString(), ".");
	}

	@Override
	public void setText(String text) {
		// A null text throws NullPointerException here.
		String newText = text.replace(decimalSeparator.otherSeparator(), decimalSeparator.toString());
		final int decimalSeparatorPos = newText.indexOf(decimalSeparator.toString());
		// A negative number of decimals means no restriction.
		if(decimals>=0 && decimalSeparatorPos>0 && decimalSeparatorPos+decimals<newText.length()) {
			newText = newText.substring(0, decimalSeparatorPos+decimals+1);
		}
		// The validator still checks the text after this truncation.
		super.setText(newText);
	}

}
