package de.fenbebex.datetools;

import de.fenbebex.tools.LRUCache;
import de.fenbebex.tools.Numbers;
import de.fenbebex.xmltools.XmlTools;

import java.util.Calendar;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * Instances are cached and immutable, so equal dates are usually the same object while cached.
 */
public final class Date implements Comparable<Date>{
	
	/**
	 * Collects a set of formats for converting a date to String. 
	 * 
	 * @see Date#formatDate(DateFormat)
	 *
	 */
	public enum DateFormat {
		ISO(new ISODateFormat()),
		ISO_SHORT(new ISOShortDateFormat()),
		GERMAN(new GermanDateFormat()),
		GERMAN_SHORT(new GermanShortDateFormat());

		private final DateFormatStrategy formatStrategy;

		private DateFormat(DateFormatStrategy formatStrategy) {
			this.formatStrategy = formatStrategy;
		}

		@Override
		public String toString() {
			return formatStrategy.getDescription();
		}

		public String getFormatString() {
			return formatStrategy.getFormatString();
		}
		
		/**
		 * Returns a numerical code, that is used to encode this DateFormat in a XML-file. 
		 * 
		 * @return The number code
		 */
		public int getNumberCode(){
			// The number code is the ordinal, so reordering or inserting constants changes the
			// codes stored in XML files.
			return this.ordinal();
		}
		
		/**
		 * Does the converse of {@link DateFormat#getNumberCode()}.
		 * 
		 * @see DateFormat#getNumberCode()
		 * 
		 * @param numberCode
		 * @return The DateFormat with the given number code or a default value.
		 */
		public static DateFormat dateFormatFromNumberCode(int numberCode){
			for (DateFormat format : values()){
				if (format.getNumberCode()==numberCode) return format;
			}
			// Unknown codes fall back to ISO instead of failing.
			return DateFormat.ISO;
		}
		
		public String getFormattedDate(int year, int month, int day) {
			return formatStrategy.getFormattedDate(year, month, day);
		}

		public String getShortFormattedDate(int month, int day) {
			return formatStrategy.getShortFormattedDate(month, day);
		}

		public String getFormattedDate(Date date) {
			return formatStrategy.getFormattedDate(date.getYear(), date.getMonth(), date.getDay());
		}

		public String getShortFormattedDate(Date date) {
			return formatStrategy.getShortFormattedDate(date.getMonth(), date.getDay());
		}

	}
	
	public final static String XML_DATE_DATE = "date";

	private static final String XML_DATE_ATT_DAY = "day";
	private static final String XML_DATE_ATT_MONTH = "month";
	private static final String XML_DATE_ATT_YEAR = "year";
	
	private final int day;
	private final int month;
	private final int year;
	private final int hashCode;
	/**
	 * Per-format cache of formatted text, filled lazily by formatDate and indexed by number code.
	 */
	private final String[] formattedDate = new String[DateFormat.values().length];

	private static final LRUCache<Integer, Date> DATE_STORAGE = new LRUCache<Integer, Date>(366);
	
	private Date(int year, int month, int day, Integer hashCode){
		assert (1 <= day && day <= 31); // see checkValid()
		assert (1 <= month && month <= 12);
		assert (1900 <= year);
		this.day = day;
		this.month = month;
		this.year = year;
		this.hashCode = hashCode;
		assert (this.hashCode == calculateHashCode(year, month, day));
	}
	
	private Date(int year, int month, int day){
		this(year, month, day, calculateHashCode(year, month, day));
	}
	
