/*
 * Parses amount text that uses a fixed grouping character and decimal separator into BigDecimal. A
 * sample number written in that pattern serves both as the display text and as the settings name.
 */
package de.fenbebex.eur.gui.extimport.formats;

import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;

public class AmountFormatWithDecimalsAndGrouping implements ImportableAmountFormat {

    private final String title;
    private final char decimalSeparator;
    private final char groupingChar;

    public AmountFormatWithDecimalsAndGrouping(char decimalSeparator, char groupingChar) {
        this.decimalSeparator = decimalSeparator;
        this.groupingChar = groupingChar;
        // Decimal ',' with grouping '.' gives the title "1.234.567,00".
        title = "1" + groupingChar + "234" + groupingChar + "567" + decimalSeparator + "00";
    }

    @Override
    public BigDecimal parseToBigDecimal(String text) {
        String plain = StringUtils.remove(text, groupingChar);
        // Text is cut at a second decimal separator. With '.' as decimal and ',' as grouping,
        // "1,234.56.78" becomes "1234.56.78" and then "1234.56".
        if (plain.indexOf(decimalSeparator) >= 0) {
            int pos = plain.indexOf(decimalSeparator) + 1;
            int nextPos = plain.indexOf(decimalSeparator, pos);
            if (nextPos >= 0)
                plain = plain.substring(0, nextPos);
        }
        // BigDecimal accepts only '.' as the decimal point, so any other separator is replaced
        // first.
        if (decimalSeparator != '.')
            plain = plain.replace(decimalSeparator, '.');
        return new BigDecimal(plain);
    }

    @Override
    public String getSettingsName() {
        return title;
    }

    @Override
    public String toString() {
        return title;
    }

}
