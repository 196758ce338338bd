package de.fenbebex.eur.receipt;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.datetools.Date;
import de.fenbebex.datetools.Range;
import de.fenbebex.eur.data.date.TimeFrame;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.payment.Payment;
import de.fenbebex.eur.receipt.payment.PaymentProportional;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.SortedSet;
import java.util.stream.Collectors;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Class that provides methods to create filtered receipt groups for calculation
 * purposes.
 */
public class ReceiptGroups {

	/**
	 * Wrapper class that provides a receipt for calculation adjusted to the
	 * part of the year. Designed for depreciation pool receipts, though it will
	 * work for other receipts.
	 */
	private static class ReceiptWrapper extends AbstractReceipt {
		/**
		 * Payments scaled by effectiveDays over days, computed once at construction from the
		 * wrapped receipt.
		 */
		private final List<Payment> supplementedPayments;

		/**
		 * Creates a receipt wrapper.
		 *
		 * @param currentBusinessYear
		 *            The current business year.
		 * @param originalReceipt
		 *            The original or depreciation pool receipt.
		 * @param days
		 *            The number of days for the business year.
		 * @param effectiveDays
		 *            The number of days for the current selected time frame.
		 */
		public ReceiptWrapper(final BusinessYear currentBusinessYear, final AbstractReceipt originalReceipt,
				final int days, final int effectiveDays) {
			// Only the scaled payments are kept; the wrapped receipt itself is not stored, so
			// every other accessor throws.
			supplementedPayments = originalReceipt.getSupplementedPayments(currentBusinessYear).stream()
					.map(p -> new PaymentProportional(p, days, effectiveDays)).collect(Collectors.toList());
		}

		@Override
		public List<Payment> getSupplementedPayments(final BusinessYear currentBusinessYear) {
			return supplementedPayments;
		}

		@Override
		public boolean addsToTax() {
			throw new UnsupportedOperationException();
		}

		@Override
		public BigDecimal amountExcludingTaxAddedToBookingAccount(final int account) {
			throw new UnsupportedOperationException();
		}

		@Override
		public BigDecimal amountTaxAddedToAccount(final int account) {
			throw new UnsupportedOperationException();
		}

		@Override
		public BigDecimal amountAddedToTaxAccount(final int taxAccount) {
			throw new UnsupportedOperationException();
		}

		@Override
		public BigDecimal taxAddedToTaxAccount(final int taxAccount) {
			throw new UnsupportedOperationException();
		}

		@Override
		public BigDecimal amountTotalExcludingTax() {
			throw new UnsupportedOperationException();
		}

		@Override
		public BigDecimal amountTotalTaxIncoming() {
			throw new UnsupportedOperationException();
		}

		@Override
		public BigDecimal amountTotalTaxOutgoing() {
			throw new UnsupportedOperationException();
		}

		@Override
		public SortedSet<Integer> getIncomingTaxAccountNumbers() {
			throw new UnsupportedOperationException();
		}

		@Override
		public SortedSet<Integer> getOutgoingTaxAccountNumbers() {
			throw new UnsupportedOperationException();
		}

		@Override
		public String getReceiptDescription() {
			throw new UnsupportedOperationException();
		}

		@Override
		public void setReceiptDescription(final String text) {
			throw new UnsupportedOperationException();
		}

		@Override
		public Object getReceiptInfo(final ReceiptInfo item) {
			throw new UnsupportedOperationException();
		}

