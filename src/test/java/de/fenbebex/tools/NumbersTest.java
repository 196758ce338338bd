/*
 * Checks that convertNumberToNormalizedForm turns German notation with dot thousands and comma
 * decimals, a plain dot number, and a comma decimal into dot-decimal text without grouping.
 */
package de.fenbebex.tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NumbersTest {

    @Test
    public void normalizesGermanAndPlainNumbers () {
        assertEquals ("1234.56", Numbers.convertNumberToNormalizedForm ("1.234,56"));
        assertEquals ("1234.5", Numbers.convertNumberToNormalizedForm ("1234.5"));
        assertEquals ("1.5", Numbers.convertNumberToNormalizedForm ("1,5"));
    }

}
