/*
 * Empty SnippetNameException subtype, so catch blocks can single out this name error.
 */
package de.fenbebex.eur.calculation.plugins;

public class NameAlreadyInUseException extends SnippetNameException {

}
