package de.fenbebex.eur.depreciation;

import java.math.BigDecimal;

/**
 * Depreciation plans can deal in two different ways with the residue from
 * slices. The first one is deducting the residue from the original amount and
 * then calculating percentage slices for all years. The drawback here is that
 * the depreciation plans usually calculate the amounts to be depreciated and
 * then to set the percentage from this, resulting in percentages which become
 * easily objects of a rounding error. The second solution is to deduct the
 * residue always from the last slice, thus summing up all errors in the last
 * record. But this may result in negative values.
 */
public interface Residue
{

	/**
	 * Returns the base amount that the slice percentages are applied to.
	 */
	BigDecimal deductFromOriginalAmount(BigDecimal originalAmount); // NOSONAR

	/**
	 * Returns the last slice after any residue has been taken from it.
	 */
	BigDecimal deductFromLastSlice(BigDecimal lastSlice); // NOSONAR

	/**
	 * The residue value this instance holds.
	 */
	BigDecimal getResidue(); // NOSONAR
}
