/*
 * Defines two output types, SHORT and LONG, with no further behavior.
 */
package de.fenbebex.eur.receipt.builder;

public enum SplitReceiptOutputType { SHORT, LONG }
