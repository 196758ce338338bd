package de.fenbebex.datetools;

/** Base class for strategy classes that describe date formatting
 * 
 */

abstract class DateFormatStrategy {
	
	/** The size of the format to speed up the output
	 * 
	 */
	
	protected final int formatStringSize;
	
	/** Two-digit strings "00" to "31", indexed by month or day
	 * 
	 */
	
	protected static final String[] TWO_DIGIT_MAP = new String[32];
	
	static {
		for (int i = 0; i < TWO_DIGIT_MAP.length; i++) {
			TWO_DIGIT_MAP[i] = (i < 10 ? "0" : "") + i;
		}
	}
	
	/** Constructor
	 * 
	 */
	
	protected DateFormatStrategy() {
		
		super();
		// This calls the subclass override before the subclass constructor has run; it only works
		// because the format strings are constants.
		this.formatStringSize = this.getFormatString().length();
		
	}
	
	/** Retrieve the Java format string that is displayed in the menu
	 * 
	 * @return The format string
	 */
	
	abstract String getFormatString();
	
	/** Retrieve the short description of the strategy
	 * 
	 * @return The description of the strategy
	 */
	
	abstract String getDescription();
	
	/** Retrieve the string representation for the date specified
	 * 
	 * @param year The year
	 * @param month The month of the year, beginning from 1
	 * @param day The day of the month
	 * @return The formatted date as String object
	 */
	
	abstract String getFormattedDate(int year, int month, int day);
	
	/** Retrieve the string representation for the month and day specified, without the year
	 * 
	 * @param month The month of the year, beginning from 1
	 * @param day The day of the month
	 * @return The formatted date as String object
	 */
	
	abstract String getShortFormattedDate(int month, int day);
	
	public String toString() {
		
		return this.getDescription();
		
	}
	
}
