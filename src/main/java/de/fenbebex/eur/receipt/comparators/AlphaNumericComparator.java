package de.fenbebex.eur.receipt.comparators;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Compares texts such as receipt IDs in natural order: runs of digits compare by their numeric
 * value, so "R2" comes before "R10", and the other parts compare by the {@link Collator} of a
 * locale, first ignoring case and accents. A run of digits comes before a run of other characters
 * at the same position. Texts that are equal this way, such as "R2" and "r02", are ordered by the
 * full collator.
 */
@SuppressFBWarnings("SE_COMPARATOR_SHOULD_BE_SERIALIZABLE")
public class AlphaNumericComparator implements Comparator<String> {

    private final Collator collator;
    /**
     * Primary strength ignores case and accents and is used for comparing runs; the full collator
     * only breaks ties.
     */
    private final Collator primaryCollator;

    private AlphaNumericComparator (final Locale locale) {
        this.collator = Collator.getInstance (locale);
        this.primaryCollator = Collator.getInstance (locale);
        this.primaryCollator.setStrength (Collator.PRIMARY);
    }

    public static AlphaNumericComparator forLocale (final Locale locale) {
        return new AlphaNumericComparator (locale);
    }

    @Override
    public int compare (final String s1, final String s2) {
        int i1 = 0;
        int i2 = 0;
        // Each step compares one maximal run from each text, either all digits or all non-digits.
        while (i1 < s1.length () && i2 < s2.length ()) {
            final int end1 = endOfRun (s1, i1);
            final int end2 = endOfRun (s2, i2);
            // Only ASCII 0 to 9 count as digits; other Unicode digits are compared as text.
            final boolean digits1 = isDigit (s1.charAt (i1));
            final boolean digits2 = isDigit (s2.charAt (i2));
            final int res;
            if (digits1 && digits2) {
                res = compareNumbers (s1.substring (i1, end1), s2.substring (i2, end2));
            } else if (digits1 != digits2) {
                // A digit run sorts before a text run, e.g. "R5" before "RA".
                res = digits1 ? -1 : 1;
            } else {
                res = primaryCollator.compare (s1.substring (i1, end1), s2.substring (i2, end2));
            }
            if (res != 0) {
                return res;
            }
            // Runs can differ in length, e.g. "07" and "7", so the two indices advance separately.
            i1 = end1;
            i2 = end2;
        }
        // One text is a prefix of the other in this order: the shorter comes first.
        final int rest = Integer.compare (s1.length () - i1, s2.length () - i2);
        if (rest != 0) {
            return rest;
        }
        // Equal in natural order, e.g. "R01" and "r1": fall back to the full collator, then to a
        // plain comparison, so that only equal texts compare as equal.
        final int res = collator.compare (s1, s2);
        // The plain compareTo means the result is 0 only for identical strings, which keeps sorted
        // sets from merging texts like "R1" and "r01".
        return (res != 0) ? res : s1.compareTo (s2);
    }

    private static boolean isDigit (final char c) {
        return c >= '0' && c <= '9';
    }

    private static int endOfRun (final String s, final int start) {
        final boolean digits = isDigit (s.charAt (start));
        // start must be below the length; a run always covers at least that one character.
        int end = start + 1;
        while (end < s.length () && isDigit (s.charAt (end)) == digits) {
            end++;
        }
        return end;
    }

    /**
     * Compares two runs of digits by value, without a size limit: leading zeros are dropped,
     * then the longer number is the larger one, and numbers of equal length compare digit by digit.
     */
    private static int compareNumbers (final String n1, final String n2) {
        final String t1 = stripLeadingZeros (n1);
        final String t2 = stripLeadingZeros (n2);
        if (t1.length () != t2.length ()) {
            // Example: "007" and "12" become "7" and "12"; length 1 < 2, so 7 < 12. Nothing is
            // parsed, so long runs cannot overflow.
            return Integer.compare (t1.length (), t2.length ());
        }
        // For digit strings of equal length, the character order matches the numeric order.
        return t1.compareTo (t2);
    }

    private static String stripLeadingZeros (final String n) {
        int i = 0;
        // Stops before the last character, so "000" becomes "0" and never empty.
        while (i < n.length () - 1 && n.charAt (i) == '0') {
            i++;
        }
        return n.substring (i);
    }
}
