/*
 * Puts the whole residue on the last slice and leaves the original amount as it is. The residue is
 * subtracted only if the slice stays non-negative.
 */
package de.fenbebex.eur.depreciation;

import de.fenbebex.eur.data.EurConstants;

import java.math.BigDecimal;

public class ResidueFromLastSlice implements Residue
{
	private final BigDecimal residueValue;

	public ResidueFromLastSlice(BigDecimal residueValue)
	{
		this.residueValue = residueValue;
	}

	@Override
	public BigDecimal deductFromOriginalAmount(BigDecimal originalAmount) // NOSONAR
	{
		// This variant never changes the original amount.
		return originalAmount;
	}

	@Override
	public BigDecimal deductFromLastSlice(BigDecimal lastSlice)
	{
		BigDecimal newLastSlice = lastSlice.subtract(residueValue);
		// Slice 10 with residue 3 gives 7. With residue 12 the result would be negative, so 10 is
		// returned unchanged.
		if (newLastSlice.compareTo(EurConstants.ZERO) >= 0)
		{
			return newLastSlice;
		}
		else
		{
			return lastSlice;
		}
	}

	@Override
	public BigDecimal getResidue()
	{
		return residueValue;
	}

}
