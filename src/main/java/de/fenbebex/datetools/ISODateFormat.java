/*
 * Formats a date in ISO year-month-day order with hyphens. Month and day come from TWO_DIGIT_MAP
 * by index and the year is appended as a plain int. The short form gives only month-day, with no
 * leading hyphen.
 */
package de.fenbebex.datetools;

public class ISODateFormat extends DateFormatStrategy {

    @Override
    public String getFormatString() {
        return "yyyy-MM-dd";
    }

    @Override
    public String getDescription() {
        return "ISO (2011-12-31)";
    }

    @Override
    public String getFormattedDate(int year, int month, int day) {
        return new StringBuilder(formatStringSize).
                append(year).append('-').
                append(TWO_DIGIT_MAP[month]).append('-').
                append(TWO_DIGIT_MAP[day]).toString();
    }

    @Override
    public String getShortFormattedDate(int month, int day) {
        return new StringBuilder(formatStringSize).
                append(TWO_DIGIT_MAP[month]).append('-').
                append(TWO_DIGIT_MAP[day]).
                toString();
    }
}
