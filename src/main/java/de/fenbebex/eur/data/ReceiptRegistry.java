/*
 * Declares an empty public class with no fields or methods.
 */
package de.fenbebex.eur.data;

public class ReceiptRegistry {

}
