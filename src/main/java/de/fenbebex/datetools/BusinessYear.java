package de.fenbebex.datetools;

import de.fenbebex.tools.LRUCache;
import de.fenbebex.tools.Numbers;
import de.fenbebex.xmltools.XmlTools;

import java.util.Iterator;
import java.util.regex.Pattern;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * Instances are shared through a cache keyed by start date, so a start date maps to one object
 * while it stays cached.
 */
public final class BusinessYear implements Comparable<BusinessYear>, Iterable<Date> {
	
	private static final String YEAR_SEPARATOR = "/";
	
	class BusinessYearIterator implements Iterator<Date>{
		
		private Date currentDate;
		
		private Date getNextMonth() {

			// Keeps the start day each month; a start day of 29 or more can fail or move into the
			// next month, depending on Date.getDate.
			int year = currentDate.getYear();
			int month = currentDate.getMonth();
			int day = currentDate.getDay();
			
			if (++month > 12) {
				month -= 12;
				year++;
			}
			return Date.getDate(year, month, day);
		}
		
		
		@Override
		public boolean hasNext() {
			if (this.currentDate == null) return true;
			Date nextMonth = getNextMonth();
			// Iteration stops once the next monthly date would fall after the range end, giving 12
			// dates for a full year.
			return range.isInTimeFrame(nextMonth);
		}

		@Override
		public Date next() {
			if (this.currentDate == null){
				this.currentDate = range.getDateStart();
			}
			else{
				this.currentDate = getNextMonth();
			}
			return this.currentDate;
		}
			
		@Override
		public void remove() {
			// not supported
		}
	}
	
	private static final Pattern YEAR_SEPARATOR_PATTERN = Pattern.compile(YEAR_SEPARATOR);
	
	private static final int NUM_CACHED_OBJECTS = 100;
		
	private Range range;
	private boolean spansTwoCalendarYears;
	private String toStringText;
	
	private static final LRUCache<Integer, BusinessYear> BUSINESS_YEAR_STORAGE = new LRUCache<>(NUM_CACHED_OBJECTS);


	private BusinessYear(){		
	}
	
	/**
	 * Returns a BusinessYear object that begins at the given date.
	 * 
	 * BusinessYears start and end at the start and end months of an arbitrary business year.
	 * 
	 * Each full year starts at the same calendar date and ends at the calendar date before.
	 * 
	 * @param startDate The first calendar date of the business year.
	 * @return An object describing the business year.
	 */
	public static BusinessYear getBusinessYear(Date startDate) {
		// Date hash codes are unique per calendar day, so they work as a cache key.
		Integer hash = startDate.hashCode();
		BusinessYear result = BUSINESS_YEAR_STORAGE.get(hash);
		if (result == null) {
			result = new BusinessYear();
			// The end is the day before the same date one year later; a start of 2022-07-01 ends
			// on 2023-06-30.
			Date endDate = Date.getDate(startDate.getYear()+1, startDate.getMonth(), startDate.getDay()).previousDay();
			result.range = new Range(startDate, endDate);
			result.spansTwoCalendarYears = (startDate.getYear() != endDate.getYear());
			BUSINESS_YEAR_STORAGE.put(hash, result);
		}
		return result;
	}
	
	/**
	 * Returns a BusinessYear object parsed from a year number (e.g. 2010) or an ISO date string (yyyy-mm-dd).
	 * 
	 * A year number yields a business year starting at January 1st of that year.
	 *
	 * @param s The string input.
	 * @return An object describing the business year, or null if the string cannot be parsed.
	 */
	public static BusinessYear getBusinessYear(String s) {
		// A plain positive number is read as a year starting January 1st; other text is tried as
		// an ISO date.
		int yearInt = Numbers.getIntFromString(s, -1);
		if (yearInt > 0) return getBusinessYear(yearInt);
		Date date = Date.fromISOString(s);
		if (date != null) return getBusinessYear(date);
		return null;
	}

	/**
	 * Constructs a BusinessYear-Object with a given string (e.g. 2016 or 2016/17) and a template for the month of the BusinessYear-Object.
	 * 
	 * @param s The string input.
	 * @param templateYear A BusinessYear object known to be correct, that defines the month and day used for parsing the String s. For example, with a template starting at July 1st, the string 2022/23 would be parsed to a business year starting at 2022-07-01.
	 * @return An appropriate BusinessYear-Object or null.
	 */
	public static BusinessYear getBusinessYear(String s, BusinessYear templateYear) {
		String startYearAsString;
		// Only the part before "/" counts, so "2022/23" and "2022" give the same year.
		if (s.contains(YEAR_SEPARATOR)) {
			String[] parts = YEAR_SEPARATOR_PATTERN.split(s);
			startYearAsString  = parts[0];
		} else {
			startYearAsString = s;
		}
		int startYear = Numbers.getIntFromString(startYearAsString, -1);
		if (startYear > 0) {
				// Only the month and day of the template are used; its year is ignored.
				Date templateStartDate = templateYear.getDateStart();
				Date startDate = Date.getDate(startYear, templateStartDate.getMonth(), templateStartDate.getDay());
				return getBusinessYear(startDate);				
		}
		return null;
	}
	
