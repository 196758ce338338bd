package de.fenbebex.tools;

import java.io.IOException;

/**
 * Standard Base64 through java.util.Base64; options are not used (0).
 */
public class Base64 {

    private Base64 () {
        super ();
    }

    public static String encodeBytes (byte[] source, int options) throws IOException {
        // The options argument is ignored.
        return java.util.Base64.getEncoder ().encodeToString (source);
    }

    /**
     * Line breaks in the text are skipped.
     */
    public static byte[] decode (String text, int options) throws IOException {
        try {
            // The MIME decoder skips every character outside the Base64 alphabet, not only line
            // breaks; malformed input becomes an IOException.
            return java.util.Base64.getMimeDecoder ().decode (text);
        } catch (IllegalArgumentException e) {
            throw new IOException (e);
        }
    }

}
