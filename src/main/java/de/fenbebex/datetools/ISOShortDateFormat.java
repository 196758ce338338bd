/*
 * Formats a date as year, month and day run together without separators, as in the 20111231 of the
 * description. Month and day come from TWO_DIGIT_MAP by index and the year is appended as a plain
 * int. The short form leaves out the year.
 */
package de.fenbebex.datetools;

public class ISOShortDateFormat extends DateFormatStrategy {

    @Override
    public String getFormatString() {
        return "yyyyMMdd";
    }

    @Override
    public String getDescription() {
        return "ISO kurz (20111231)";
    }

    @Override
    public String getFormattedDate(int year, int month, int day) {
        return new StringBuilder(formatStringSize).
                append(year).
                append(TWO_DIGIT_MAP[month]).append(TWO_DIGIT_MAP[day]).
                toString();

    }

    @Override
    public String getShortFormattedDate(int month, int day) {
        return new StringBuilder(formatStringSize).
                append(TWO_DIGIT_MAP[month]).
                append(TWO_DIGIT_MAP[day]).
                toString();
    }

}