		@Override
		public Object getSliceInfo(final BusinessYear businessYear, final ReceiptSliceInfo item) {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean isIncomingReceipt() {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean isOutgoingReceipt() {
			throw new UnsupportedOperationException();
		}

		@Override
		public void writeToXML(final XMLStreamWriter writer) throws XMLStreamException {
			throw new UnsupportedOperationException();
		}

		@Override
		public Collection<Payment> getPayments() {
			throw new UnsupportedOperationException();
		}

		@Override
		public void setPayments(final Collection<Payment> payments) {
			throw new UnsupportedOperationException();
		}
	}


    /**
	 * The different modes of adding receipts for calculation. The toString
	 * method gives an explanation of the mode.
	 */
	public enum CalculationMode {
		/**
		 * The default mode that collects all receipts with entry dates falling
		 * into the appropriate time frame.
		 */
		EXACT {
			@Override
			public Collection<AbstractReceipt> getReceipts(final ReceiptGroupManager receiptGroupManager,
					final PoolManager poolManager, final BusinessYear businessYear, final TimeFrame timeFrame) {
				// Exact mode counts receipts by their own date and pools by their moved date.
				return ReceiptGroups.getReceiptsForTimeFrame(receiptGroupManager, poolManager, businessYear, timeFrame);
			}

			@Override
			public String toString() {
				return "";
			}
		},
		/**
		 * Proportional mode, that collects every receipt that is in use for the
		 * selected time frame.
		 */
		PROPORTIONAL {
			@Override
			public Collection<AbstractReceipt> getReceipts(final ReceiptGroupManager receiptGroupManager,
					final PoolManager poolManager, final BusinessYear businessYear, final TimeFrame timeFrame) {
				return ReceiptGroups.getReceiptsForProportionalCalculation(receiptGroupManager, poolManager,
						businessYear, timeFrame);
			}

			@Override
			public String toString() {
				return TextPool.getString("htmlTextCalculationModeProportional");
			}
		};

		/**
		 * Returns the collection of receipts, depending on the mode.
		 *
		 * @param receiptGroupManager
		 * @param poolManager
		 * @param businessYear
		 * @param timeFrame
		 * @return The receipts for the calculation.
		 */
		public abstract Collection<AbstractReceipt> getReceipts(ReceiptGroupManager receiptGroupManager,
				PoolManager poolManager, BusinessYear businessYear, TimeFrame timeFrame);
	}

	/**
	 * Returns the receipts dated in the time frame, plus the depreciation pool
	 * receipts whose moved date falls into the time frame.
	 */
	public static Collection<AbstractReceipt> getReceiptsForTimeFrame(final ReceiptGroupManager receiptGroupManager,
			final PoolManager poolManager, final BusinessYear businessYear, final TimeFrame timeFrame) {
		final Collection<AbstractReceipt> result = receiptGroupManager.getReceiptCollectionByTimeFrame(timeFrame);
		// Add receipts from depreciation pool.
		final Collection<BusinessYear> poolYears = poolManager.getContainedYears();
		for (final BusinessYear year : poolYears) {
			final AbstractReceipt r = poolManager.getDepreciationPoolForYear(year);
			// Pool dates belong to another business year, so they are moved into this one before
			// the time frame test.
			if (TimeFrame.isInTimeFrame(timeFrame, businessYear.moveDate(r.getDate()))) {
				result.add(r);
			}
		}
		return result;
	}

	/**
	 * Creates a collection of receipts: all receipts without depreciation
	 * strategy dated in the time frame, plus all receipts with a depreciation
	 * strategy and all depreciation pool receipts, wrapped so that their
	 * payments are proportional to the time frame.
	 *
	 * @param receiptGroupManager
	 * @param poolManager
	 */
	public static Collection<AbstractReceipt> getReceiptsForProportionalCalculation(
			final ReceiptGroupManager receiptGroupManager, final PoolManager poolManager, final BusinessYear businessYear,
			final TimeFrame timeFrame) {
		final Collection<AbstractReceipt> result = new ArrayList<>();
		// First, add all receipts without depreciation strategy.
		final Collection<AbstractReceipt> allReceipts = receiptGroupManager.getAllReceiptsGroup().getReceiptList();
		for (final AbstractReceipt r : allReceipts) {
			if (!r.hasDepreciationStrategy()) {
				// Receipts without a strategy count only if their own date lies in the time frame.
				if (timeFrame.isInTimeFrame(r.getDate())) {
					result.add(r);
				}
			}
		}
		// Then, add all receipts with depreciation strategy.
		for (final AbstractReceipt r : allReceipts) {
			if (r.hasDepreciationStrategy()) {
				int days;
				int effectiveDays;
				// For master and dependent receipts...
				final Date originalReceiptDate = r.getDepreciationStrategy().getOriginalReceiptDate();
				// Receipts with a strategy are always added, wrapped, even if effectiveDays comes
				// out as 0.
				if (businessYear.containsDate(originalReceiptDate)) {
					// Original receipt dated in this business year:
					days = new Range(originalReceiptDate, businessYear.getDateEnd()).getNumberOfDays();
					if (timeFrame.isInTimeFrame(originalReceiptDate)) {
						// Counts from the original date to the end of the time frame.
						final Range effectiveRange = new Range(originalReceiptDate,
								timeFrame.getRange().getDateEnd());
						// With the original date inside the frame, only days from that date count,
						// e.g. Oct 1 to a Dec 31 frame end gives 92 of 92.
						effectiveDays = effectiveRange.getNumberOfDays();
					} else if (originalReceiptDate.isBefore(timeFrame.getRange().getDateStart())) {
						// Dated before the time frame: the whole time frame counts.
						final Range effectiveRange = timeFrame.getRange();
						effectiveDays = effectiveRange.getNumberOfDays();
					} else {
						// An original date after the time frame means nothing of it falls in the
						// frame.
						effectiveDays = 0;
					}
				} else {
					// Original receipt from an earlier year:
					days = businessYear.getRange().getNumberOfDays();
					effectiveDays = timeFrame.getRange().getNumberOfDays();
				}
				// Make supplemented payments proportional.
				final AbstractReceipt wrappedReceipt = new ReceiptWrapper(businessYear, r, days, effectiveDays);
				result.add(wrappedReceipt);
			}
		}
		// Now insert all fragments from the previous depreciation pool
		final int poolDays = businessYear.getRange().getNumberOfDays();
		final Collection<BusinessYear> poolYears = poolManager.getContainedYears();
		final int effectiveDays = timeFrame.getRange().getNumberOfDays();
		for (final BusinessYear year : poolYears) {
			final AbstractReceipt r = poolManager.getDepreciationPoolForYear(year);
			final AbstractReceipt wrappedReceipt = new ReceiptWrapper(businessYear, r, poolDays, effectiveDays);
			result.add(wrappedReceipt);
		}
		return result;
	}

}
