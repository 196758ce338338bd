/*
 * Empty SnippetNameException subtype that callers can catch apart from other name errors.
 */
package de.fenbebex.eur.calculation.plugins;

public class NameStartsWithNumberException extends SnippetNameException {

}
