package de.fenbebex.eur.depreciation;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.eur.data.EurConstants;

import java.math.BigDecimal;
import java.util.Optional;

/**
 * Contains all relevant information for one business year.
 * 
 */
public class DepreciationInfoRecord {

	/**
	 * The year this record belongs to.
	 */
	private final BusinessYear year;
	/**
	 * The total amount of the investment, before deduction of discounts etc.
	 */
	private final BigDecimal totalInvestment;
	/**
	 * The original amount of the receipt, with depreciations during the end date deducted.
	 */
	private final BigDecimal originalAmount;
	/**
	 * The depreciable amount at the start of the year, including the original amount and the remaining
	 * amount from the years before, counting any charges and payments
	 */
	private final BigDecimal amountStartOfYear;
	/**
	 * The amount that has been added this year, depending on all receipts which are related to this depreciation.
	 * For example accessories of a notebook which have to be depreciated as well.
	 * These accessories then cause amounts that have to be added to the depreciation plan.
	 */
	private final BigDecimal amountAdded;
	/**
	 * The double or tenfold depreciation for this year, if requested and fulfilled.
	 */
	private final BigDecimal extraDepreciation;
	/**
	 * The amount of depreciation for this year (without counting the extra depreciation)
	 */
	private final BigDecimal depreciation;
	/**
	 * The amount that expired (deleted or sold) during the year. This amount should be deducted from the depreciation calculation
	 * for the current year and from the depreciable amount, but not from this list.
	 */
	private final BigDecimal expiredAmount;
	/**
	 * The depreciable amount remaining at the end of the year, a start for the year afterwards.
	 */
	private final BigDecimal amountEndOfYear;

	public static class DepreciationInfoRecordBuilder {
		
		private final BusinessYear year;

		/**
		 * Every amount defaults to zero, so a builder given only a year yields an all-zero record.
		 */
		private BigDecimal totalInvestment = EurConstants.ZERO;
		private BigDecimal originalAmount = EurConstants.ZERO;
		private BigDecimal amountStartOfYear = EurConstants.ZERO;
		private BigDecimal amountAdded = EurConstants.ZERO;
		private BigDecimal extraDepreciation = EurConstants.ZERO;
		private BigDecimal depreciation = EurConstants.ZERO;
		private BigDecimal expiredAmount = EurConstants.ZERO;
		/**
		 * Left empty unless set explicitly; build() then derives the end amount from the other
		 * fields.
		 */
		private Optional<BigDecimal> amountEndOfYear = Optional.empty();

		public DepreciationInfoRecordBuilder(BusinessYear year) {
			this.year = year; 
		}

		public DepreciationInfoRecordBuilder withTotalInvestment(BigDecimal totalInvestment) {
			this.totalInvestment = totalInvestment;
			return this;
		}
		public DepreciationInfoRecordBuilder withOriginalAmount(BigDecimal originalAmount) {
			this.originalAmount = originalAmount;
			return this;
		}
		public DepreciationInfoRecordBuilder withAmountStartOfYear(BigDecimal amountStartOfYear) {
			this.amountStartOfYear = amountStartOfYear;
			return this;
		}
		public DepreciationInfoRecordBuilder withAmountAdded(BigDecimal amountAdded) {
			this.amountAdded = amountAdded;
			return this;
		}
		public DepreciationInfoRecordBuilder withExtraDepreciation(BigDecimal extraDepreciation) {
			this.extraDepreciation = extraDepreciation;
			return this;
		}
		public DepreciationInfoRecordBuilder withDepreciation(BigDecimal depreciation) {
			this.depreciation = depreciation;
			return this;
		}
		public DepreciationInfoRecordBuilder withExpiredAmount(BigDecimal expiredAmount) {
			this.expiredAmount = expiredAmount;
			return this;
		}
		/**
		 * Passing null here fails, since Optional.of rejects null.
		 */
		public DepreciationInfoRecordBuilder withAmountEndOfYear(BigDecimal amountEndOfYear) {
			this.amountEndOfYear = Optional.of(amountEndOfYear);
			return this;
		}
	
