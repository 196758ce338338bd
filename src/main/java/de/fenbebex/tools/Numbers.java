/*
 * Utility conversions: parses strings into primitive and big numbers with a fallback value, tests
 * BigDecimal and BigInteger signs, formats byte counts as MiB or KiB text and normalizes number
 * text with comma or point. Each parser tries the JDK parse method and, on any exception, logs the
 * input at SEVERE and returns the given default instead of throwing. The float and BigDecimal
 * parsers first turn decimal commas into points; getDoubleFromString delegates to the double
 * overload of getFloatFromString, which does not.
 */
package de.fenbebex.tools;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.HexFormat;
import java.util.logging.Logger;

public class Numbers {

    public static final BigDecimal BIG_DECIMAL_ONEHUNDRED = new BigDecimal (100);
    public static final BigDecimal BIG_DECIMAL_ZERO = new BigDecimal (0);
    public static final BigDecimal BIG_DECIMAL_ONE = new BigDecimal (1);

    public static final BigInteger INTEGER_ONEHUNDRED = new BigInteger ("100");
    public static final BigInteger INTEGER_ZERO = new BigInteger ("0");
    public static final BigInteger INTEGER_ONE = new BigInteger ("1");

    public static final String BOOLEAN_TRUE_AS_STRING = "true";
    public static final String BOOLEAN_FALSE_AS_STRING = "false";
    
    private static final char DECIMAL_POINT = '.';
    private static final char DECIMAL_COMMA = ',';

    private final static long FACTOR_KIBI = 1024;
    private final static long FACTOR_MIBI = 1024 * 1024;
    
    /**
     * Parse failures go to this logger at SEVERE together with the rejected text.
     */
    private static Logger logger = Logger.getLogger ("de.fenbebex.tools.Numbers");

    private Numbers () {
        super ();
    }

    public static byte getByteFromString (final String text, final byte defaultValue) {
        byte res = defaultValue;
        try {
            // Null text lands in the catch too, as parseByte throws NumberFormatException for it;
            // an out-of-range value such as "200" also gives the default.
            res = Byte.parseByte (text);
        } catch (Exception e) {
            logger.severe ("Exception during Conversion to byte: " + text);
        }
        return res;
    }

    public static short getShortFromString (final String text,
                                            final short defaultValue) {
        short res = defaultValue;
        try {
            res = Short.parseShort (text);
        } catch (Exception e) {
            logger.severe ("Exception during Conversion to short: " + text);
        }
        return res;
    }

    public static int getIntFromString (final String text, final int defaultValue) {
        // Unlike the other parsers, null returns the default without logging.
        if (text == null) {
            return defaultValue;
        }
        int res = defaultValue;
        try {
            res = Integer.parseInt (text);
        } catch (Exception e) {
            logger.severe ("Exception during Conversion to int: " + text);
        }
        return res;
    }

    public static long getLongFromString (final String text, final long defaultValue) {
        long res = defaultValue;
        try {
            res = Long.parseLong (text);
        } catch (Exception e) {
            logger.severe ("Exception during Conversion to long: " + text);
        }
        return res;
    }

    public static float getFloatFromString (String text, final float defaultValue) {
        float res = defaultValue;
        if (text != null) {
            int index = text.indexOf (DECIMAL_COMMA);
            // Only a comma after the first character triggers the swap, and then every comma is
            // replaced: "3,5" becomes 3.5f, while ",5" is parsed as is, fails and gives the
            // default.
            if (index > 0) {
                text = text.replace (DECIMAL_COMMA, DECIMAL_POINT);
            }
            try {
                res = Float.parseFloat (text);
            } catch (Exception e) {
                logger.severe ("Exception during Conversion to float: "
                        + text);
            }
        }
        return res;
    }

    public static double getDoubleFromString (final String text,
                                              final double defaultValue) {
        // The default is a double, so this resolves to the double overload below, which parses
        // with Double.parseDouble and leaves commas unconverted.
        return getFloatFromString (text, defaultValue);
    }

    public static double getFloatFromString (final String text,
                                             final double defaultValue) {
        double res = defaultValue;
        try {
            // Double.parseDouble throws NullPointerException for null; catching Exception covers
            // that as well.
            res = Double.parseDouble (text);
        } catch (Exception e) {
            logger.severe ("Exception during Conversion to double: " + text);
        }
        return res;
    }
    
    public static boolean getBooleanFromString (final String text, final boolean defaultValue) {
        // Only the exact lower-case words match; "TRUE" or " true" are logged and give the
        // default.
        if ("true".equals (text)) {
            return true;
        } else if ("false".equals (text)) {
            return false;
        }
        logger.severe ("Exception during Conversion to Byte: " + text);
        return defaultValue;
    }
    
    public static char getCharFromString (final String text, final char defaultValue) {
        char res = defaultValue;
        // An empty text keeps the default; of a longer text only the first character is used.
        if (text.length () > 0) {
            res = text.charAt (0);
        }
        return res;
    }
    