	/**
	 * Convenience method for the creation of a BusinessYear object for January 1st 
	 * @param year The calendar year for which the BusinessYear object will be created.
	 * @return An object describing the business year.
	 */
	public static BusinessYear getBusinessYear(int year) {
		return getBusinessYear(Date.getDate(year, 1, 1));
	}	

	/**
	 * Convenience method for creating a BusinessYear object from a Range object.
	 * 
	 * @param range A Range object. The first date of the Range will be used as the starting date of the BusinessYear object.
	 * @return An object describing the business year.
	 */
	public static BusinessYear getBusinessYear(Range range) {
		return getBusinessYear(range.getDateStart());
	}	
	
	/**
	 * Returns a BusinessYear object that begins at the given date, as defined by the given year, month and day.
	 * 
	 * BusinessYears start and end at the start and end months of an arbitrary business year.
	 * 
	 * Each full year starts at the same calendar date and ends at the calendar date before.
	 * 
	 * @param startYear
	 * @param startMonth
	 * @param startDate
	 * @return An object describing the business year.
	 */
	public static BusinessYear getBusinessYear(int startYear, int startMonth, int startDate) {
		return getBusinessYear(Date.getDate(startYear, startMonth, startDate));
	}	
	
	/**
	 * Returns the first date of a business year.
	 * 
	 * @return A date object describing the first date of the business year.
	 */
	public Date getDateStart() {
		return range.getDateStart();
	}

	/**
	 * Returns the last date of a business year.
	 * 
	 * @return A date object describing the last date of the business year.
	 */
	public Date getDateEnd() {
		return range.getDateEnd();
	}
	
	/**
	 * Returns the first and last date as a range.
	 * 
	 * @return A range object describing the business year.
	 */
	public Range getRange(){
		return range;
	}
	
	/**
	 * Convenience method to check if a given date is in the business year's timeframe.
	 * 
	 * @param date The date to be checked.
	 * @return True if the date is in the timeframe; false otherwise.
	 */
	public boolean containsDate(Date date){
		return range.isInTimeFrame(date);
	}
	
	/**
	 * Returns a BusinessYear object for the business year following this one.
	 * 
	 * @return
	 */
	public BusinessYear followingYear(){
		Date dateStart = getDateStart();
		return BusinessYear.getBusinessYear(dateStart.getYear()+1, dateStart.getMonth(), dateStart.getDay());
	}

	/**
	 * Returns a BusinessYear object for the business year the given number of years after this one.
	 * 
	 * @return
	 */
	public BusinessYear followingYear(int offset){
		Date dateStart = getDateStart();
		return BusinessYear.getBusinessYear(dateStart.getYear()+offset, dateStart.getMonth(), dateStart.getDay());
	}
	
	/**
	 * Returns a BusinessYear object for the business year preceding this one
	 * 
	 * @return
	 */
	public BusinessYear previousYear(){
		Date dateStart = getDateStart();
		return BusinessYear.getBusinessYear(dateStart.getYear()-1, dateStart.getMonth(), dateStart.getDay());
	}

	/**
	 * Returns the business year that has the same calendar months as the business year calculated by the given date.
	 * 
	 * @param date
	 * @return
	 */
	public BusinessYear withDate(Date date){
		Date dateStart = getDateStart();
		// First tries the year of the date, then the year before; a July start and date 2023-03-15
		// gives 2022/2023.
		BusinessYear res = BusinessYear.getBusinessYear(date.getYear(), dateStart.getMonth(), dateStart.getDay());
		if (!res.containsDate(date)){
			res = BusinessYear.getBusinessYear(date.getYear()-1, dateStart.getMonth(), dateStart.getDay());
		}
		// This assertion holds because one of the two candidate years always covers the date.
		assert res.containsDate(date) : "Calculation error in BusinessYear.withDate()";
		return res;
	}
	
	/**
	 * Returns a String describing the starting and end dates of the business year.
	 * 
	 * @param dateFormat The format used for the dates.
	 * @return
	 */
	public String toString(Date.DateFormat dateFormat) {
		return range.toString(dateFormat);
	}

	@Override
	public String toString() {
		// The text is cached on first use; this is safe because the range never changes after
		// creation.
		if (toStringText == null){			
			int yearStart = getDateStart().getYear();		
			int yearEnd = getDateEnd().getYear();
			// A year starting on January 1st prints as "2022"; otherwise it prints as "2022/2023".
			if (yearStart == yearEnd) toStringText = Integer.toString(yearStart);
			else toStringText = yearStart+YEAR_SEPARATOR+yearEnd;
		}
		return toStringText;
	}
	
