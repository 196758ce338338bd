/*
 * Holds a calendar date as separate year, month and day ints and renders it as year-month-day text
 * with zero padding.
 */
package de.fenbebex.eur.helpers;

import java.util.Calendar;

public class Date
{
	private int day;
	private int month;
	private int year;

	public Date(int year, int month, int day)
	{
		// These range checks run only when the JVM has assertions enabled.
		assert 1 <= day && day <= 31;
		assert 1 <= month && month <= 12;
		assert 1900 <= year;

		setDay(day);
		setMonth(month);
		setYear(year);
	}


	public Date(Calendar date)
	{
		// Calendar counts months from zero, so adding one maps January to 1.
		this(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1,  date.get(Calendar.DAY_OF_MONTH));
	}


	public int getDay()
	{
		return day;
	}

	public void setDay(int day)
	{
		this.day = day;
	}

	public int getMonth()
	{
		return month;
	}

	public void setMonth(int month)
	{
		this.month = month;
	}

	public int getYear()
	{
		return year;
	}

	public void setYear(int year)
	{
		this.year = year;
	}
	
	
	public String toString()
	{
		// Values below 10 get a leading zero, so month 4 and day 7 print as -04-07.
		return Integer.toString(year) + "-" + (month < 10 ? "0" : "") + Integer.toString(month) + "-" + (day < 10 ? "0" : "") + Integer.toString(day);
	}
}