		/**
		 * Derived end amount is start + added - extra - depreciation - expired, e.g. 1000 + 200 -
		 * 0 - 300 - 100 = 800. An explicit withAmountEndOfYear value overrides this and is not
		 * checked against it.
		 */
		public DepreciationInfoRecord build() {
			return new DepreciationInfoRecord(year, totalInvestment, originalAmount, amountStartOfYear,
					amountAdded, extraDepreciation, depreciation, expiredAmount,
					amountEndOfYear.orElse(amountStartOfYear.add(amountAdded).subtract(extraDepreciation)
							.subtract(depreciation).subtract(expiredAmount)));
		}
	}

	
	/**
	 * Private, so records are only created through DepreciationInfoRecordBuilder.
	 */
	private DepreciationInfoRecord(BusinessYear year, BigDecimal totalInvestment, BigDecimal originalAmount,
			BigDecimal amountStartOfYear, BigDecimal amountAdded, BigDecimal extraDepreciation, BigDecimal depreciation,
			BigDecimal expiredAmount, BigDecimal amountEndOfYear) {
		this.year = year;
		this.totalInvestment = totalInvestment;
		this.originalAmount = originalAmount;
		this.amountStartOfYear = amountStartOfYear;
		this.amountAdded = amountAdded;
		this.depreciation = depreciation;
		this.extraDepreciation = extraDepreciation;
		this.expiredAmount = expiredAmount;
		this.amountEndOfYear = amountEndOfYear;
	}

	public BusinessYear getYear() {
		return year;
	}
	/**
	 * Total investment for the current receipt, including tax etc.
	 * Should be readonly
	 * 
	 * @return The total investment
	 */
	public BigDecimal getTotalInvestment() {
		return this.totalInvestment;
	}

	/**
	 * Original investment for the current receipt, excluding tax etc.
	 * Should be readonly
	 * 
	 * @return The original investment
	 */
	public BigDecimal getOriginalAmount() {
		return this.originalAmount;
	}

	/**
	 * The depreciable amount at the start of the year.
	 * 
	 * @return The depreciable amount at the start of the year.
	 */
	public BigDecimal getAmountStartOfYear() {
		return amountStartOfYear;
	}

	/**
	 * The amount that has been added this year
	 * 
	 * @return The amount that has been added this year
	 */
	public BigDecimal getAmountAdded() {
		return amountAdded;
	}

	/**
	 * The depreciation for this year (without extra depreciation)
	 * 
	 * @return The depreciation for this year
	 */
	public BigDecimal getDepreciation() {
		return depreciation;
	}

	/**
	 * The extra depreciation for this year (for readonly purposes)
	 * 
	 * @return The extra depreciation for this year
	 */
	public BigDecimal getExtraDepreciation() {
		return this.extraDepreciation;
	}

	/**
	 * The amount that expired (was deleted or sold) during the year
	 * Must only be calculated on the receipt of the DepreciationStrategy
	 * 
	 * @return The amount that expired during the year
	 */
	public BigDecimal getExpiredAmount() {
		return expiredAmount;
	}

	/**
	 * The depreciable amount remaining at the end of the year, a start for the year afterwards.
	 * 
	 * @return The depreciable amount remaining at the end of the year
	 */
	public BigDecimal getAmountEndOfYear() {
		return amountEndOfYear;
	}

	/**
	 * The total depreciation for this year
	 * 
	 * @return The total depreciation including extra depreciation and expired amount for this year
	 */
	public BigDecimal getTotalDepreciation() {
		// Sum of all three deductions, e.g. 300 + 0 + 100 = 400; amountAdded is not included.
		return depreciation.add(extraDepreciation).add(expiredAmount);
	}


	@Override
	public String toString() {
		return year.toString()
				+ ": Total Invest: " + totalInvestment + "€ Receipt: " + originalAmount + "€ "
				+ "Start:" + amountStartOfYear + "€ + " + amountAdded+ "€ - (" + extraDepreciation + "€,  " + depreciation + "€, "
				+ expiredAmount + "€) -> End:" + amountEndOfYear + "€";
	}

}
