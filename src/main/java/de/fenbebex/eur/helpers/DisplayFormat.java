/*
 * Turns BigDecimal amounts into text via double, using the DataCenter singleton's money pattern or
 * a fixed two-decimal pattern.
 */
package de.fenbebex.eur.helpers;

import de.fenbebex.eur.data.DataCenter;

import java.math.BigDecimal;

public class DisplayFormat
{  
	/**
	 * Rounds to two decimals, so 3.14159 gives 3.14.
	 */
	private static String twoDigitsFormat = "%.2f";
	
	public static String toMoneyFormat(BigDecimal amount)
	{
		return String.format(DataCenter.getInstance().getMoneyFormat(), amount.doubleValue());
	}

	
	public static String toTwoDigitsFormat(BigDecimal amount)
	{
		return String.format(twoDigitsFormat, amount.doubleValue());
	}
}