	public void writeToXML(XMLStreamWriter writer) throws XMLStreamException{
		range.writeToXml(writer);
	}
	
	public static BusinessYear readFromXML(XMLStreamReader reader) throws XMLStreamException{
		if (XmlTools.isStartElement(reader, "daterange")){
			Range range = Range.readFromXml(reader);
			if (range != null){
				return getBusinessYear(range);
			}
		}
		return null;
	}

	@Override
	public Iterator<Date> iterator() {
		return new BusinessYearIterator();
	}
	
	@Override
	public boolean equals(Object o){
		if (this == o) { 
			return true; 
		} 

		if (o == null) { 
			return false; 
		} 

		// Only the start date is compared, matching hashCode and compareTo.
		if (getClass()==o.getClass()){
			Date otherDateStart = ((BusinessYear) o).getDateStart();
			return getDateStart().equals(otherDateStart);
		}
		return false;
	}
	
	@Override
	public int hashCode(){
		return getDateStart().hashCode();
	}

	/**
	 * Compares two BusinessYear objects considering the starting points of the objects.
	 * <p>
	 * isBefore(BusinessYear) is true when compareTo(BusinessYear) <0
	 * <p>
	 * Based on the business year starting date
	 * 
	 * @param o
	 * @return a negative integer, zero, or a positive integer as this object
	 *         is less than, equal to, or greater than the specified object.
	 */
	@Override
	public int compareTo(BusinessYear o) {
		// A null year sorts before any real year.
		if (o == null){
			return 1;
		}
		return getDateStart().compareTo(o.getDateStart());
	}
	
	/**
	 * Returns true if this BusinessYear begins before (and ends before) the given BusinessYear "other".
	 * <p>
	 * Based on the business year starting date
	 * 
	 * @param other The BusinessYear
	 * @return
	 */
	public boolean isBefore(BusinessYear other){
		if (compareTo(other) < 0) return true;
		return false;
	}

	/**
	 * Returns true if this BusinessYear begins before (and ends before) the given BusinessYear "other" or both start at the same day.
	 * <p>
	 * Based on the business year starting date
	 * 
	 * @param other The BusinessYear.
	 * @return
	 */
	public boolean isBeforeOrEqual(BusinessYear other){
		if (compareTo(other) <= 0) return true;
		return false;
	}
	
	/**
	 * Returns true if this business year has months in two consecutive calendar years.
	 * 
	 * @return True if there are months from two different calendar years. False otherwise.
	 */
	public boolean spansTwoCalendarYears(){
		return spansTwoCalendarYears;
	}
	

	/**
	 * Returns the number of the month in this business year that contains the given date.
	 * 
	 * @param date
	 * @return The month number between 1 (for the first month) and 12 (for the last month) or -1 for a mismatching date
	 */
	public int getMonthNumber(Date date){
		// Dates outside the year return -1 before the loop; the count of monthly start dates not
		// after the date gives 1 to 12.
		if (date == null || date.compareTo(getDateStart())<0 || date.compareTo(getDateEnd())>0) return -1;		
		int result = 0;
		for (Date i : this){
			if (date.compareTo(i) < 0) break;
			result++;
		}
		return result;
	}	
	

	/**
	 * Numbers calendar months from 1 at the start month; a date after the end gives 14, a date
	 * before the start or null gives -1.
	 */
	public int getCalendarMonthNumber(Date date) {
		if (date == null || date.compareTo(getDateStart()) < 0)
			return -1;
		if (date.compareTo(getDateEnd())>0)
			return 12+2;
		int firstMonth = getDateStart().getMonth();
		int dateMonth = date.getMonth();
		// With a start day other than 1, the final calendar month only partly belongs to the year
		// and gets number 13.
		if (getDateStart().getDay() != 1) {
			if (date.getMonth() == getDateEnd().getMonth() && date.getYear() == getDateEnd().getYear())
				return 12+1;
		}
		int numMonth = dateMonth - firstMonth + 1; // first month has number 1
		if (numMonth < 1) {
			return numMonth + 12;
		} else {
			return numMonth;
		}
	}
	
	public int getNumCalendarMonths() {
		// A year not starting on day 1 touches 13 calendar months.
		return ((getDateStart().getDay() == 1) ? 12 : 13);
	}
	
	/**
	 * Moves the month and day of the given date into the calendar year of this business year
	 * where that month and day lie inside this business year.
	 * @param date
	 * @return
	 */
	public Date moveDate(Date date) {
		int yearStart = getDateStart().getYear();
		// Tries the start year first and falls back to the next year; for a July start, March
		// moves to the following calendar year.
		Date result = Date.getDate(yearStart, date.getMonth(), date.getDay());
		if (containsDate(result)) {
			return result;
		} else {
			return Date.getDate(yearStart+1, date.getMonth(), date.getDay());
		}
	}
}
