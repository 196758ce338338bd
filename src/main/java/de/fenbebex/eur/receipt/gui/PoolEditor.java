/*
 * Declares an empty public class with no fields, methods or constructors.
 */
package de.fenbebex.eur.receipt.gui;

public class PoolEditor {
}
