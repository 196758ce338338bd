/*
 * Unchecked error EnumStringMapping throws when two constants share one string.
 */
package de.fenbebex.tools.enums;

public class AmbiguousEnumMappingException extends RuntimeException {

	public AmbiguousEnumMappingException(String message) {
		super(message);
	}

}
