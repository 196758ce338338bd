/*
 * Holds an attribute name with its value as a string. Boolean and int values are converted on
 * construction, booleans through the Numbers constants that getBooleanValue reads back.
 */
package de.fenbebex.xmltools;

import de.fenbebex.tools.Numbers;

/**
 * An immutable name/value pair for an XML attribute.
 */
public class Attribute {

    private final String name;
    private final String value;

    public Attribute (String name, String value) {
        this.name = name;
        this.value = value;
    }

    public Attribute (String name, boolean value) {
        this (name, toString (value));
    }

    public Attribute (String name, int value) {
        this (name, Integer.toString (value));
    }

    public String getName () {
        return name;
    }

    public String getValue () {
        return value;
    }

    public static String toString (boolean value) {
        return value ? Numbers.BOOLEAN_TRUE_AS_STRING : Numbers.BOOLEAN_FALSE_AS_STRING;
    }

    /**
     * True only for "true", as written by {@link #toString(boolean)}.
     */
    public static boolean getBooleanValue (String value) {
        // Called on the constant, so a null value gives false rather than an exception.
        return Numbers.BOOLEAN_TRUE_AS_STRING.equals (value);
    }

}
