package de.fenbebex.eur.gui;

/**
 * Collection of unicode characters for direct use in Swing components.
 *
 */
public final class Unicode {

    /**
     * Down arrow
     */
    public static final String ARROW_DOWN = "\u2193";

    /**
     * Up arrow
     */
    public static final String ARROW_UP = "\u2191";

    /**
     * Right arrow
     */
    public static final String ARROW_RIGHT = "\u2192";

    /**
     * Left arrow
     */
    public static final String ARROW_LEFT = "\u2190";

    /**
     * No instantiating required.
     */
    private Unicode() {
    }

}
