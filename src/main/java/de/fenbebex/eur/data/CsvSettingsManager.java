package de.fenbebex.eur.data;

import de.fenbebex.csvtools.CsvFieldPrefix;
import de.fenbebex.csvtools.CsvFieldSeparator;
import de.fenbebex.csvtools.CsvTable;

import java.math.BigDecimal;

/**
 * Utilities for the CSV settings defined in {@link SettingsManager}.
 */
public class CsvSettingsManager
{
    private CsvSettingsManager()
    {
        // private constructor to hide the implicit one
    }

    /**
     * Applies CSV settings from {@link SettingsManager} to the given CSV table.
     *
     * @param table The table to apply the settings to.
     */
    public static void applyCsvSettings(final CsvTable table)
    {
        // read data to export
        final CsvFieldSeparator separator = SettingsManager.getInstance().getCsvFieldSeparator();
        final CsvFieldPrefix prefix = SettingsManager.getInstance().getCsvFieldPrefix();

        // set CSV options
        table.setSeparator(separator.getSeparatorText());
        // The prefix text is also used as postfix, so fields are wrapped symmetrically, for
        // example in quotes.
        table.setPrefix(prefix.getPrefixText());
        table.setPostfix(prefix.getPrefixText());
    }

    /**
     * Formats an amount with no thousands grouping, using the configured decimal separator, for
     * example 1234.5 as "1234,5" with COMMA.
     */
    public static String numberToCsvString(BigDecimal number)
    {
        final char separator = SettingsManager.getInstance().getCsvNumberFormat().getSeparator();
        return LocalizationManager.amountToPlainString(number, "", String.valueOf(separator));
    }
}
