/*
 * Orders receipts chronologically by comparing the year, then the month, then the day of their
 * dates. Receipts that fall on the same day are ordered by the inherited receipt-number
 * comparison.
 */
package de.fenbebex.eur.receipt.comparators;

import de.fenbebex.datetools.Date;
import de.fenbebex.eur.receipt.Receipt;

/**
 * {@code ReceiptDateComparator} to compare Receipts by their dates.
 * 
 */
public class ReceiptDateComparator extends ReceiptNumberComparator {

	@Override
	public int compare(final Receipt o1, final Receipt o2) {
		final Date d1 = o1.getDate();
		final Date d2 = o2.getDate();
		// Year decides first, so a receipt from December of one year sorts before one from January
		// of the next.
		final int year1 = d1.getYear();
		final int year2 = d2.getYear();
		if (year1 < year2) {
			return -1;
		} else if (year1 > year2) {
			return 1;
		}
		final int month1 = d1.getMonth();
		final int month2 = d2.getMonth();
		if (month1 < month2) {
			return -1;
		} else if (month1 > month2) {
			return 1;
		}
		final int day1 = d1.getDay();
		final int day2 = d2.getDay();
		if (day1 < day2) {
			return -1;
		} else if (day1 > day2) {
			return 1;
		}
		// if everything else is equal, compare the receipt numberings
		return super.compare(o1, o2);
	}

	private static final long serialVersionUID = -4669554289151534033L;

}
