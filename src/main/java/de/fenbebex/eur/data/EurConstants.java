/*
 * Holds BigDecimal scales for intermediate and final results, and ZERO, ONE and ONEHUNDRED at
 * result scale, so ONE is 1.00.
 */
package de.fenbebex.eur.data;

import java.math.BigDecimal;

public final class EurConstants {

	public static final int INTERMEDIATE_RESULT_SCALE = 12;
	public static final int RESULT_SCALE = 2;
	
	public static final BigDecimal ZERO = new BigDecimal(0).setScale(RESULT_SCALE);
	public static final BigDecimal ONE = new BigDecimal(1).setScale(RESULT_SCALE);
	public static final BigDecimal ONEHUNDRED = new BigDecimal(100).setScale(RESULT_SCALE);

}
