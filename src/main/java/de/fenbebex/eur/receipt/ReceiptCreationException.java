package de.fenbebex.eur.receipt;

/**
 * This exception signals that something went wrong during the creation of a
 * receipt.
 */
public class ReceiptCreationException extends Exception {

	/**
	 * The message is required, as this is the only constructor.
	 */
	public ReceiptCreationException(String msg) {
		super(msg);
	}
	
}
