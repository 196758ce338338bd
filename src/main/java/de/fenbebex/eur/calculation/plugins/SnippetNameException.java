package de.fenbebex.eur.calculation.plugins;

/**
 * The Exception for an invalid snippet name. This exception reflects code errors.
 */
public class SnippetNameException extends RuntimeException {}
