package de.fenbebex.datetools;

public class GermanShortDateFormat extends DateFormatStrategy {

    @Override
    public String getFormatString() {
        return "dd.MM.yy";
    }

    @Override
    public String getDescription() {
        return "Deutsch kurz (31.12.11)";
    }

    @Override
    public String getFormattedDate(int year, int month, int day) {
        // The year is reduced to its last two digits and padded with a leading zero, so 2005
        // gives "05" and the result is "01.02.05".
        return new StringBuilder(formatStringSize).
                append(TWO_DIGIT_MAP[day]).append('.').
                append(TWO_DIGIT_MAP[month]).append('.').
                append(year % 100 < 10 ? "0" : "").
                append(year % 100).toString();
    }

    @Override
    public String getShortFormattedDate(int month, int day) {
        // Same output as the long German format without the year, including the trailing dot.
        return new StringBuilder(formatStringSize).
                append(TWO_DIGIT_MAP[day]).append('.').
                append(TWO_DIGIT_MAP[month]).append('.').
                toString();
    }

}
