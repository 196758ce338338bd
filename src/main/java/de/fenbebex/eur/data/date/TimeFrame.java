package de.fenbebex.eur.data.date;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.datetools.Date;
import de.fenbebex.datetools.Range;
import de.fenbebex.eur.gui.TextPool;

/**
 * This class represents a timeframe.
 * <p>
 * A timeframe can be a month, a quarter, a calendar or business year, or an 
 * arbitrary date range. Timeframes are created through the static getters, 
 * and a number of static methods give access to parts of the timeframe.
 * <p>
 * When a timeframe is not set, use {@code null} to denote it. The methods 
 * here mostly return a default value when used with null.
 */
public abstract class TimeFrame {
    
    private static final int MONTH_JANUARY = 1;
    private static final int MONTH_FEBRUARY = 2;
    
    /**
     * This class represents a complete month.
     */
    static class Month extends TimeFrame {
	
	/**
	 * Non-leap lengths indexed from January at 0; February is raised to 29 in leap years below.
	 */
	private final static int[] LAST_DAY_OF_MONTH = {
            31,28,31,30,31,30,31,31,30,31,30,31
        };
	
	Month(int month, int year) {
	    // The month must be 1 to 12, otherwise the array lookup throws.
	    int lastDay = LAST_DAY_OF_MONTH[month-1];
	    if(
                    month == MONTH_FEBRUARY && 
		    Date.isLeapYear(year)
                ) {
		lastDay = 29;
	    }
	    setRange(new Range(
                    Date.getDate(year, month, 1), 
                    Date.getDate(year, month, lastDay)
            ));
	}

	@Override
	public int getMonth() {
	    return getRange().getDateStart().getMonth();
	}
	
	@Override
	public boolean isMonth() {
	    return true;
	}
	
	@Override
	public String toString() {
	    int month = getMonth();
	    int year = getYear();
	    return TextPool.getTimeframes(month) + " " + year;
	}
	
        @Override
        public String toString(Date.DateFormat format) {
            return toString();
        }
        
    }
    
    /**
     * This class represents a quarter.
     */
    static class Quarter extends TimeFrame {

	/**
	 * Quarter q starts in month startMonth[q-1] and ends two months later, e.g. quarter 3 runs
	 * from July 1 to September 30.
	 */
	private final static int[] startMonth = {
	    +1,+4,+7,+10
	};
	/**
	 * Last day of each quarter's final month: March 31, June 30, September 30, December 31.
	 */
	private final static int[] lastDay = {
	    31,30,30,31
	};
	private final int quarter;
	
	/**
	 * The quarter must be 1 to 4, otherwise the array lookups throw.
	 */
	Quarter(int quarter, int year) {
	    setRange(new Range(
                Date.getDate(year, startMonth[quarter-1], 1), 
                Date.getDate(year, 
                    startMonth[quarter-1]+(MONTH_FEBRUARY), 
                    lastDay[quarter-1]
                )
            ));
	    this.quarter = quarter;
	}

	@Override
	public int getMonth() {
	    return -1;
	}
	
        @Override
	public boolean isQuarter() {
	    return true;
	}
	
	@Override
	public String toString() {
	    return TextPool.getQuarter(quarter) + " " + getYear();
	}
	
        @Override
        public String toString(Date.DateFormat format) {
            return toString();
        }
        
	
    }
    
    /**
     * This class represents a year. It can be a calendar year, or a business 
     * year.
     */
    static class Year extends TimeFrame {
	
        private BusinessYear businessYear;
        
	/**
	 * Creates a calendar year.
	 */
	Year(int year) {
	    setRange(new Range(
                Date.getDate(year, 1, 1), 
                Date.getDate(year, 12, 31)
            ));
	}
	
	/**
	 * Creates a business year. Forwards the BusinessYear object.
	 */
	Year(BusinessYear bizYear) {
	    // The range is taken from the business year, so getYear returns the year it starts in.
	    setRange(bizYear.getRange());
            businessYear = bizYear;
	}
	
	@Override
	public boolean isYear() {
	    return true;
	}

	@Override
	public int getMonth() {
	    return -1;
	}

	@Override
	public String toString() {
            if(businessYear != null)
                return TextPool.getString("textBusinessYear") + " " + businessYear.toString();
            else
                return TextPool.getString("textCalendarYear") + " " + getYear();
	}
	
        @Override
        public String toString(Date.DateFormat format) {
            return toString();
        }
        
	
    }
    
    /**
     * Allows for a user-defined custom date range.
     */
    static class Arbitrary extends TimeFrame {
        
