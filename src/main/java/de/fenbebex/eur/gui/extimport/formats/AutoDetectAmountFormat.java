/*
 * Leaves separator detection to Numbers.convertNumberToNormalizedForm and parses its output as
 * BigDecimal. A localized label is used for display, while the settings name stays empty.
 */
package de.fenbebex.eur.gui.extimport.formats;

import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.tools.Numbers;

import java.math.BigDecimal;

public class AutoDetectAmountFormat implements ImportableAmountFormat {

    @Override
    public BigDecimal parseToBigDecimal(String text) {
        return new BigDecimal(Numbers.convertNumberToNormalizedForm(text));
    }

    @Override
    public String getSettingsName() {
        return "";
    }

    @Override
    public String toString() {
        return TextPool.getString("labelFormatterAmountAutoDetect");
    }

}
