/*
 * Checked exception whose message text is passed straight to Exception.
 */
package de.fenbebex.eur.data;

public class XMLReadException extends Exception {

	public XMLReadException(String message) {
		super(message);
	}
}
