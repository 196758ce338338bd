/*
 * Contract for turning imported amount text into BigDecimal, with a name used to store the choice
 * in settings.
 */
package de.fenbebex.eur.gui.extimport.formats;

import java.math.BigDecimal;

public interface ImportableAmountFormat {

    BigDecimal parseToBigDecimal(String text);

    String getSettingsName();

}
