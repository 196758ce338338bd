/*
 * Unchecked error EnumStringMapping throws when a constant lacks EnumStringValue.
 */
package de.fenbebex.tools.enums;

public class EnumConstantNotMappedException extends RuntimeException {

	public EnumConstantNotMappedException(String message) {
		super(message);
	}

}
