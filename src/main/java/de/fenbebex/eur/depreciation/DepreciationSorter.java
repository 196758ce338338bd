package de.fenbebex.eur.depreciation;

import de.fenbebex.eur.receipt.Receipt;
import de.fenbebex.eur.receipt.comparators.ReceiptComparator;
import de.fenbebex.eur.receipt.comparators.ReceiptComparatorStrategy;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Comparator;

/**
 * Contains an entry for sorting of receipts for depreciation strategies.
 * Each entry maps a presentation number and title to an actual comparator.
 * 
 */
public enum DepreciationSorter {
	/**
	 * The sorting type for the list of depreciations.
	 */
	PURCHASE_DATE(0),
	
	/**
	 * The sorting type for the list of depreciations.
	 */
	RECEIPT_DATE(1),
	
	/**
	 * The sorting type for the list of depreciations.
	 */
	END_DATE(2);
	
	/**
	 * The number is the stable key used by fromNumber, independent of ordinal order.
	 */
	private int number;
	
	private String title;
	
	private DepreciationSorter(int number) {
		this.number = number;
	}
	
	public int getNumber() {
		return this.number;
	}
	
	/**
	 * Returns null for numbers that match no constant.
	 */
	public static DepreciationSorter fromNumber(int number) {
		for (DepreciationSorter value : values()) {
			if (value.getNumber() == number) {
				return value;
			}
		}
		return null;
	}
	
	@SuppressFBWarnings("ME_ENUM_FIELD_SETTER")
	public void setTitle(String title) {
		this.title = title;
	}
	
	/**
	 * Null until setTitle has been called.
	 */
	@Override
	public String toString() {
		return this.title;
	}
	
	public Comparator<Receipt> getComparator() {
		switch (this) {
			case PURCHASE_DATE:
				return new ReceiptComparator(ReceiptComparatorStrategy.COMPARE_PURCHASE_DATE_OF_DEPRECIATION_RECEIPT);
			case RECEIPT_DATE:
				return new ReceiptComparator(ReceiptComparatorStrategy.COMPARE_DATE);
			case END_DATE:
				return new ReceiptComparator(ReceiptComparatorStrategy.COMPARE_END_YEAR_OF_DEPRECIATION_RECEIPT);
		}
		// Only reached if a new constant is added without a case above.
		return null;
	}
}
