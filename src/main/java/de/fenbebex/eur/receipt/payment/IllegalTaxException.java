package de.fenbebex.eur.receipt.payment;

/**
 * Has to be thrown whenever a tax is involved that deviates from
 * what the EURSystem accepts.
 */
public class IllegalTaxException extends RuntimeException {

	/**
	 * @param message Description of the illegal tax
	 */
	public IllegalTaxException(String message) {
		// Unchecked, so constructors and factory methods can throw it without declaring it.
		super(message);
	}

}