        Arbitrary(Range range) {
            setRange(range);
        }
        
        @Override
        public int getMonth() {
            return -1;
        }
        
        /**
         * Only this subclass uses the format; the others ignore it and return their fixed text.
         */
        @Override
        public String toString(Date.DateFormat format) {
            return getRange().toString(format);
        }
        
    }
    
    /**
     * 
     * Returns the month of this timeframe, or -1 if it is not a month.
     */
    public abstract int getMonth();
    
    private Range range;
    
    /**
     * TimeFrames are created through the static getters only.
     */
    private TimeFrame() {
    }
    
    /**
     * 
     * Returns {@code true} if this is a month, or {@code false} if not.
     */
    public boolean isMonth() {
        return false;
    }
    
    /**
     * 
     * Returns {@code true} if this is a quarter, or {@code false} if not.
     */
    public boolean isQuarter() {
	return false;
    }

    /**
     * 
     * Returns {@code true} if this is a year, or {@code false} if not.
     */
    public boolean isYear() {
	return false;
    }
    
    /**
     * 
     * Determines whether the supplied date is within this timeframe.
     */
    public boolean isInTimeFrame(Date date) {
	// Delegates to the range; a time frame whose range was never set throws here.
	return range.isInTimeFrame(date);
    }

    /**
     * 
     * Sets the range for the timeframe.
     */
    public final void setRange(Range range) {
        this.range = range;
    }
    
    /**
     * 
     * Retrieves the range for the timeframe.
     */
    public Range getRange() {
        return range;
    }
    
    /**
     * 
     * Gets the year in which this timeframe starts.
     */
    public int getYear() {
	// For a business year that crosses the year boundary this is the earlier year.
	return range.getDateStart().getYear();
    }
    
    /**
     * 
     * Returns a format version of the timeframe.
     */
    public abstract String toString(Date.DateFormat format);
    
    /*
     * The following methods are static in order to handle null values 
     * for time frames. They return a default value for null.
     */
    
    /**
     * 
     * Determines whether a given date is within a given time frame.
     */
    public static boolean isInTimeFrame(TimeFrame timeFrame, Date date) {
	// A null time frame contains no date.
	if(timeFrame != null)
	    return timeFrame.isInTimeFrame(date);
	else
	    return false;
    }

    /**
     * 
     * Returns the month of the given timeframe, or -1 if it is not a month 
     * or {@code null}.
     */
    public static int getMonth(TimeFrame timeFrame) {
	if(timeFrame != null)
	    return timeFrame.getMonth();
	else
	    return -1;
    }
    
    /**
     * 
     * Creates a timeframe that spans a full month.
     */
    public static TimeFrame getMonthFrame(int month, int year) {
	return new Month(month, year);
    }
    
    /**
     * 
     * Creates a timeframe that spans a full quarter.
     */
    public static TimeFrame getQuarterFrame(int quarter, int year) {
	return new Quarter(quarter, year);
    }

    /**
     * 
     * Creates a timeframe that spans a full calendar year.
     */
    public static TimeFrame getYearFrame(int year) {
	return new Year(year);
    }

    /**
     * 
     * Creates a timeframe that spans a business year.
     */
    public static TimeFrame getYearFrame(BusinessYear year) {
	return new Year(year);
    }
    
    /**
     * 
     * Creates a timeframe that allows for arbitrary-size date ranges.
     */
    public static TimeFrame getArbitraryFrame(Range range) {
        return new Arbitrary(range);
    }
    
    /**
     * 
     * Returns {@code true} if this is a month, or {@code false} if not.
     */
    public static boolean isMonth(TimeFrame timeFrame) {
        if(timeFrame != null)
            return timeFrame.isMonth();
        else
            return false;
    }
    
    /**
     * 
     * Returns {@code true} if this is a year, or {@code false} if not.
     */
    public static boolean isYear(TimeFrame timeFrame) {
        if(timeFrame != null)
            return timeFrame.isYear();
        else
            return false;
    }
    
    /**
     * 
     * Returns {@code true} if this is a quarter, or {@code false} if not.
     */
    public static boolean isQuarter(TimeFrame timeFrame) {
        if(timeFrame != null)
            return timeFrame.isQuarter();
        else
            return false;
    }
    
    /**
     * Returns null for a null time frame rather than a default text.
     */
    public static String toString(TimeFrame timeFrame) {
        if(timeFrame != null)
            return timeFrame.toString();
        else
            return null;
    }
    
}
