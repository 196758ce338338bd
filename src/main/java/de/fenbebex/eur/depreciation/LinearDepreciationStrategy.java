/*
 * Computes linear depreciation for a master receipt, one record per business year, and keeps the
 * records in a cache keyed by year. The plan can also include receipts added later, an optional
 * extra depreciation and an early expiry. Setters and the observer callback clear the cache.
 * getInfoRecordFromImplementation rebuilds it on demand through calculateInfoRecords. That method
 * walks the years from the start year to a target year. For each year it takes the master slice
 * from getSliceForYear and the dependent-receipt slices from getAddedReceiptsDepreciationMap, then
 * clamps the results so the remaining book value never goes below zero. The plan is also written
 * to and read back from a "depreciationplan" XML element.
 */
package de.fenbebex.eur.depreciation;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.datetools.Date;
import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.calculation.PartitionCalculator;
import de.fenbebex.eur.data.EurConstants;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.ReceiptInfo;
import de.fenbebex.tools.Numbers;
import de.fenbebex.tools.observer.Observable;
import de.fenbebex.xmltools.XmlObjectBuilder;
import de.fenbebex.xmltools.XmlTools;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public final class LinearDepreciationStrategy extends AbstractDepreciationStrategy {

	/**
	 * Multiplier for a full twelve-month slice in getSliceForYear.
	 */
	private static final BigDecimal TWELVE = new BigDecimal(12);

	private static final Logger log = Logger.getLogger(LinearDepreciationStrategy.class.getName());
	
	public static final String XML_DEPRECIATION_ATT_TYPE_ATT = "linear";
	private final static int MONTHS_IN_A_YEAR = 12;
	
	/**
	 * Month number of the original receipt date within its business year. It is read here only
	 * through getStartMonth.
	 */
	private int startMonth;
	
	/**
	 * Cache of per-year results. calculateInfoRecords fills it and invalidateInfoRecords empties
	 * it, so every input change must pass through invalidateInfoRecords.
	 */
	private final Map<BusinessYear, DepreciationInfoRecord> infoRecords = new HashMap<>();
	
	/**
	 * Applied to the original amount in the start year (deductFromOriginalAmount) and to every
	 * remaining-amount comparison (deductFromLastSlice), so the clamps below and the final-year
	 * slice use the same adjusted base.
	 */
	private final Residue residue = new ResidueFromLastSlice(EurConstants.ONE);
	
	/**
	 * Used only by readFromXML and getCopy, which assign numYears, startYear and
	 * originalReceiptDate directly afterwards.
	 */
	private LinearDepreciationStrategy() {
		super(null, 0, null);
	}

	/**
	 * startMonth first takes the receipt's calendar month. If originalReceiptDate is given, it is
	 * replaced by the month number inside the business year containing that date, so
	 * currentBusinessYear must be non-null in that case. setMasterReceipt runs before
	 * originalReceiptDate is assigned.
	 */
	public LinearDepreciationStrategy(BusinessYear startYear, int numYears, AbstractReceipt receipt, Date originalReceiptDate, BusinessYear currentBusinessYear) {
		super(startYear, numYears, null);
		if (receipt != null) {
			this.startMonth = receipt.getDate().getMonth();
			setMasterReceipt(receipt);
		}
		if (originalReceiptDate != null) {
			setStartMonth(currentBusinessYear.withDate(originalReceiptDate).getMonthNumber(originalReceiptDate));
		}
		this.originalReceiptDate = originalReceiptDate;
	}

	/**
	 * receipt must be non-null here, because its date is read before delegating.
	 */
	public LinearDepreciationStrategy(BusinessYear startYear, int numYears, AbstractReceipt receipt, BusinessYear currentBusinessYear) {
		this(startYear, numYears, receipt, receipt.getDate(), currentBusinessYear);
	}

	@Override
	public void setOriginalReceiptDate(Date date, BusinessYear currentBusinessYear) {
		super.setOriginalReceiptDate(date, currentBusinessYear);
		// The start month is derived from the business year that contains the new date, not from
		// the calendar month. Cached records are dropped because every slice depends on this date.
		setStartMonth(currentBusinessYear.withDate(date).getMonthNumber(date));
		invalidateInfoRecords();
		setChanged();
		notifyObservers();
	}
	
	@Override
	public void setOriginalReceiptDate(int year, int month, int day, BusinessYear currentBusinessYear) {
		setOriginalReceiptDate(Date.getDate(year, month, day), currentBusinessYear);
	}
	
	public int getStartMonth() {
		return startMonth;
	}

	public void setStartMonth(int startMonth) {
		this.startMonth = startMonth;
		setChanged();
		notifyObservers();
	}
	
	/**
	 * A new period length changes every slice and the target year, so the cache is cleared and the
	 * receipts are flagged as changed.
	 */
	public void setNumYears(int numYears) {
		this.numYears = numYears;
		invalidateInfoRecords();
		setReceiptsChanged();
	}
	
	@Override
	public void setMasterReceipt(AbstractReceipt receipt) {
		super.setMasterReceipt(receipt);
		invalidateInfoRecords();
	}
	
	@Override
	public void writeToXml(XMLStreamWriter writer) throws XMLStreamException {
		writer.writeStartElement("depreciationplan");
		writer.writeAttribute("type", XML_DEPRECIATION_ATT_TYPE_ATT);
		writer.writeAttribute("numyears", Integer.toString(numYears));
		if (isFrozen())
			writer.writeAttribute("frozen", Numbers.BOOLEAN_TRUE_AS_STRING);
		writeExpiryDataToXML(writer);
		writer.writeStartElement("startyear");
		startYear.writeToXML(writer);
		writer.writeEndElement();
		originalReceiptDate.writeToXml(writer);
		writeDependentReceiptsToXML(writer);
		if (hasExtraDepreciation())
			getExtraDepreciation().writeToXml(writer);
		writer.writeEndElement();
	}
	
	/**
	 * Returns null unless the reader is positioned on a "depreciationplan" start element whose
	 * type is "linear". Expiry data comes from that element's attributes and is read before the
	 * builder consumes the child elements.
	 */
	public static DepreciationStrategy readFromXML(final XMLStreamReader reader, final AccountList<BookingAccount> bookingAccounts) throws XMLStreamException {
		if (!XmlTools.isStartElement(reader, "depreciationplan"))
			return null;
		if (!XmlTools.getAttributeValue(reader, "type").equals(XML_DEPRECIATION_ATT_TYPE_ATT))
			return null;
		final String frozenAtt = XmlTools.getAttributeValue(reader, "frozen");
		final String numYearsAtt = XmlTools.getAttributeValue(reader, "numyears");
		final LinearDepreciationStrategy ds = new LinearDepreciationStrategy();
		// A missing or unparsable "numyears" becomes 0, which later makes this method return null.
		ds.numYears = Numbers.getIntFromString(numYearsAtt, 0);
		if (Numbers.getBooleanFromString(frozenAtt, false)) 
			ds.setFrozen();
		
		final String expiryYearAsString = readExpiryYearFromXML(reader);
		final Date expiryDate = readExpiryDateFromXML(reader);
		final String expiryReason = readExpiryReasonFromXML(reader);
		final String expiryAccount = readExpiryAccountFromXML(reader);

		final XmlObjectBuilder<LinearDepreciationStrategy> builder = new XmlObjectBuilder<LinearDepreciationStrategy>();
		builder.putProcessor("date", (xmlreader, strategy) -> strategy.originalReceiptDate = Date.readFromXml(reader));
		builder.putProcessor("startyear", (xmlreader, strategy) -> {
			// Advances past the "startyear" start element so BusinessYear.readFromXML sees the
			// nested content. startYear is kept when parsing yields null.
			reader.next();
			BusinessYear year = BusinessYear.readFromXML(reader);
			if (year != null) strategy.startYear = year;
		});
		builder.putProcessor("extradepreciation", (xmlreader, strategy) -> {
			final ExtraDepreciation ed = ExtraDepreciation.readFromXML(reader, bookingAccounts);
			if (ed != null) strategy.setExtraDepreciation(ed);
		});
		builder.putProcessor("dependentreceipts", (xmlreader, strategy) -> strategy.readDependentReceiptsFromXML(reader));
		
		builder.processReader(reader, ds, "depreciationplan");
		builder.dispose();

		// The expiry year is resolved relative to the start year read from the children, so this
		// must run after processReader.
		if (expiryYearAsString != null) {
			final BusinessYear expiryYear = BusinessYear.getBusinessYear(expiryYearAsString, ds.getStartYear());
			if (expiryYear != null) {
				ds.setExpiresDate(expiryYear.getDateStart());
				ds.setExpiresReason(expiryReason);
			}
		}
		// Applied after the year-based expiry, so an explicit expiry date wins when both are
		// present.
		if (expiryDate != null) {
			ds.setExpiresDate(expiryDate);
			ds.setExpiresReason(expiryReason);
		}
		if (expiryAccount != null) {
			// An unparsable account number becomes -1, and the account is set only if the list
			// contains that number.
			final int accountNumber = Numbers.getIntFromString(expiryAccount, -1);
			if (bookingAccounts.hasAccountNumber(accountNumber)) {
				ds.setExpiresAccount(bookingAccounts.getByAccountNumber(accountNumber));
			}
		}
		// Both the period length and the original receipt date are required. Otherwise the missing
		// parts are logged at fine level and null is returned.
		if ((0 != ds.getNumYears()) && (ds.getOriginalReceiptDate() != null)) {
			return ds;
		} 
		
		String message = "Error reading depreciation from XML: missing";
		if (0 == ds.getNumYears()) message += " numYears";
		if (ds.getOriginalReceiptDate() == null) message += " originalReceiptDate";
		log.fine(message);
		return null;
	}
	
	@Override
	public void update(Observable o, Object arg) {
		if (!isFrozen()) {
			BusinessYear originalReceiptYear = getStartYear().withDate(getOriginalReceiptDate());
			if (originalReceiptYear.containsDate(getMasterReceipt().getDate())) {
				originalReceiptDate = getMasterReceipt().getDate();
				setStartMonth(originalReceiptYear.getMonthNumber(getOriginalReceiptDate()));
			}
		}
		invalidateInfoRecords();
		calculateInfoRecords();
	}

	@Override
	public String toString() {
		return String.format("Linear depreciation for %d years starting at %s", numYears, originalReceiptDate.toString());
	}

	public static boolean hasXmlTypeAttribute(String attribute) {
		return XML_DEPRECIATION_ATT_TYPE_ATT.equals(attribute);
	}
	
	@Override
	public boolean canHaveExtraDepreciation() {
		return true;
	}
	
	@Override 
	public void setExtraDepreciation(ExtraDepreciation extraDepreciation) {
		super.setExtraDepreciation(extraDepreciation);
		invalidateInfoRecords();
	}
	
	@Override 
	public AbstractDepreciationStrategy getCopy() {
		// The copy keeps the same master receipt and gets its own extra depreciation through
		// getCopy. Frozen is set first, as in readFromXML.
		AbstractDepreciationStrategy res = new LinearDepreciationStrategy();
		if (isFrozen()) res.setFrozen();
		res.setMasterReceipt(getMasterReceipt());
		res.originalReceiptDate = getOriginalReceiptDate();
		res.numYears = getNumYears();
		res.startYear = getStartYear();
		res.setExpiresDate(getExpiresDate());
		res.setExpiresReason(getExpiresReason());
		res.setExpiresAccount(getExpiresAccount());
		res.copyDependentReceipts(getDependentReceiptsMap());
		if (hasExtraDepreciation()) {
			res.setExtraDepreciation(getExtraDepreciation().getCopy());
		}
		return res;
	}
	
	private void invalidateInfoRecords() {
		if (infoRecords != null) infoRecords.clear();
	}

	private void calculateInfoRecords() {
		// The master receipt's net amount, excluding tax, is the base for all master slices.
		final BigDecimal originalAmount = (BigDecimal) getMasterReceipt().getReceiptInfo(ReceiptInfo.GET_INFO_RECEIPT_AMOUNT_EXCLUDING_TAX);

		// Passes the current net amount to the extra depreciation before the per-year amounts are
		// asked for.
		if (hasExtraDepreciation()) getExtraDepreciation().setOriginalAmount(originalAmount);
		
		// The last year normally is startYear + numYears - 1. If the receipt falls after month 1,
		// one more year holds the leftover months. Example: numYears 3 and a receipt in month 4 of
		// Y give target Y+3.
		BusinessYear targetYear = getStartYear().followingYear(numYears - 1);
		if (getStartYear().getMonthNumber(originalReceiptDate) > 1)
			targetYear = targetYear.followingYear();
		BusinessYear year = getStartYear();
		BigDecimal totalInvest = EurConstants.ZERO;
		BigDecimal amountStartOfYear = EurConstants.ZERO;
		BigDecimal totalExtraDepreciation = EurConstants.ZERO;
		// Grows year by year, so receipts added in earlier years keep contributing to later years.
		List<DependentDepreciationRecord> addedReceipts = new ArrayList<DependentDepreciationRecord>();
		final Map<AbstractReceipt, Map<BusinessYear, SimpleDepreciationRecord>> addedReceiptsDepreciationMap = getAddedReceiptsDepreciationMap();
		while (year.isBeforeOrEqual(targetYear)) {
			BigDecimal extraDepreciation;
			if (hasExtraDepreciation()) extraDepreciation = getExtraDepreciation().getAmountForYear(year);
			else extraDepreciation = EurConstants.ZERO;
			totalExtraDepreciation = totalExtraDepreciation.add(extraDepreciation);
			BigDecimal depreciation;
			
			final boolean hasRecalculatableExtraDepreciation = hasExtraDepreciation() && getExtraDepreciation().doRecalculate();
			// Once a recalculating extra depreciation has ended, the book value left at its last
			// year is spread over the rest of the period. That record is already cached because
			// its year precedes the current one in this loop.
			if (hasRecalculatableExtraDepreciation && !yearIsWithinExtraDepreciationPeriod(year) && yearIsWithinDepreciationPeriod(year)) {
				BusinessYear lastYearOfExtraDepreciation = startYear.followingYear(getExtraDepreciation().getNumYears() - 1);
				BigDecimal amountAtEndOfExtraDepreciation = infoRecords.get(lastYearOfExtraDepreciation).getAmountEndOfYear();
				Date firstDayAfterExtraDepreciation = startYear.followingYear(getExtraDepreciation().getNumYears()).getDateStart();
				depreciation = getSliceForYear(amountAtEndOfExtraDepreciation, originalReceiptDate, firstDayAfterExtraDepreciation, numYears, MONTHS_IN_A_YEAR, year);
			} else {
				// Default case: a slice of the original amount, with the first year weighted by
				// the months remaining after the original date.
				depreciation = getSliceForYear(originalAmount, originalReceiptDate, originalReceiptDate, numYears, DepreciationTools.monthsRemainingInYear(startYear, originalReceiptDate), year);
			}
			BigDecimal amountExpired = EurConstants.ZERO;
			BigDecimal amountAdded = DepreciationTools.calculateAmountAdded(this, year);
			// The master amount enters the books only in the start year, adjusted by the residue.
			if (year.equals(startYear))
				amountAdded = amountAdded.add(residue.deductFromOriginalAmount(originalAmount));
			addedReceipts.addAll(getDependentReceiptsAddedInYear(year));
			for (DependentDepreciationRecord record : addedReceipts) {
				if (!record.getReceipt().isDeleted()){
					Map<BusinessYear, SimpleDepreciationRecord> receiptMap = addedReceiptsDepreciationMap.get(record.getReceipt());
					SimpleDepreciationRecord depRecord = receiptMap.get(year);
					// In a dependent receipt's expiry year, its shortened depreciation is used and
					// its unused amount counts as expired.
					if (record.getDateExpires() != null && year.containsDate(record.getDateExpires())) {
						depreciation = depreciation.add(depRecord.depreciationOnExpiry);
						amountExpired = amountExpired.add(depRecord.expiringAmount);
					} else {
						depreciation = depreciation.add(depRecord.depreciation);
					}
				}
			}
			// The final year takes whatever remains, less amounts expiring, so rounding across
			// earlier years cannot leave a balance.
			if (year.equals(targetYear)) {
				//	ensure amountEndOfYear == 0
				depreciation = residue.deductFromLastSlice(amountStartOfYear.subtract(amountExpired));
			}
			
			// prevent extra depreciation from exceeding the remaining amount
			if (Numbers.isNegative(residue.deductFromLastSlice(amountStartOfYear).add(amountAdded).subtract(extraDepreciation))) {
				// Caps extra depreciation at the available amount, residue applied.
				extraDepreciation = residue.deductFromLastSlice(amountStartOfYear.add(amountAdded));
			}
			
			// prevent depreciation from exceeding the remaining amount
			if (Numbers.isNegative(residue.deductFromLastSlice(amountStartOfYear).add(amountAdded).subtract(depreciation).subtract(extraDepreciation).subtract(amountExpired))) {
				// Caps ordinary depreciation at what is left after extra depreciation and expired
				// amounts.
				depreciation = residue.deductFromLastSlice(amountStartOfYear.add(amountAdded).subtract(extraDepreciation)).subtract(amountExpired);
			}

			// prevent negative depreciation
			if (Numbers.isNegative(depreciation))
				depreciation = EurConstants.ZERO;
			
			
			// If the master asset expires this year, depreciation is prorated by months used.
			// Example: expiry in month 7 of a later year gives weights 6 of 12, so half is kept.
			// The rest of the book value is then booked as expired, which brings amountEndOfYear
			// to zero.
			if (expiresIn(year)) {
				final int numMonthsDepreciated;
				final int numMonthsInYear;
				// In the receipt's own year, the months are counted from the receipt month, not
				// from month 1.
				if (year.containsDate(getOriginalReceiptDate())) {
					numMonthsDepreciated = year.getMonthNumber(getExpiresDate()) - year.getMonthNumber(originalReceiptDate);
					numMonthsInYear = MONTHS_IN_A_YEAR + 1 - year.getMonthNumber(originalReceiptDate);
				} else {
					numMonthsDepreciated = year.getMonthNumber(getExpiresDate()) - 1;
					numMonthsInYear = MONTHS_IN_A_YEAR;
				}
				PartitionCalculator.Partitions parts = new PartitionCalculator()
					.withAmount(depreciation)
					.withWeightsSum(numMonthsInYear)
					.withWeights(numMonthsDepreciated)
					.calculate(2);
				depreciation = parts.getPart(0);
				amountExpired = amountStartOfYear.add(amountAdded).subtract(depreciation).subtract(extraDepreciation);
			}
			
			final BigDecimal amountEndOfYear = amountStartOfYear.add(amountAdded).subtract(depreciation).subtract(extraDepreciation).subtract(amountExpired);
			
			// Running total of amounts added up to and including this year.
			totalInvest = totalInvest.add(amountAdded);
			
			DepreciationInfoRecord infoRecord = new DepreciationInfoRecord.DepreciationInfoRecordBuilder(year)
				.withOriginalAmount(originalAmount)
				.withTotalInvestment(totalInvest)
				.withAmountStartOfYear(amountStartOfYear)
				.withAmountAdded(amountAdded)
				.withExtraDepreciation(extraDepreciation)
				.withDepreciation(depreciation)
				.withExpiredAmount(amountExpired)
				.withAmountEndOfYear(amountEndOfYear)
				.build();
			
			infoRecords.put(year, infoRecord);
			year = year.followingYear();
			// Each year's closing value becomes the next year's opening value.
			amountStartOfYear = amountEndOfYear;
		}
	}

	/**
	 * Splits amount over the months from amountStartDate to the end of the master period. The
	 * first year is weighted by monthsInStartYear, the full years by 12 and the last year by the
	 * months before the master start month. Example: numYears 3, monthsInStartYear 9 and
	 * monthsInEndYear 3 give 2*12+9+3 = 36 months, so 3600 yields 900, 1200, 1200 and 300.
	 */
	private BigDecimal getSliceForYear(BigDecimal amount, Date masterStartDate, Date amountStartDate, int numYears, int monthsInStartYear, BusinessYear targetYear) {
		final BusinessYear masterStartYear = targetYear.withDate(masterStartDate);
		final BusinessYear yearForAmountStartDate = masterStartYear.withDate(amountStartDate);
		final int monthsInEndYear = DepreciationTools.monthsInYearBefore(masterStartYear, masterStartDate);
	
		int numFullYears = numYears;
		BusinessYear firstFullYearAfterAmount = masterStartYear;
		// Each business year starting on or before amountStartDate is one full year fewer left in
		// the period.
		while (firstFullYearAfterAmount.getDateStart().isBeforeOrEqual(amountStartDate)) {
			firstFullYearAfterAmount = firstFullYearAfterAmount.followingYear();
			numFullYears--;
		}
		int numMonths = (numFullYears * 12) + monthsInStartYear + monthsInEndYear;
	
		// Returns zero for years before the amount's start year and for years from that year +
		// numYears + 1 onwards.
		if (targetYear.getDateEnd().isBefore(yearForAmountStartDate.getDateStart()) || !targetYear.getDateEnd().isBefore(yearForAmountStartDate.followingYear(numYears + 1).getDateStart()))
			return EurConstants.ZERO;
		
		if (targetYear.containsDate(amountStartDate)) {
			// Divides at 12 decimal places, then rounds to cents, both HALF_UP.
			return amount.multiply(BigDecimal.valueOf(monthsInStartYear)).divide(BigDecimal.valueOf(numMonths), MONTHS_IN_A_YEAR, RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP);
		} else if (targetYear.equals(masterStartYear.followingYear(numYears))) {
			return amount.multiply(BigDecimal.valueOf(monthsInEndYear)).divide(BigDecimal.valueOf(numMonths), MONTHS_IN_A_YEAR, RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP);
		} else {
			return amount.multiply(TWELVE).divide(BigDecimal.valueOf(numMonths), MONTHS_IN_A_YEAR, RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP);
		}
	}

	/**
	 * For each dependent receipt, builds per-year records that spread its net amount from its
	 * added date to the same end year as the master plan.
	 */
	private Map<AbstractReceipt, Map<BusinessYear, SimpleDepreciationRecord>> getAddedReceiptsDepreciationMap() {
		final Map<AbstractReceipt, Map<BusinessYear, SimpleDepreciationRecord>> result = new HashMap<AbstractReceipt, Map<BusinessYear, SimpleDepreciationRecord>>();

		final BusinessYear finalYear;
		{ // check if an extra year is needed to handle partial year
			final BusinessYear tempYear = getStartYear().followingYear(this.numYears - 1);
			final int monthsInFinalYear = DepreciationTools.monthsInYearBefore(getStartYear(), originalReceiptDate);
			if (monthsInFinalYear >= 1) finalYear = tempYear.followingYear();
			else finalYear = tempYear;
		}

		final int monthsInFinalYear = DepreciationTools.monthsInYearBefore(getStartYear(), originalReceiptDate);
		
		for (DependentDepreciationRecord record : getDependentReceipts()) {
			final Map<BusinessYear, SimpleDepreciationRecord> receiptDepreciationMap = new HashMap<BusinessYear, SimpleDepreciationRecord>();
			final AbstractReceipt receipt = record.getReceipt();
			final Date dateAdded = record.getDateAdded();
			final BusinessYear receiptStartYear = getStartYear().withDate(dateAdded);
			final int monthsInFirstYear = DepreciationTools.monthsRemainingInYear(receiptStartYear, dateAdded);
			BigDecimal receiptAmount = (BigDecimal) record.getReceipt().getReceiptInfo(ReceiptInfo.GET_INFO_RECEIPT_AMOUNT_EXCLUDING_TAX);
			final BigDecimal originalReceiptAmount = receiptAmount;
			
			int numYears = 0;
			// Counts the years from the receipt's start year up to, but not including, the final
			// year.
			for (BusinessYear year = receiptStartYear; year.isBefore(finalYear); year = year.followingYear()) {
				numYears++;
			}
			// Example: 6 months in the first year, 3 in the final year and a count of 2 give 6 + 3
			// + 12 = 21 months.
			final int totalMonthsForReceipt = monthsInFirstYear + monthsInFinalYear + ((numYears - 1) * MONTHS_IN_A_YEAR);
			int monthsInYearForReceipt;

			BusinessYear currentYear = receiptStartYear;
			while (currentYear.isBeforeOrEqual(finalYear)) {
				if (currentYear.equals(receiptStartYear)) {
					monthsInYearForReceipt = monthsInFirstYear; 
				} else if (currentYear.equals(finalYear)) {
					monthsInYearForReceipt = monthsInFinalYear;
				} else {
					monthsInYearForReceipt = MONTHS_IN_A_YEAR;
				}
				BigDecimal depreciationAmount;
				// The final year takes the whole remaining amount so cent rounding leaves nothing
				// over.
				if (currentYear.equals(finalYear)) {
					depreciationAmount = receiptAmount;
				} else {
					depreciationAmount = originalReceiptAmount
							.multiply(new BigDecimal(monthsInYearForReceipt))
							.divide(new BigDecimal(totalMonthsForReceipt), 2, RoundingMode.HALF_UP);
				}

				if (Numbers.isNegative(receiptAmount.subtract(depreciationAmount)))
					// prevent a negative remaining receipt amount
					depreciationAmount = receiptAmount;

				BigDecimal expiringAmount = EurConstants.ZERO;
				BigDecimal depreciationOnExpiry = depreciationAmount;
				// adjust for partial-year depreciation caused by expiry
				if (record.getDateExpires() != null && currentYear.containsDate(record.getDateExpires())) {
					int monthsInYearDepreciated;
					if (currentYear.equals(receiptStartYear)) {
						monthsInYearDepreciated = DepreciationTools.monthsBetween(record.getDateAdded(), record.getDateExpires());
					} else {
						monthsInYearDepreciated = currentYear.getMonthNumber(record.getDateExpires()) - 1;
					}
					final PartitionCalculator.Partitions parts = new PartitionCalculator()
							.withWeightsSum(monthsInYearForReceipt)
							.withWeights(monthsInYearDepreciated)
							.withAmount(depreciationAmount)
							.calculate(2);
					depreciationOnExpiry = parts.getPart(0);
					expiringAmount = receiptAmount.subtract(depreciationOnExpiry);
				}
				
				// receiptAmount here is the value at the start of currentYear.
				receiptDepreciationMap.put(currentYear, new SimpleDepreciationRecord(currentYear, receiptAmount, depreciationAmount, depreciationOnExpiry, expiringAmount, monthsInYearForReceipt));

				currentYear = currentYear.followingYear();
				// Reduces by both parts, so a receipt that expires has nothing left for later
				// years.
				receiptAmount = receiptAmount.subtract(depreciationOnExpiry).subtract(expiringAmount);
			}
			result.put(receipt, receiptDepreciationMap);
		}


		return result;
	}
	
	private boolean yearIsWithinDepreciationPeriod(final BusinessYear year) {
		// True for years before startYear + numYears, which excludes any trailing partial year.
		return year.isBefore(startYear.followingYear(numYears));
	}
	
	private boolean yearIsWithinExtraDepreciationPeriod(final BusinessYear year) {
		return year.isBefore(startYear.followingYear(getExtraDepreciation().getNumYears()));
	}
	
	@Override
	protected DepreciationInfoRecord getInfoRecordFromImplementation(BusinessYear year) {
		if (getMasterReceipt().hasChanged()) {
			invalidateInfoRecords();
			calculateInfoRecords();
		}
		DepreciationInfoRecord infoRecord = infoRecords.get(year);
		if (infoRecord == null) {
			calculateInfoRecords();
			infoRecord = infoRecords.get(year);
		}
		return infoRecord;
	}

	@Override
	public boolean canHandleAddedReceipts() {
		return true;
	}

	@Override
	public DepreciationType getType() {
		return DepreciationType.LINEAR;
	}
	
}
