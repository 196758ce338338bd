/*
 * Checks that dates from Date.getDate format in three styles, order correctly across a year
 * boundary, and compare equal when built again from the same values.
 */
package de.fenbebex.datetools;

import org.junit.Assert;
import org.junit.Test;

/** JUnit test for the Date class
 *
 */

public class DateTest {

	/** The test cases
	 * 
	 */
	
	@Test
	public void test() {
		
		Date date1 = Date.getDate(2013, 12, 31);
		Assert.assertEquals(date1.formatDate(Date.DateFormat.ISO), "2013-12-31");
		Assert.assertEquals(date1.formatDate(Date.DateFormat.GERMAN), "31.12.2013");
		// The short style keeps only the last two digits of the year, so 2013 becomes 13.
		Assert.assertEquals(date1.formatDate(Date.DateFormat.GERMAN_SHORT), "31.12.13");

		Date date2 = Date.getDate(2014, 01, 01);
		Assert.assertEquals(date2.formatDate(Date.DateFormat.ISO), "2014-01-01");
		Assert.assertEquals(date2.formatDate(Date.DateFormat.GERMAN), "01.01.2014");
		Assert.assertEquals(date2.formatDate(Date.DateFormat.GERMAN_SHORT), "01.01.14");
		
		// The exact values -1 and 1 are required here, not just the sign of the result.
		Assert.assertEquals(date1.compareTo(date2), -1);
		Assert.assertEquals(date2.compareTo(date1), 1);
		Assert.assertEquals(date1.compareTo(date1), 0);
		Assert.assertEquals(date2.compareTo(date2), 0);
		
		Assert.assertEquals(Date.getDate(2013, 12, 31), date1);
		Assert.assertEquals(Date.getDate(2014, 01, 01), date2);
		
	}

}
