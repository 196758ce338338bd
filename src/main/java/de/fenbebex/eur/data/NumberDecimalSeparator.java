package de.fenbebex.eur.data;

import de.fenbebex.tools.enums.EnumStringMapping;
import de.fenbebex.tools.enums.EnumStringValue;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.text.DecimalFormatSymbols;

/**
 * Indicates whether dot or comma shall be used to separate decimals from leading numbers
 */
public enum NumberDecimalSeparator {
    @EnumStringValue("DECIMAL_SEP_SYSTEM")
    SYSTEM(null),
    @EnumStringValue("DECIMAL_SEP_COMMA")
    COMMA(","),
    @EnumStringValue("DECIMAL_SEP_POINT")
    POINT(".");

    private final String separator;
    private String displayName;

    private static final EnumStringMapping<NumberDecimalSeparator> mapping = new EnumStringMapping<>(NumberDecimalSeparator.class);

    NumberDecimalSeparator(String sep) {
        separator = sep;
    }

    /**
     * @return the symbol representing that decimal separator
     */
    public String getSeparator() {
        // SYSTEM has no fixed symbol, so the locale's current decimal separator is returned.
        if (separator != null)
            return separator;
        return String.valueOf(new DecimalFormatSymbols().getDecimalSeparator());
    }

    /**
     * Gets the value stored in the settings file for this object.
     * @return the value in the settings file
     */
    public String getSettingsValue() {
        return mapping.getStringValue(this);
    }

    /**
     * @param settingsValue the value as stored in the settings file
     * @return the respective value of the enum
     */
    public static NumberDecimalSeparator getFromSettingsValue(String settingsValue) {
        return mapping.enumValueOf(settingsValue);
    }

    /**
     * @param displayName the text representing that separator
     */
    @SuppressFBWarnings("ME_ENUM_FIELD_SETTER")
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Returns null until setDisplayName has been called. The display name is shared by all users
     * of the constant.
     */
    @Override
    public String toString() {
        return displayName;
    }
}
