/*
 * Gives an enum constant its string form. Runtime retention lets EnumStringMapping read it
 * reflectively.
 */
package de.fenbebex.tools.enums;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface EnumStringValue {
	String value();
}