	private Date(Calendar date){
		this(date.get(Calendar.YEAR), 1+date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
	}	
	
	/**
	 * Returns the calendar day of this date.
	 * 
	 * @return A number between 1 and 31;
	 */
	public int getDay() {
		return day;
	}

	/**
	 * Returns the calendar month of this date.
	 * 
	 * @return A number between 1 and 12.
	 */
	public int getMonth() {
		return month;
	}

	/**
	 * Returns the calendar year of this date.
	 * 
	 * @return A number >= 1900.
	 */
	public int getYear() {
		return year;
	}
	
	public void writeToXml(XMLStreamWriter writer) throws XMLStreamException{
		writeToXml(writer, XML_DATE_DATE);		
	}

	public void writeToXml(XMLStreamWriter writer, String elementName) throws XMLStreamException {
		writer.writeEmptyElement(elementName);
		writeAttributesToXml(writer);		
	}

	public void writeAttributesToXml(XMLStreamWriter writer) throws XMLStreamException {
		writer.writeAttribute(XML_DATE_ATT_YEAR, String.valueOf(year));
		writer.writeAttribute(XML_DATE_ATT_MONTH, String.valueOf(month));
		writer.writeAttribute(XML_DATE_ATT_DAY, String.valueOf(day));
	}

	public static Date readFromXml(XMLStreamReader reader) throws XMLStreamException{
		return readFromXml(reader, XML_DATE_DATE);
	}
	
	public static Date readFromXml(XMLStreamReader reader, String elementName) throws XMLStreamException{
		if (XmlTools.isStartElement(reader, elementName)){			
			int attributeCount = reader.getAttributeCount();
			// A missing or unparsable attribute stays 0, which getDate rejects with
			// IllegalArgumentException.
			int dateDay = 0, dateMonth = 0, dateYear = 0;
			for (int i = 0; i < attributeCount; i++){
				String name = reader.getAttributeName(i).getLocalPart(); // Wir testen nur auf den Namen des Attributs (keinen Namespace) 
				String attValue = reader.getAttributeValue(i);
				int intValue = Numbers.getIntFromString(attValue, 0);
				switch(name) {
				case XML_DATE_ATT_DAY:
					dateDay = intValue;
					break;
				case XML_DATE_ATT_MONTH:
					dateMonth = intValue;
					break;
				case XML_DATE_ATT_YEAR:
					dateYear = intValue;					
				}
			}
			return Date.getDate(dateYear, dateMonth, dateDay);
		}
		else {
			return null;
		}
	}

	@Override
	public String toString() {
		return formatDate(DateFormat.ISO);
	}
	
	public Calendar toJavaCalendar(){
		Calendar c = Calendar.getInstance();
		c.set(year, month-1, day);
		return c;
	}
	
	public java.util.Date toJavaDate(){
		// The java.util.Date constructor expects the year minus 1900 and a month from 0 to 11.
		return new java.util.Date(year - 1900, month - 1, day);
	}
	
	@Override
	public int hashCode(){
		return hashCode;
	}
	
	@Override
	public boolean equals(Object o){
		  if (this == o) { 
		         return true; 
		      } 
		  
		  if (o == null) { 
		         return false; 
		      } 
		  
		  if (o.getClass() != this.getClass()){
		         return false;
		      }
		  
		  // Equality by hash code is exact because the packed code is unique for each valid date.
		  if (this.hashCode == o.hashCode()){
			  return true;
		  }
		  else {
			  return false;
		  }			
	}
	
	@Override
	public int compareTo(Date date) {
		if (date == null) throw new IllegalArgumentException();
		// The packed code sorts by year, then month, then day, so comparing codes gives calendar
		// order.
		return Integer.compare(hashCode, date.hashCode);
	}

	/**
	 * Returns true if this date is before the given date "other". 
	 * <p>
	 * Based on the calendar date
	 * 
	 * @param other The date
	 * @return
	 */
	public boolean isBefore(Date other){
		if (this.compareTo(other) < 0) {
			return true;
		}
		else{
			return false;
		}
	}

	/**
	 * Returns true if this date is before or equal (same date) to the given date "other".
	 * <p>
	 * Based on the calendar date
	 * 
	 * @param other The date
	 * @return
	 */
	public boolean isBeforeOrEqual(Date other){
		if (this.compareTo(other) <= 0) {
			return true;
		}
		else{
			return false;
		}
	}
	
	/**
	 * Converts this date to a String representation
	 * 
	 * @param dateFormat A member of the enum DateFormat
	 * @return A String representation of this date.
	 */
	public String formatDate(DateFormat dateFormat) {
		int numberCode = dateFormat.getNumberCode();
		String result = formattedDate[numberCode];
		if (result == null) {
			result = dateFormat.getFormattedDate(year, month, day);
			formattedDate[numberCode] = result;
		}
		return result;
	}
	
	public static int calculateHashCode(int year, int month, int day){
		// Day takes 5 bits and month 4 bits; 2023-07-15 packs to 2023*512 + 7*32 + 15 = 1035999.
		return (year << 9) | (month << 5) | day;
	}	
	
	/* 
	 * Number of days per month in a non-leap year.
	 */
	private static final int[] daysInMonth = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
	
	private int lastDayOf(int year, int month){
		if (month < 1 || month > 12) return -1;
		int numDays = daysInMonth[month-1];
		if (month == 2 && isLeapYear(year)){
			numDays++;
		}
		return numDays;
	}
	public static boolean isLeapYear(int year){
		// Gregorian calendar rules
		if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) return true;
		return false;
	}

	/**
	 * Returns a new date one day after this date.
	 * 
	 * @return
	 */
	public Date followingDay(){
		int day = getDay()+1;
		int month = getMonth();
		int year = getYear();
		int maxDays = lastDayOf(getYear(), getMonth());
		
		// Check if the following day is in a different month
		if (day > maxDays){
			day = 1;
			month++;
		}
		
		// In December, we're going into next year
		if (month > 12){
			month = 1;
			year++;
		}
			
		return Date.getDate(year, month, day);
	}

