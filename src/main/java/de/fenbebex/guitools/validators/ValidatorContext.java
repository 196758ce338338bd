package de.fenbebex.guitools.validators;

import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * Enthält alle Informationen, die ein Validator über ein zu prüfendes
 * Ereignis brauchen kann.
 */

public class ValidatorContext {
	/** von textField geholt, um den Text auf den Änderungen zu untersuchen */
	public final Document document;
	public final JTextComponent textComponent;
	
	/** Einfügemarke */
	public int offset;
	/** einzufügender String */
	public String str;
	/** Anzahl zu löschender Zeichen */
	public int length;
	
	/**
	 * Package-private, so contexts are created and filled within this package only.
	 */
	ValidatorContext(final Document document, final JTextComponent textField) {
		this.document = document;
		this.textComponent = textField;
	}
	
	/**
	 * The fields are overwritten for every event, so a validator should not keep the values after
	 * its call.
	 */
	void init(final int offset, final String str, final int length) {
		this.offset = offset;
		this.str = str;
		this.length = length;
	}
}
