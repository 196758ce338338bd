/*
 * Checks that Range parses a single number and an inclusive from-to span, and that non-numeric
 * text is rejected with an IllegalArgumentException.
 */
package de.fenbebex.eur.calculation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * Pod tags such as MONTH:4 and MONTH:1-12 are parsed into inclusive ranges.
 */
public class RangeTest {

    @Test
    public void parsesSingleNumberAndInclusiveSpanAndRejectsText () {
        Range single = new Range ("4");
        assertTrue (single.contains (4));
        assertFalse (single.contains (5));

        Range months = new Range ("1-12");
        assertTrue (months.contains (1));
        assertTrue (months.contains (12));
        // 13 lies just past the upper end of 1-12, so the span includes its end but nothing beyond
        // it.
        assertFalse (months.contains (13));

        try {
            new Range ("x");
            fail ("\"x\" must be rejected");
        } catch (IllegalArgumentException expected) {
            // NumberFormatException, unchecked
        }
    }
}
