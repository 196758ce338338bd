/*
 * Tests LocalizationManager.amountToPlainString on small positive, negative and zero amounts. Each
 * call passes an empty string and "," as its second and third arguments. Every expected result has
 * exactly two fraction digits.
 */
package de.fenbebex.eur.data;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;

import org.junit.Test;

public class LocalizationManagerTest {

    /**
     * A simple test without any heavy work.
     */
    @Test
    public void test() {
        
        // These expected strings use a comma decimal separator and no grouping.
        assertEquals("0,00", LocalizationManager.amountToPlainString(new BigDecimal("0.0"), "", ","));
        assertEquals("1,00", LocalizationManager.amountToPlainString(new BigDecimal("1.0"), "", ","));
        assertEquals("1,01", LocalizationManager.amountToPlainString(new BigDecimal("1.01"), "", ","));
        assertEquals("1,10", LocalizationManager.amountToPlainString(new BigDecimal("1.10"), "", ","));
        assertEquals("1,99", LocalizationManager.amountToPlainString(new BigDecimal("1.99"), "", ","));
        // -1 has no decimal places, yet the expected result pads it to two, giving -1,00.
        assertEquals("-1,00", LocalizationManager.amountToPlainString(new BigDecimal("-1"), "", ","));
        assertEquals("-1,01", LocalizationManager.amountToPlainString(new BigDecimal("-1.01"), "", ","));
        assertEquals("-1,10", LocalizationManager.amountToPlainString(new BigDecimal("-1.10"), "", ","));
        assertEquals("-1,99", LocalizationManager.amountToPlainString(new BigDecimal("-1.99"), "", ","));
        // Amounts below one keep a leading zero before the separator.
        assertEquals("0,01", LocalizationManager.amountToPlainString(new BigDecimal("0.01"), "", ","));
        // The minus sign is kept even when the integer part is zero, giving -0,01.
        assertEquals("-0,01", LocalizationManager.amountToPlainString(new BigDecimal("-0.01"), "", ","));
    }

}
