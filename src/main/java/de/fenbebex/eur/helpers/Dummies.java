/*
 * Declares an empty public class with no fields or methods.
 */
package de.fenbebex.eur.helpers;

public class Dummies
{
}
