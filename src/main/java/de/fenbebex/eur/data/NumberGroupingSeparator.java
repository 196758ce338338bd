package de.fenbebex.eur.data;

import de.fenbebex.tools.enums.EnumStringMapping;
import de.fenbebex.tools.enums.EnumStringValue;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.text.DecimalFormatSymbols;

/**
 * Indicates the character that shall be used to separate groups of numbers (e.g. every three digits)
 */
public enum NumberGroupingSeparator {
    @EnumStringValue("GROUP_SEP_SYSTEM")
    SYSTEM(null),
    @EnumStringValue("GROUP_SEP_NONE")
    NONE(""),
    @EnumStringValue("GROUP_SEP_COMMA")
    COMMA(","),
    @EnumStringValue("GROUP_SEP_DOT")
    DOT("."),
    @EnumStringValue("GROUP_SEP_APOSTROPHE")
    APOSTROPHE("'"),
    @EnumStringValue("GROUP_SEP_SPACE")
    SPACE(" ");

    private final String separator;
    private String displayName;

    private static final EnumStringMapping<NumberGroupingSeparator> mapping = new EnumStringMapping<>(NumberGroupingSeparator.class);

    NumberGroupingSeparator(String sep) {
        separator = sep;
    }

    /**
     * @return the symbol representing that grouping separator
     */
    public String getSeparator() {
        // SYSTEM resolves to the locale's current grouping separator.
        if (separator != null)
            return separator;
        return String.valueOf(new DecimalFormatSymbols().getGroupingSeparator());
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
    public static NumberGroupingSeparator getFromSettingsValue(String settingsValue) {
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
