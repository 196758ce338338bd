package de.fenbebex.eur.gui;

import de.fenbebex.datetools.Date;

import java.util.Calendar;

/**
 * This class provides certain time frames.
 *
 */
public class TimeFrame {

    /** JANUARY */
    public static final int JANUARY = Calendar.JANUARY + 1;
    /** FEBRUARY */
    public static final int FEBRUARY = Calendar.FEBRUARY + 1;
    /** MARCH */
    public static final int MARCH = Calendar.MARCH + 1;

    /** APRIL */
    public static final int APRIL = Calendar.APRIL + 1;
    /** MAY */
    public static final int MAY = Calendar.MAY + 1;
    /** JUNE */
    public static final int JUNE = Calendar.JUNE + 1;

    /** JULY */
    public static final int JULY = Calendar.JULY + 1;
    /** AUGUST */
    public static final int AUGUST = Calendar.AUGUST + 1;
    /** SEPTEMBER */
    public static final int SEPTEMBER = Calendar.SEPTEMBER + 1;

    /** OCTOBER */
    public static final int OCTOBER = Calendar.OCTOBER + 1;
    /** NOVEMBER */
    public static final int NOVEMBER = Calendar.NOVEMBER + 1;
    /** DECEMBER */
    public static final int DECEMBER = Calendar.DECEMBER + 1;

    /** the first quartal. */
    public static final int FIRST_QUARTER = 41;
    /** the second quartal. */
    public static final int SECOND_QUARTER = 42;
    /** the third quartal. */
    public static final int THIRD_QUARTER = 43;
    /** the fourth quartal. */
    public static final int FOURTH_QUARTER = 44;

    /** For getting the whole year timewise. */
    public static final int WHOLE_YEAR = 100;

    /**
     * prevents creating this class.
     */
    private TimeFrame() {
    }

    /**
     * Is the given Date in the given timeframe?
     *
     * @param timeFrame the timeframe
     * @param date      the date
     *
     * @return true if in this timeframe
     */
    public static boolean isInTimeFrame(int timeFrame, Date date) {
        // Only this case never reads the date, so a null date is accepted only for WHOLE_YEAR.
        if (timeFrame == WHOLE_YEAR) {
            return true;
        }

        // This is compared against the 1-based constants above, so getMonth must return 1 for
        // January through 12 for December.
        int month = date.getMonth();

        if (timeFrame == FIRST_QUARTER) {
            if (month == JANUARY || month == FEBRUARY || month == MARCH) {
                return true;
            }

            return false;
        }

        if (timeFrame == SECOND_QUARTER) {
            if (month == APRIL || month == MAY || month == JUNE) {
                return true;
            }

            return false;
        }

        if (timeFrame == THIRD_QUARTER) {
            if (month == JULY || month == AUGUST || month == SEPTEMBER) {
                return true;
            }

            return false;
        }

        if (timeFrame == FOURTH_QUARTER) {
            if (month == OCTOBER || month == NOVEMBER || month == DECEMBER) {
                return true;
            }

            return false;
        }

        // Quarter codes 41-44 and 100 lie outside 1-12, so these ranges never overlap. Unknown
        // codes fall through to false.
        if (timeFrame >= JANUARY && timeFrame <= DECEMBER) {
            return (timeFrame == month);
        }

        return false;
    }

    /**
     * Converts the timeframe constant into its string representation.
     *
     * @param timeFrame the timeframe to convert
     *
     * @return the string
     */
    public static String toString(int timeFrame) {
        if (timeFrame >= JANUARY && timeFrame <= DECEMBER) {
            // MARCH (3) reads TIMEFRAMES[2], the third month name.
            return TextPool.TIMEFRAMES[timeFrame - 1];
        }

        if (timeFrame >= FIRST_QUARTER && timeFrame <= FOURTH_QUARTER) {
            // THIRD_QUARTER (43) reads index 43 - 41 + 12 = 14, the third quarter entry after the
            // twelve months.
            return TextPool.TIMEFRAMES[timeFrame - FIRST_QUARTER + 12];
        }

        if (timeFrame == WHOLE_YEAR) {
            return TextPool.TIMEFRAMES[TextPool.TIMEFRAMES.length - 1];
        }

        // Codes that are neither a month, a quarter nor WHOLE_YEAR have no text.
        return null;
    }
}