	/**
	 * Returns a new date one day before this date.
	 * 
	 * @return
	 */
	public Date previousDay(){
		int day = getDay()-1;
		int month = getMonth();
		int year = getYear();
		
		// Check if the previous day is in a different month
		if (day < 1) {
			month--;
			
			// In January, we're going back into last year
			if (month < 1) {
				month = 12;
				year--;
			}
			day = lastDayOf(year, month);
		}
		
		return Date.getDate(year, month, day);
	}	
	
	/**
	 * Returns the same day in the following month, or the last day of that month if the day does not exist there.
	 * 
	 * @return
	 */
	public Date followingMonth(){		
		int day = getDay();
		
		int month = getMonth() + 1;
		int year = getYear();
		
		// In December, we're going into next year
		if (month > 12){
			month = 1;
			year++;
		}
		
		// The day in the following month might not exist. In that case, we take the last day in that month.
		int maxDays = lastDayOf(year, month);
		if (day > maxDays){
			day = maxDays;
		}
			
		return Date.getDate(year, month, day);
	}

	/**
	 * Returns the same day in the previous month, or the last day of that month if the day does not exist there.
	 * 
	 * @return
	 */	
	public Date previousMonth(){
		int day = getDay();
		
		int month = getMonth() - 1;
		int year = getYear();
		
		// In January, we're going back into last year
		if (month < 1){
			month = 12;
			year--;
		}
		
		// The day in the previous month might not exist. In that case, we take the last day in that month.
		int maxDays = lastDayOf(year, month);
		if (day > maxDays){
			day = maxDays;
		}
			
		return Date.getDate(year, month, day);
	}

	/**
	 * Returns the same day three months earlier, or the last day of that month if the day does not exist there.
	 * 
	 * @return
	 */	
	public Date previousQuarter(){
		int day = getDay();
		
		int month = getMonth() - 3;
		int year = getYear();
		
		// Before April, we're going back into last year
		if (month < 1){
			month += 12;
			year--;
		}
		
		// The day in the target month might not exist. In that case, we take the last day in that month.
		int maxDays = lastDayOf(year, month);
		if (day > maxDays){
			day = maxDays;
		}
			
		return Date.getDate(year, month, day);
	}
	
	public static Date getDate(int year, int month, int day){
		// February 29 in a non-leap year becomes March 1st instead of failing, so yearly steps
		// from a leap day still work.
		if (month == 2 && day == 29 && !isLeapYear(year)) {month = 3; day = 1;}		
		
		checkValid(year, month, day);
		
		Integer hash = calculateHashCode(year, month, day);
		Date result = DATE_STORAGE.get(hash);
		if (result == null) {
			// Creates and caches a new object only after checkValid passes, so invalid dates are
			// never cached.
			result = new Date(year, month, day, hash);
			DATE_STORAGE.put(hash, result);
		}
		return result;		
	}
	
	private static void checkValid(int year, int month, int day){
		// Months outside 1 to 12 and days outside the month both throw IllegalArgumentException;
		// years are not checked.
		if (1 <= month && month <= 12) {
			if (day < 1) 
				throw getIllegalDateException(year, month, day);
			int maxDay;
			if (month == 2 && isLeapYear(year)){
				maxDay = 29;
			} else {
				maxDay = daysInMonth[month-1];
			}
			if (day > maxDay) 
				throw getIllegalDateException(year, month, day);
		} else {
			throw getIllegalDateException(year, month, day);
		}
	}
	
	private static IllegalArgumentException getIllegalDateException(int year, int month, int day){
		return new IllegalArgumentException("Invalid date: "+year+"-"+month+"-"+day);
	}

	
	public static Date getDate(Calendar date){
		return getDate(date.get(Calendar.YEAR), 1+date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
	}
	
	public static Date getDate(java.util.Date date){
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return getDate(calendar);
	}

	public static Date getDate(){
		return getDate(Calendar.getInstance());
	}
	
	public static Date fromISOString(String iso){
		// iso sollte Form "yyyy-mm-dd" haben.
		String[] parts = iso.split("-", 3);
		// Fewer than three parts means the text is not yyyy-mm-dd; null is returned instead of
		// throwing.
		if (parts.length < 3) return null;
		int year = Numbers.getIntFromString(parts[0], -1);
		int month = Numbers.getIntFromString(parts[1], -1);
		int day = Numbers.getIntFromString(parts[2], -1);
		// Any non-positive part returns null, but an impossible day such as 2023-04-31 still
		// throws in getDate.
		if (year > 0 && month > 0 && day > 0) return Date.getDate(year, month, day); else return null;
	}

}
