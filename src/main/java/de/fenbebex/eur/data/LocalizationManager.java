package de.fenbebex.eur.data;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Manages localization settings like decimal separator
 */
public class LocalizationManager {
    private String currency;
    private NumberDecimalSeparator decimalSeparator;
    private NumberGroupingSeparator groupingSeparator;

    /**
     * Constructor for LocalizationManager, uses the system default settings of
     * {@link NumberGroupingSeparator} and {@link NumberDecimalSeparator} and "EUR" as currency
     */
    public LocalizationManager() {
        this(NumberGroupingSeparator.SYSTEM, NumberDecimalSeparator.SYSTEM, "EUR");
    }

    /**
     * Constructor for LocalizationManager with user defined grouping and decimal separators
     *
     * @param groupingSeparator  the grouping separator for numbers
     * @param decimalSeparator the decimal separator
     * @param currency           the 3-letter currency ISO code, e.g. EUR
     */
    public LocalizationManager(NumberGroupingSeparator groupingSeparator, NumberDecimalSeparator decimalSeparator, String currency) {
        this.groupingSeparator = groupingSeparator;
        this.decimalSeparator = decimalSeparator;
        this.currency = currency;
    }

    /**
     * creates a string with decimal separator symbol from that class at the place of the decimal point
     * thousand separators are included in the string
     *
     * @param amount the amount a number to convert
     * @return the number as string with 2 decimal places
     */
    public String amountToPlainString(BigDecimal amount) {
        return amountToPlainString(amount, true);
    }

    /**
     * creates a string with decimal separator symbol from that class at the place of the decimal point
     *
     * @param amount             the amount a number to convert
     * @param groupingSeparator the grouping separator if required (if OK thousand separators are included in the string)
     * @return the number as string with 2 decimal places
     */
    public String amountToPlainString(BigDecimal amount, boolean groupingSeparator) {
        return amountToPlainString(amount, groupingSeparator ? this.groupingSeparator.getSeparator() : "", decimalSeparator.getSeparator());
    }

    /**
     * static version of {@link #amountToPlainString(BigDecimal)}
     */
    public static String amountToPlainString(BigDecimal amount, String groupingSeparator, String decimalSeparator) {
        // Builds the text by hand rather than with NumberFormat, so the separators can be any
        // strings. Only the first two fraction digits are kept and further digits are cut off, not
        // rounded.
        StringBuilder result = new StringBuilder();
        long whole = amount.longValue();
        long fraction;
        // The sign is written once and the rest is formatted from absolute values. For example,
        // -1234.567 gives whole 1234 and scaled -123456, so fraction = 123456 - 123400 = 56, and
        // the result is "-1,234.56".
        if(amount.signum() < 0) {
            result.append('-');
            whole = -whole;
            fraction = -amount.scaleByPowerOfTen(2).longValue() - whole * 100L;
        } else {
            fraction = amount.scaleByPowerOfTen(2).longValue() - whole * 100L;
        }
        if(!groupingSeparator.isEmpty()) {
            // Digit groups are inserted after the '-' sign. They are built from right to left, so
            // 1234567 becomes 567, then 234, then "1,234,567".
            int insertionPoint = result.length();
            while(whole >= 1000L) {
                long triplet = whole % 1000L;
                result.insert(insertionPoint, triplet);
                // A group inside a number must keep its leading zeros. For example, 1005 gives the
                // group 5, which must print as "1,005".
                if(triplet < 100L)
                    result.insert(insertionPoint, '0');
                if(triplet < 10L)
                    result.insert(insertionPoint, '0');
                result.insert(insertionPoint, groupingSeparator);
                whole /= 1000L;
            }
            result.insert(insertionPoint, whole);
        } else {
            result.append(whole);
        }
        result.append(decimalSeparator);
        // This pads the fraction to two digits, so 3 cents prints as "03".
        if(fraction < 10L) {
            result.append('0');
        }
        result.append(fraction);
        return result.toString();
    }

    /**
     * creates a string with decimal separator symbol from that class at the place of the decimal point and the related currency
     * in a human readable format for screen use.
     *
     * @param amount      the amount to convert
     * @param addCurrency a flag need to add the currency at the end
     * @return the value as human readable string
     */
    public String amountToCurrencyString(BigDecimal amount, boolean addCurrency) {
        if (!addCurrency)
            return amountToPlainString(amount, true);
        else
            return amountToPlainString(amount, true) + " " + currency;
    }

    /**
     * Uses grouping separators and appends the currency, e.g. "1,234.56 EUR".
     */
    public String amountToCurrencyString(BigDecimal amount) {
        return amountToCurrencyString(amount, true);
    }

    /**
     * get the currency used
     *
     * @return the 3-letter currency ISO code used
     */
    public String getCurrency() {
        return currency;
    }

    /**
     * @return the format string for number format. E.g. "%.2f EUR"
     */
    public String getMoneyFormat() {
        return "%.2f " + currency;
    }

    void setCurrency(String currency) {
        this.currency = currency;
    }

    public NumberDecimalSeparator getDecimalSeparator() {
        return decimalSeparator;
    }

    public void setDecimalSeparator(NumberDecimalSeparator decimalSeparator) {
        this.decimalSeparator = decimalSeparator;
    }

    public NumberGroupingSeparator getGroupingSeparator() {
        return groupingSeparator;
    }

    public void setGroupingSeparator(NumberGroupingSeparator groupingSeparator) {
        this.groupingSeparator = groupingSeparator;
    }

    /**
     * @return a {@link NumberFormat} for monetary values configured according to the {@link LocalizationManager}
     */
    public NumberFormat getMoneyNumberFormat() {
        // Each call returns a new format object, so changing the fraction digits here does not
        // affect other callers.
        NumberFormat numberFormat = getNumberFormat();
        numberFormat.setMinimumFractionDigits(2);
        numberFormat.setMaximumFractionDigits(2);
        return numberFormat;
    }

    public NumberFormat getNumberFormat() {
        // The decimal separator is set on every call. SYSTEM falls back to the default locale's
        // symbol.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
        symbols.setDecimalSeparator(decimalSeparator.getSeparator().charAt(0));
        // The NONE grouping separator is the empty string, and calling charAt(0) on it would
        // throw. Grouping is switched off instead.
        if (!groupingSeparator.getSeparator().isEmpty())
            symbols.setGroupingSeparator(groupingSeparator.getSeparator().charAt(0));
        DecimalFormat format = (DecimalFormat) NumberFormat.getNumberInstance();
        format.setDecimalFormatSymbols(symbols);
        if (groupingSeparator.getSeparator().isEmpty())
            format.setGroupingUsed(false);
        return format;
    }
}