    public static BigDecimal getBigDecimalFromString (String text,
                                     final BigDecimal defaultValue) {
        BigDecimal res = defaultValue;
        if (text != null) {
            int index = text.indexOf (DECIMAL_COMMA);
            // Same comma handling as for float: "12,50" becomes 12.50 with scale 2.
            if (index > 0) {
                text = text.replace (DECIMAL_COMMA, DECIMAL_POINT);
            }
            try {
                res = new BigDecimal (text);
            } catch (Exception e) {
                logger.severe ("Exception during Conversion to BigDecimal: "
                            + text);
            }
        }
        return res;
    }

    public static BigInteger getBigIntegerFromString (String text,
                                         final BigInteger defaultValue) {
        BigInteger res = defaultValue;
        try {
            res = new BigInteger (text);
        } catch (Exception e) {
            logger.severe ("Exception during Conversion to BigInteger: " + text);
        }
        return res;
    }
    
    public static boolean isPositive (final BigDecimal number) {
        if (BIG_DECIMAL_ZERO.compareTo (number) < 0) {
            return true;
        }
        return false;
    }
    
    public static boolean isNegative (final BigDecimal number) {
        if (BIG_DECIMAL_ZERO.compareTo (number) > 0) {
            return true;
        }
        return false;
    }

    public static boolean isZero (final BigDecimal number) {
        // compareTo ignores scale, so a value such as 0.00 counts as zero here and 1.00 as one in
        // isOne, unlike with equals.
        if (BIG_DECIMAL_ZERO.compareTo (number) == 0) {
            return true;
        }
        return false;
    }

    public static boolean isOne (final BigDecimal number) {
        if (BIG_DECIMAL_ONE.compareTo (number) == 0) {
            return true;
        }
        return false;
    }
    
    public static boolean isPositive (final BigInteger number) {
        if (INTEGER_ZERO.compareTo (number) < 0) {
            return true;
        }
        return false;
    }
    
    public static boolean isNegative (final BigInteger number) {
        if (INTEGER_ZERO.compareTo (number) > 0) {
            return true;
        }
        return false;
    }

    public static boolean isZero (final BigInteger number) {
        if (INTEGER_ZERO.compareTo (number) == 0) {
            return true;
        }
        return false;
    }

    public static String getMiBString (final long value, final int decimals) {
        int mibis = (int) (value / FACTOR_MIBI);
        // The KiB remainder is below 1024 but can exceed 999; it is capped at 999 to keep three digits.
        int kibis = (int) ((value - mibis * FACTOR_MIBI) / FACTOR_KIBI);
        if (kibis > 999) {
            kibis = 999;
        }
        String decimalsString;
        // Pads the KiB count to three digits after the point: 7 becomes ".007" and 45 becomes
        // ".045".
        if (kibis >= 100) {
            decimalsString = "." + Integer.toString (kibis);
        } else if (kibis >= 10) {
            decimalsString = ".0" + Integer.toString (kibis);
        } else {
            decimalsString = ".00" + Integer.toString (kibis);
        }

        StringBuilder result = new StringBuilder (32);
        result.append (mibis);
        // Keeps the point plus the first decimals digits of the four-character decimalsString, so
        // decimals must be 0 to 3 or append throws IndexOutOfBoundsException. Example: 5368832
        // bytes give mibis 5 and kibis 123, hence ".123", and with decimals 2 the result is "5.12
        // MiB".
        result.append (decimalsString, 0, decimals + 1);
        result.append (" MiB");

        return result.toString ();

    }

    public static String getKiBString (final long value) {
        // Integer division truncates: 1536 bytes give "1 KiB".
        int kibis = (int) (value / FACTOR_KIBI);
        return Integer.toString (kibis) + " KiB";

    }

    /**
     * Lower-case hexadecimal notation of the bytes, two digits each (for digests).
     */
    public static String convertToHex (final byte[] data) {
        return HexFormat.of ().formatHex (data);
    }

    /**
     * Converts a number with decimal comma or point and optional grouping separators into the
     * form BigDecimal and Double read: "1.234,5", "1,234.5" and "1,5" give "1234.5" and "1.5".
     * The last separator is the decimal one and the other one is dropped; a separator that occurs
     * more than once only groups digits ("1.234.567") and is dropped too.
     */
    public static String convertNumberToNormalizedForm (final String text) {
        if (text == null) {
            return null;
        }
        String result = text.trim ();
        int lastPoint = result.lastIndexOf (DECIMAL_POINT);
        int lastComma = result.lastIndexOf (DECIMAL_COMMA);
        char decimal;
        char grouping;
        // Example "1,234.5": lastComma 1 is before lastPoint 5, so the point is the decimal and
        // the comma is removed, giving "1234.5". With no separator both indexes are -1 and the
        // point branch is taken, which changes nothing.
        if (lastComma > lastPoint) {
            decimal = DECIMAL_COMMA;
            grouping = DECIMAL_POINT;
        } else {
            decimal = DECIMAL_POINT;
            grouping = DECIMAL_COMMA;
        }
        result = result.replace (String.valueOf (grouping), "");
        if (result.indexOf (decimal) != result.lastIndexOf (decimal)) {
            // more than one: grouping separators only ("1.234.567" or "1,234,567")
            result = result.replace (String.valueOf (decimal), "");
        }
        // When the decimal is a comma this turns it into a point; when it is a point the call
        // changes nothing.
        return result.replace (decimal, DECIMAL_POINT);
    }
    
}
