package de.fenbebex.guitools.validators;

import java.math.BigDecimal;

import javax.swing.text.BadLocationException;

/**
 * This validator tests if all characters contained in a string are valid numbers and depending on
 * the parameter in the constructor that the number is between a lower and/or between an upper
 * bound and the optional limitation of the number of digits after the decimal point.
 * 
 * 
 */
public class FloatValidator extends AbstractValidator {
	/**
	 * A negative value means the number of decimals is not limited.
	 */
	private int decimals = -1;
	private BigDecimal minInput = null;
	private BigDecimal maxInput = null;

	/**
	 * Constructor. Wrong input gets blocked.
	 */
	public FloatValidator() {
		// With no arguments, wrong input is blocked rather than only reported.
		super(VALIDATOR_BLOCKS_WRONG_INPUT);
	}

	/**
	 * Constructor.
	 * @param type	Type of disturbance caused by the validator.
	 */
	public FloatValidator(int type) {
		super(type);
	}
	
	/**
	 * Constructor. If the string contains more decimals than defined in the constructor, a warning
	 * or similar gets shown by the validator.
	 * @param type		Type of disturbance caused by the validator.
	 * @param decimals	Number decimals after the decimal point.
	 */
	public FloatValidator(int type,int decimals) {
		this(type);
		this.decimals = decimals;
	}
	
	/**
	 * Constructor. If the string contains a number that is lower than the minimal value, a warning
	 * or similar gets shown by the validator.
	 * @param type		Type of disturbance caused by the validator.
	 * @param minInput	Minimal value.
	 */
	public FloatValidator(int type,BigDecimal minInput) {
		this(type);
		this.minInput = minInput;
	}
	
	/**
	 * Constructor. If the string contains a number that is lower than the minimal value or a 
	 * greater than the maximum value, a warning or similar gets shown by the validator.
	 * @param type		Type of disturbance caused by the validator.
	 * @param minInput	Minimal value.
	 * @param maxInput	Maximum value.
	 */
	public FloatValidator(int type, BigDecimal minInput, BigDecimal maxInput){
		this(type);
		this.minInput = minInput;
		this.maxInput = maxInput;
	}
	
	/**
	 * Constructor. If the string contains a number that is lower than the minimal value, a warning
	 * or similar gets shown by the validator.
	 * @param type		Type of disturbance caused by the validator.
	 * @param minInput	Minimal value.
	 */
	public FloatValidator(int type,double minInput) {
		this(type);
		// new BigDecimal(double) keeps the exact binary value, so a bound such as 0.1 becomes a
		// value slightly above 0.1.
		this.minInput = new BigDecimal(minInput);
	}
	
	/**
	 * Constructor. If the string contains a number that is lower than the minimal value or a 
	 * greater than the maximum value, a warning or similar gets shown by the validator.
	 * @param type		Type of disturbance caused by the validator.
	 * @param minInput	Minimal value.
	 * @param maxInput	Maximum value.
	 */
	public FloatValidator(int type, double minInput, double maxInput){
		this(type);
		this.minInput = new BigDecimal(minInput);
		this.maxInput = new BigDecimal(maxInput);
	}
	
	/**
	 * Constructor. If the string contains more decimals than defined in the constructor, a warning
	 * or similar gets shown by the validator. If the string contains a number that is lower than 
	 * the minimal value, a warning or similar gets shown by the validator.
	 * @param type		Type of disturbance caused by the validator.
	 * @param decimals	Maximum number of decimals after the decimal point.
	 * @param minInput	Minimal value.
	 */
	public FloatValidator(int type, int decimals, BigDecimal minInput) {
		this(type, decimals);
		this.minInput = minInput;
	}
	
	/**
	 * Constructor. If the string contains more decimals than defined in the constructor, a warning
	 * or similar gets shown by the validator. If the string contains a number that is lower than the
	 * minimal value or a greater than the maximum value, a warning or similar gets shown by the 
	 * validator.
	 * @param type		Type of disturbance caused by the validator.
	 * @param decimals	Maximum number of decimals after the decimal point.
	 * @param minInput	Minimal value.
	 * @param maxInput	Maximum value.
	 */
	public FloatValidator(int type, int decimals, BigDecimal minInput, BigDecimal maxInput){
		this(type, decimals);
		this.minInput = minInput;
		this.maxInput = maxInput;
	}
	
	/**
	 * Constructor. If the string contains more decimals than defined in the constructor, a warning
	 * or similar gets shown by the validator. If the string contains a number that is lower than 
	 * the minimal value, a warning or similar gets shown by the validator.
	 * @param type		Type of disturbance caused by the validator.
	 * @param decimals	Maximum number of decimals after the decimal point.
	 * @param minInput	Minimal value.
	 */
	public FloatValidator(int type, int decimals, double minInput) {
		this(type, decimals);
		this.minInput = new BigDecimal(minInput);
	}
	
	/**
	 * Constructor. If the string contains more decimals than defined in the constructor, a warning
	 * or similar gets shown by the validator. If the string contains a number that is lower than the
	 * minimal value or a greater than the maximum value, a warning or similar gets shown by the 
	 * validator.
	 * @param type		Type of disturbance caused by the validator.
	 * @param decimals	Maximum number of decimals after the decimal point.
	 * @param minInput	Minimal value.
	 * @param maxInput	Maximum value.
	 */
	public FloatValidator(int type, int decimals, double minInput, double maxInput){
		this(type, decimals);
		this.minInput = new BigDecimal(minInput);
		this.maxInput = new BigDecimal(maxInput);
	}
	
	/*
	 * (non-Javadoc)
	 * @see de.fenbebex.guitools.validators.AbstractValidator#insert(de.fenbebex.guitools.validators.ValidatorContext)
	 */
	@Override
	public void insert(ValidatorContext context) throws ValidatorException {
		StringBuilder sb;
		try {
			sb = new StringBuilder(context.document.getText(0,context.document.getLength()));
		} catch (BadLocationException b) {
			sb = new StringBuilder();
		}
		// Commas are rewritten to dots in the context itself, so the changed string is what later
		// validators see.
		context.str = context.str.replace(",", ".");
		sb.insert(context.offset,context.str);
		
		String stringToTest = sb.toString();
		
		// An empty field or a lone sign is accepted as an unfinished number; otherwise typing "-5"
		// could never start.
		if(stringToTest.length() == 0 || "-".equals(stringToTest) || "+".equals(stringToTest)){
			return;
		}
		
		try{
			// Double.parseDouble runs first, so strings it rejects go to throwException even when
			// BigDecimal would accept them.
			Double.parseDouble(stringToTest);
			BigDecimal value = new BigDecimal(stringToTest);
			if(minInput != null && value.compareTo(minInput) < 0){
				// Out-of-range values are sent down the same catch path as unparsable input.
				throw new Exception();
			}
			if(maxInput != null && value.compareTo(maxInput) > 0){
				throw new Exception();
			}
		}
		catch(Exception e){
			// In complain-only or beep-only mode execution continues to the decimals check after
			// this call.
			throwException();
		}
		if(decimals >= 0){
			int pos = stringToTest.indexOf(".");
			if(pos >= 0){
				// Characters after the dot are length - pos - 1; e.g. "1.234" with decimals 2
				// gives 1+2+1 = 4 < 5, so it is rejected.
				if(pos + decimals + 1 < stringToTest.length()){
					throwException();
				}
			}
		}
	}
}
