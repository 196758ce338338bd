/*
 * Formats a date in German day.month.year order. Day and month are looked up in TWO_DIGIT_MAP by
 * index and joined with dots, and the year is appended as a plain int. The short form drops the
 * year but keeps the trailing dot.
 */
package de.fenbebex.datetools;

public class GermanDateFormat extends DateFormatStrategy {

    @Override
    public String getFormatString() {
        return "dd.MM.yyyy";
    }

    @Override
    public String getDescription() {
        return "Deutsch (31.12.2011)";
    }

    @Override
    public String getFormattedDate(int year, int month, int day) {
        return new StringBuilder(formatStringSize).
                append(TWO_DIGIT_MAP[day]).append('.').
                append(TWO_DIGIT_MAP[month]).append('.').
                append(year).toString();
    }

    @Override
    public String getShortFormattedDate(int month, int day) {
        return new StringBuilder(formatStringSize).
                append(TWO_DIGIT_MAP[day]).append('.').
                append(TWO_DIGIT_MAP[month]).append('.').
                toString();
    }

}
