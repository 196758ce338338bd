package de.fenbebex.eur.depreciation;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.datetools.Date;
import de.fenbebex.eur.data.EurConstants;
import de.fenbebex.eur.data.ReadResult;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.ReceiptInfo;

import java.math.BigDecimal;
import java.util.List;
import java.util.logging.Logger;

/**
 * Tools for working with depreciations.
 * 
 */
public class DepreciationTools {
	
	/**
	 * The private constructor.
	 */
	private DepreciationTools() {
		// only static methods in this class
	}
	
	/**
	 * Calculates, in how many months in a year a receipt is active.
	 * 
	 * @param year The year.
	 * @param creationDate The date when the depreciation began or one year before
	 * @return The count of months.
	 */
	public static int monthsRemainingInYear(BusinessYear year, Date creationDate) {
		// A receipt in the first month counts all 12 months, one in month 12 counts 1.
		return 13 - year.getMonthNumber(creationDate);
	}

	/**
	 * Calculates, how many months of a year lie before the given date.
	 * 
	 * @param year The year.
	 * @param creationDate The date when the depreciation began or one year before
	 * @return The count of months.
	 */
	public static int monthsInYearBefore(BusinessYear year, Date creationDate) {
		// Complements monthsRemainingInYear: both always sum to 12.
		return year.getMonthNumber(creationDate) - 1;
	}
	
	
	/**
	 * @param date1 The date when the depreciation began
	 * @param date2 The date when the business year ended.
	 * @return The count of months.
	 */
	public static int monthsBetween(Date date1, Date date2) {
		// Equal dates or a reversed order give 0 months, never a negative count.
		if (!date1.isBefore(date2)) {
			return 0;
		};
		// Day of month is ignored: from March 2020 to February 2021 gives 12 - 3 + 2 = 11.
		return (date2.getYear()-date1.getYear()) * 12 - date1.getMonth() + date2.getMonth();
	}

	
	/**
	 * Calculate the amount that is added in this year because of dependent receipts
	 * 
	 * @param strategy The depreciation strategy
	 * @param year The business year
	 * @return The amount
	 */
	public static BigDecimal calculateAmountAdded(AbstractDepreciationStrategy strategy, BusinessYear year) {
		BigDecimal amountAdded = EurConstants.ZERO;
		for (AbstractDepreciationStrategy.DependentDepreciationRecord record : strategy.getDependentReceiptsAddedInYear(year)) {
			// Deleted dependent receipts contribute nothing; the amount is taken excluding tax.
			if (!record.getReceipt().isDeleted()) {
				amountAdded = amountAdded.add((BigDecimal) record.getReceipt().getReceiptInfo(ReceiptInfo.GET_INFO_RECEIPT_AMOUNT_EXCLUDING_TAX));
			}
		}
		return amountAdded;
	}
	
	
	/**
	 * Replaces all deprecated DefaultDepreciationStrategy instances
	 * by updated strategy instances like LinearDepreciationStrategy.
	 * Called after loading data.
	 * 
	 * @param newReceiptsList The list of new receipts.
	 * @param newBusinessYear the current business year
	 * @param result The ReadResult fron loading data, so stats can be calculated.
	 */
	public static void replaceLegacyDepreciationStrategies(List<AbstractReceipt> newReceiptsList, BusinessYear newBusinessYear, ReadResult result) {
		Logger log = Logger.getLogger(DepreciationTools.class.getName());
		for (AbstractReceipt receipt : newReceiptsList) {
			if (receipt.hasDepreciationStrategy()) {
				DepreciationStrategy strategy = receipt.getDepreciationStrategy();
				if (strategy instanceof DefaultDepreciationStrategy) {
					DefaultDepreciationStrategy defaultDepreciationStrategy = (DefaultDepreciationStrategy) strategy;
					BusinessYear year = defaultDepreciationStrategy.getStartYear();
					BigDecimal percentAmount = defaultDepreciationStrategy.getPercentAmount(year);
					boolean allSamePercent = true;
					// Compares the percentage of each of the getNumYears() years from the start
					// year against the first year's value.
					for (int i=0; i<defaultDepreciationStrategy.getNumYears(); i++) {
						BigDecimal percentForYear = defaultDepreciationStrategy.getPercentAmount(year);
						if (percentForYear.compareTo(percentAmount)!=0) {
							allSamePercent = false;
						}
						year = year.followingYear();
					}
					// Uniform percentages map to a linear plan; any deviation keeps the exact
					// yearly amounts through a defined-amounts plan.
					if (allSamePercent) {
						log.fine("Replace DefaultDepreciationStrategy on receipt " + receipt.getNumber() + " by LinearDepreciationStrategy");
						AbstractDepreciationStrategy replacementStrategy = new LinearDepreciationStrategy(defaultDepreciationStrategy.getStartYear(), defaultDepreciationStrategy.getNumYears(), receipt, newBusinessYear);
						// The linear constructor does not carry these values over, so they are
						// copied explicitly.
						replacementStrategy.setOriginalReceiptDate(defaultDepreciationStrategy.getOriginalReceiptDate(), newBusinessYear);
						replacementStrategy.setExpiresDate(defaultDepreciationStrategy.getExpiresDate());
						replacementStrategy.setExpiresReason(defaultDepreciationStrategy.getExpiresReason());
						if (defaultDepreciationStrategy.hasExtraDepreciation()) {
							replacementStrategy.setExtraDepreciation(defaultDepreciationStrategy.getExtraDepreciation());
						}
						receipt.setDepreciationStrategy(replacementStrategy);

						// Records the conversion kind in the read result so the load statistics
						// can report it.
						result.setItem(ReadResult.ReadResultItem.DEPRECIATION_OLD_LINEAR_CONVERTED_TO_NEW_LINEAR);
					} else {
						log.fine("Replace DefaultDepreciationStrategy on receipt " + receipt.getNumber() + " by DefinedAmountsDepreciationStrategy");
						// The factory already copies expiry data and frozen state; the setters
						// below copy it again.
						AbstractDepreciationStrategy replacementStrategy = DepreciationFactory.getDefinedAmountsStrategyFrom(defaultDepreciationStrategy, newBusinessYear);
						replacementStrategy.setExpiresDate(defaultDepreciationStrategy.getExpiresDate());
						replacementStrategy.setExpiresReason(defaultDepreciationStrategy.getExpiresReason());
						if (defaultDepreciationStrategy.hasExtraDepreciation()) {
							replacementStrategy.setExtraDepreciation(defaultDepreciationStrategy.getExtraDepreciation());
						}
						receipt.setDepreciationStrategy(replacementStrategy);

						result.setItem(ReadResult.ReadResultItem.DEPRECIATION_OLD_LINEAR_CONVERTED_TO_DEFINED_AMOUNTS);
					}
				}
			}
		}
	}
}
