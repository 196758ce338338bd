/*
 * Runtime-visible class annotation giving a searcher an index and an attribute name, readable by
 * reflection.
 */
package de.fenbebex.eur.gui.search;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@interface Searcher {

	int index();

	String attribute();

}
