package de.fenbebex.eur.data;

/**
 * Factory of localization managers for various use cases
 *
 */
public class LocalizationManagerFactory {
    private LocalizationManagerFactory() {}

    /**
     * @param dataCenter the data center for access of the current data
     * @return the LocalizationManager for screen output
     */
    public static LocalizationManager getScreenLocalization(DataCenter dataCenter) {
        // Each call builds a new manager from the current settings, so later settings changes are
        // not seen by managers already made.
        return new LocalizationManager(SettingsManager.getInstance().getScreenGroupingSeparator(),
                SettingsManager.getInstance().getScreenDecimalSeparator(),
                dataCenter.getCurrency());
    }

    /**
     * @param dataCenter the data center for access of the current data
     * @return the LocalizationManager for report creation (PDF and HTML)
     */
    public static LocalizationManager getReportLocalization(DataCenter dataCenter) {
        return new LocalizationManager(SettingsManager.getInstance().getReportGroupingSeparator(),
                SettingsManager.getInstance().getReportDecimalSeparator(),
                dataCenter.getCurrency());
    }

    /**
     * @param dataCenter the data center for access of the current data
     * @return the LocalizationManager for CSV export creation
     */
    public static LocalizationManager getCsvLocalization(DataCenter dataCenter) {
        // The CSV setting is matched against the decimal separator constants. If no constant
        // matches, POINT is used.
        String decimalSeparatorChar = String.valueOf(SettingsManager.getInstance().getCsvNumberFormat().getSeparator());
        NumberDecimalSeparator decimalSeparator = NumberDecimalSeparator.POINT;
        for (NumberDecimalSeparator sep : NumberDecimalSeparator.values()) {
            if (sep.getSeparator().equals(decimalSeparatorChar))
                decimalSeparator = sep;
        }
        String currency = dataCenter.getCurrency();

        // CSV numbers never contain grouping separators, so they stay a single field.
        return new LocalizationManager(NumberGroupingSeparator.NONE, decimalSeparator, currency);
    }
}
