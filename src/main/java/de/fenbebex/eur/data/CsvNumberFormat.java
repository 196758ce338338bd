package de.fenbebex.eur.data;

import de.fenbebex.tools.enums.EnumStringMapping;
import de.fenbebex.tools.enums.EnumStringValue;

/**
 * Standard number formats for CSV files. There are only two formats that can be selected.
 */
public enum CsvNumberFormat
{
    // Two standard number formats and their descriptions
    @EnumStringValue("CNF_COMMA")
    COMMA(',', "1,23"),
    /**
     * The string values are the keys stored in settings; renaming them breaks reading existing
     * settings.
     */
    @EnumStringValue("CNF_DOT")
    DOT('.', "1.23");

    /**
     * The presentation text is for display only; settings use the mapped string value.
     */
    private char separator;
    private String presentationText;

    // Mappings for saving the enum to its short name. The long name will not be saved to settings
    // because that is just for presentation.
    private static final EnumStringMapping<CsvNumberFormat> mapping =
        new EnumStringMapping<>(CsvNumberFormat.class);

    /**
     * Creates a new number format with the specified number separator and presentation text.
     *
     * @param separator The single char Character to separate the integral part of a number from
     *                  its decimals.
     * @param presentationText  The text used for the {@link #toString()} method.
     */
    CsvNumberFormat(char separator, String presentationText)
    {
        this.separator = separator;
        this.presentationText = presentationText;
    }

    /**
     * Returns the character that is used as the decimal separator for this enum.
     *
     * @return The character that is used as the decimal separator for this enum.
     */
    public char getSeparator()
    {
        return separator;
    }

    /**
     * Returns the String that can be used to identify this enum value in settings files.
     *
     * @return The String that can be used to identify this enum value in settings files.
     */
    public String getSettingsText()
    {
        return mapping.getStringValue(this);
    }

    @Override
    public String toString()
    {
        return presentationText;
    }

    /**
     * Converts the given value to the corresponding enum.
     *
     * @param settingsText  The settings text representing this enum.
     * @return  The enum that corresponds with the given text. If no enum matches the given text, COMMA is used
     * as a default.
     */
    public static CsvNumberFormat getNumberFormatFromSettingsText(String settingsText)
    {
        // Unknown or missing settings text falls back to COMMA.
        return mapping.enumValueOf(settingsText, COMMA);
    }

}
