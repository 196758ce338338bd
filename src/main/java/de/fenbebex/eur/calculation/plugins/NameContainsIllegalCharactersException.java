/*
 * Empty SnippetNameException subtype; only its type sets this name error apart.
 */
package de.fenbebex.eur.calculation.plugins;

public class NameContainsIllegalCharactersException extends SnippetNameException {

}
