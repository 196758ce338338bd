package de.fenbebex.eur.depreciation;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.datetools.Date;
import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.accounts.BookingAccount;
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

/**
 *!!IMPORTANT: this strategy should not be used any more. It assumes the original receipt 
 *to be the master receipt, which is not a valid assumption under all circumstances. 
 *This is why the strategy is deprecated. It is not possible to change the class 
 *from within, as it would change its identification for XML-Persistence!
 *
 * default depreciation functionality for a master receipt.
 * This strategy allows for one master receipt that has an original receipt date. The depreciation starts from the (original) receipt date for the
 * expiry time {@link AbstractDepreciationStrategy#numYears}. A change in the <code>startMonth</code> or in the start year (i.e. the year of the receipt
 * date) can cause the depreciation to start at a different date (e.g. if a receipt gets delivered in 12/16, but a change to the start month for 2017
 * to December will shift the beginning of the depreciation to 2017). This means that depreciationRecords have to be updated for all depreciated
 * business years. A change in the numYears or in the start date of a master receipt will create or delete depreciation records in the strategy.
 * <p>
 * If uncertainty exists when adding a new depreciation, it is recommended to add the depreciation to some replied receipt first and switch it when
 * the reply arrives instead of adding a new receipt with the depreciation and change/delete this later - this way, calculating becomes less
 * cumbersome especially if exta depreciation is set.
 * 
 *
 */
@Deprecated
public final class DefaultDepreciationStrategy extends AbstractDepreciationStrategy {

	/**
	 * constant for the value 12.
	 */
	private static final BigDecimal TWELVE = new BigDecimal(12);

	/**
	 * log for this class.
	 */
	private static final Logger log = Logger.getLogger(DefaultDepreciationStrategy.class.getName());

	/**
	 * constant to mark an xml-element of this type.
	 */
	public static final String XML_DEPRECIATION_ATT_TYPE_ATT = "default";

	/**
	 * determines which month to start the first depreciation slice. One indicates January, 12 indicates December.
	 */
	private int startMonth;


	/**
	 * a record representing the whole amount in the last depreciated business year, but for calculation just enough to deduct the last slice and be at
	 * zero after this.
	 */
	private DepreciationRecord extraYearRecord;

	/**
	 * a list of {@link DepreciationRecord}s representing the different years and the amounts of depreciation per year.
	 */
	private final List<DepreciationRecord> depreciationChain = new ArrayList<>();

	/**
	 * a map of Depreciation records holding the year as key. Needed for being able to not recalculate every depreciation record when just a part of them
	 * must be recalculated.
	 */
	private final Map<BusinessYear, DepreciationRecord> recordMap = new HashMap<>();

	/**
	 * map of all known {@link DepreciationInfoRecord}s for this strategy.
	 */
	private final Map<BusinessYear, DepreciationInfoRecord> infoRecords = new HashMap<>();

	/**
	 * a strategy for how to handle the rest that will not be depreciated. The default is to depreciated it in the last year.
	 */
	private final Residue residue = new ResidueFromLastSlice(EurConstants.ONE);

	/**
	 * constructor for use by reading instances from XML.
	 */
	private DefaultDepreciationStrategy() {
		super(null, 0, null);
	}

	/**
	 * constructor.
	 * 
	 * @param theStartYear
	 *            the year at the beginning of the depreciation.
	 * @param theNumYears
	 *            the number of years the depreciation lasts.
	 * @param receipt
	 *            the master receipt for which the setDepreciation applies.
	 * @param theOriginalReceiptDate
	 *            if not <code>null</code>, the given date will be used as the original receipt date instead of the receipt date. If <code>null</code>,
	 *            the date of the receipt will be used.
	 * @param currentBusinessYear
	 *            the currently recorded business year.
	 */
	public DefaultDepreciationStrategy(final BusinessYear theStartYear, final int theNumYears, final AbstractReceipt receipt,
			final Date theOriginalReceiptDate, final BusinessYear currentBusinessYear) {
		super(theStartYear, theNumYears, null);
		if (receipt != null) {
			startMonth = receipt.getDate().getMonth();
			setMasterReceipt(receipt);
		}
		if (theOriginalReceiptDate != null) {
			originalReceiptDate = theOriginalReceiptDate;
			// The start month comes from the business year that contains the original receipt
			// date, so it is counted within that business year and not within a calendar year.
			setStartMonth(currentBusinessYear.withDate(theOriginalReceiptDate).getMonthNumber(theOriginalReceiptDate));
		}
		setupDefaultDepreciation(currentBusinessYear);
	}

	/**
	 * constructor.
	 * 
	 * @param theStartYear
	 *            the year at the beginning of the depreciation.
	 * @param theNumYears
	 *            the number of years the depreciation lasts.
	 * @param receipt
	 *            the master receipt for which the setDepreciation applies.
	 * @param currentBusinessYear
	 *            the currently recorded business year.
	 */
	public DefaultDepreciationStrategy(final BusinessYear theStartYear, final int theNumYears, final AbstractReceipt receipt,
			final BusinessYear currentBusinessYear) {
		// receipt must not be null here, because its date is read before the other constructor's
		// null check.
		this(theStartYear, theNumYears, receipt, receipt.getDate(), currentBusinessYear);
	}

	/**
	 * creates a chain of {@link DepreciationRecord}s and fills the map recordMap. Additionally, creates the extraYearRecord.
	 */
	private void createDepreciationChain(final BusinessYear currentBusinessYear) {
		depreciationChain.clear();
		recordMap.clear();
		extraYearRecord = null;
		BusinessYear year = currentBusinessYear.withDate(getOriginalReceiptDate());
		for (int i = 0; i < numYears; i++) {
			final DepreciationRecord dr = new DepreciationRecord(year, EurConstants.ZERO);
			depreciationChain.add(dr);
			recordMap.put(year, dr);
			year = year.followingYear();
		}
		// The extra year is computed from startYear, while the regular years are computed from the
		// year of the original receipt date. The extra year only follows the chain directly when
		// these two start years are the same.
		extraYearRecord = new DepreciationRecord(startYear.followingYear(numYears), EurConstants.ZERO);
		depreciationChain.add(extraYearRecord);
		recordMap.put(startYear.followingYear(numYears), extraYearRecord);
	}

	/**
	 * adds a record for the depreciation chain.
	 * 
	 * @param currentBusinessYear
	 *            The currently recorded business year.
	 */
	public void addDepreciationRecord(final BusinessYear currentBusinessYear) {
		// The extra year record is taken out first so that the new regular year can be appended
		// before it, and the extra year is then put back one year later, at the end of the chain.
		if (extraYearRecord != null) {
			depreciationChain.remove(extraYearRecord);
			recordMap.remove(extraYearRecord.getYear());
		}

		BusinessYear year;
		if (!depreciationChain.isEmpty()) {
			// When the chain is not empty, the next year follows the last regular record, because
			// the extra year record has already been removed at this point.
			year = depreciationChain.get(depreciationChain.size() - 1).getYear().followingYear();
		} else {
			year = currentBusinessYear.withDate(originalReceiptDate);
		}
		final DepreciationRecord dr = new DepreciationRecord(year, EurConstants.ZERO);
		depreciationChain.add(dr);
		recordMap.put(year, dr);
		numYears++;
		if (extraYearRecord != null) {
			extraYearRecord.setYear(year.followingYear());
			depreciationChain.add(extraYearRecord);
			recordMap.put(year.followingYear(), extraYearRecord);
		}
		setChanged();
		notifyObservers();
	}

	/**
	 * removes the last record for the depreciation chain and adds the remaining amount to the previous record.
	 */
	public void removeLastDepreciationRecord() {
		if (numYears > 1) {
			final DepreciationRecord drLast = depreciationChain.get(numYears - 1);
			final DepreciationRecord drButLast = depreciationChain.get(numYears - 2);
			// The percentage of the removed last year is moved to the year before it, so the
			// regular years still add up to the same total.
			drButLast.setPercentAmount(drButLast.getPercentAmount().add(drLast.getPercentAmount()));
			depreciationChain.remove(numYears - 1);

			recordMap.remove(drLast.getYear());
			if (extraYearRecord != null) {
				recordMap.remove(extraYearRecord.getYear());
				extraYearRecord.setYear(extraYearRecord.getYear().previousYear());
				// After the shift, the extra year again mirrors the first year's percentage, the
				// same as in setupDefaultAmountDepreciation.
				extraYearRecord.setPercentAmount(depreciationChain.get(0).getPercentAmount());
				recordMap.put(extraYearRecord.getYear(), extraYearRecord);
			}

			numYears--;
			setChanged();
			notifyObservers();
		}
	}

	/**
	 * creates a default setDepreciation with taking all months into account.
	 * 
	 * @param currentBusinessYear
	 *            the currently recorded business year.
	 */
	private void setupDefaultDepreciation(final BusinessYear currentBusinessYear) {
		createDepreciationChain(currentBusinessYear);
		setupDefaultAmountDepreciation();
	}

	/**
	 * calculates the default yearly and extra depreciation with taking all months into account, corresponding to the numYears.
	 */
	public void setupDefaultAmountDepreciation() {
		// With no regular years there is nothing to split, and indexing numYears - 1 below would
		// fail.
		if (numYears == 0) {
			return;
		}
		BigDecimal rest = EurConstants.ONEHUNDRED;
		// Every year but the last gets a share rounded to two places; the last year takes the
		// remainder so the total is exactly 100. For example, with numYears 3 the shares are
		// 33.33, 33.33 and 33.34.
		final BigDecimal perYear = EurConstants.ONEHUNDRED.divide(new BigDecimal(numYears), 2, RoundingMode.HALF_UP);
		for (int i = 0; i < numYears - 1; i++) {
			depreciationChain.get(i).setPercentAmount(perYear);
			rest = rest.subtract(perYear);
		}
		depreciationChain.get(numYears - 1).setPercentAmount(rest);
		// The extra year repeats the first year's percentage because the months it carries are the
		// ones left over from the first slice.
		extraYearRecord.setPercentAmount(depreciationChain.get(0).getPercentAmount());

		// With startMonth 10, the first year gets 12 - 10 + 1 = 3 months and the extra year gets
		// 10 - 1 = 9, so together they always cover exactly one full slice of 12 months.
		depreciationChain.get(0).setMonths(12 - startMonth + 1);
		extraYearRecord.setMonths(startMonth - 1);
	}

	/**
	 * assures that the last year has no remaining depreciation (which would be the case, if the percentAmount of the previous years was set manually
	 * and does not add up to 100%.
	 */
	public void calculateLastYear() {
		BigDecimal restAmount = EurConstants.ONEHUNDRED;
		for (int i = 0; i < numYears - 1; i++) {
			restAmount = restAmount.subtract(depreciationChain.get(i).getPercentAmount());
		}
		// The last regular year takes whatever the earlier years leave, which may be negative if
		// those earlier years add up to more than 100.
		depreciationChain.get(numYears - 1).setPercentAmount(restAmount);
	}

	/**
	 * recalculates every depreciation year for the start of the depreciation according to the given date.
	 * 
	 * @param date
	 *            the new date for the original receipt.
	 * @param currentBusinessYear
	 *            the currently recorded business year.
	 */
	@Override
	public void setOriginalReceiptDate(final Date date, final BusinessYear currentBusinessYear) {
		super.setOriginalReceiptDate(date, currentBusinessYear);
		setStartMonth(currentBusinessYear.withDate(date).getMonthNumber(date));
		setupDefaultDepreciation(currentBusinessYear);
	}

	/**
	 * alternative method to set the original receipt date.
	 * 
	 * @param year
	 *            the year of the original receipt date.
	 * @param month
	 *            the month of the original receipt date.
	 * @param day
	 *            the day of the original receipt date.
	 * @param currentBusinessYear
	 *            the currently recorded business year.
	 */
	@Override
	public void setOriginalReceiptDate(final int year, final int month, final int day, final BusinessYear currentBusinessYear) {
		setOriginalReceiptDate(Date.getDate(year, month, day), currentBusinessYear);
	}

	/**
	 * getter for startMonth.
	 * 
	 * @return the startMonth.
	 */
	public int getStartMonth() {
		return startMonth;
	}

	/**
	 * setter for startMonth - recalculates the setDepreciation.
	 * 
	 * @param theStartMonth
	 *            the startMonth to set.
	 */
	public void setStartMonth(final int theStartMonth) {
		startMonth = theStartMonth;
		if (!depreciationChain.isEmpty()) {
			depreciationChain.get(0).setMonths(12 - startMonth + 1);
			// Index numYears is the extra year record, which sits right after the regular years.
			// This assumes the chain holds numYears + 1 entries.
			depreciationChain.get(numYears).setMonths(startMonth - 1);
		}
		setChanged();
		notifyObservers();
	}

	/**
	 * setter for the depreciated percentage in year <code>year</code>. If no depreciation record exists for the year, nothing is stored in the chain.
	 * The value is stored in the {@link DepreciationRecord}s {@link DepreciationRecord#getPercentAmount()}. The given percent amount is not
	 * recalculated (for the last depreciated year) according to the remaining non-depreciated percentage, so percent amounts for all years except the
	 * last depreciated year *have* to add up to 100 %.
	 * 
	 * @param year
	 *            the business year where the percent value is set.
	 * @param percent
	 *            the percent value to set.
	 */
	public void setPercentAmount(final BusinessYear year, final BigDecimal percent) {
		final DepreciationRecord dr = recordMap.get(year);
		if (dr != null) {
			dr.setPercentAmount(percent);
		}
		// Setting the start year's percentage also updates the extra year, because the extra year
		// finishes the first year's slice.
		if (year.equals(getStartYear()) && (extraYearRecord != null)) {
			extraYearRecord.setPercentAmount(percent);
		}
		invalidateInfoRecords();
	}

	/**
	 * gives the depreciated percentage in year <code>year</code>. The value is stored in the {@link DepreciationRecord}s
	 * {@link DepreciationRecord#getPercentAmount()}.
	 * 
	 * @param year
	 *            the year to get the value from.
	 * @return an instance containing the percentage value for <code>year</code>, or zero if no depreciation record exists for the year.
	 */
	public BigDecimal getPercentAmount(final BusinessYear year) {
		final DepreciationRecord depreciationRecord = recordMap.get(year);
		return (depreciationRecord != null ? depreciationRecord.getPercentAmount() : EurConstants.ZERO);
	}

	/**
	 * overridden setter for the master receipt. Forces the recalculation of the info records.
	 * 
	 * @param receipt
	 *            the master receipt to set.
	 */
	@Override
	public void setMasterReceipt(final AbstractReceipt receipt) {
		super.setMasterReceipt(receipt);
		invalidateInfoRecords();
	}

	/**
	 * Additional setter for depreciation records associated with a persisted depreciation plan.
	 * 
	 * @param dr
	 *            the depreciation record to be added.
	 */
	private void addDepreciationRecord(final DepreciationRecord dr) {
		depreciationChain.add(dr);
		recordMap.put(dr.getYear(), dr);
		// Every record read becomes extraYearRecord in turn. Once all have been added, the last
		// record in the chain is the extra year record, which relies on records being written in
		// chain order.
		extraYearRecord = dr;
		numYears++;
		// startYear is taken as the earliest year among the records, whatever order they are read
		// in.
		if ((startYear == null) || dr.getYear().isBefore(startYear)) {
			startYear = dr.getYear();
		}
	}

	/**
	 * Writes this {@code DepreciationStrategy} as an XML element using the given {@code XMLStreamWriter}.
	 * 
	 * @param writer
	 *            the destination of the XML data for this {@code AbstractDepreciationStrategy}.
	 * @throws XMLStreamException
	 *             if anything is wrong with the given writer.
	 */
	@Override
	public void writeToXml(final XMLStreamWriter writer) throws XMLStreamException {
		writer.writeStartElement("depreciationplan");
		writer.writeAttribute("type", DefaultDepreciationStrategy.XML_DEPRECIATION_ATT_TYPE_ATT);
		if (isFrozen()) {
			writer.writeAttribute("frozen", Numbers.BOOLEAN_TRUE_AS_STRING);
		}
		writeExpiryDataToXML(writer);
		originalReceiptDate.writeToXml(writer);
		// No master receipt!
		for (final DepreciationRecord dr : depreciationChain) {
			dr.writeToXml(writer);
		}
		if (hasExtraDepreciation()) {
			getExtraDepreciation().writeToXml(writer);
		}
		writer.writeEndElement();
	}

	/**
	 * reads the information for a {@code DepreciationStrategy} from the {@code XMLStreamReader}. The reader must be positioned at the start of the depreciation
	 * element (holding the depreciation attributes), and when leaving, it will be at the end element.
	 * 
	 * @param reader
	 *            the source to read data from.
	 * @param bookingAccounts
	 *            required for processing an {@code ExtraDepreciation}.
	 * @return an instance of {@code Depreciation} based on the information in the reader, or <code>null</code>
	 * @throws XMLStreamException
	 *             if there is a problem with the given reader.
	 */
	public static DepreciationStrategy readFromXML(final XMLStreamReader reader, final AccountList<BookingAccount> bookingAccounts)
			throws XMLStreamException {
		if (!XmlTools.isStartElement(reader, "depreciationplan")) {
			return null;
		}

		final String type = XmlTools.getAttributeValue(reader, "type");
		if (!type.equals(XML_DEPRECIATION_ATT_TYPE_ATT)) {
			return null;
		}

		final String frozenAtt = XmlTools.getAttributeValue(reader, "frozen");
		final DefaultDepreciationStrategy ds = new DefaultDepreciationStrategy();
		if (Numbers.getBooleanFromString(frozenAtt, false)) {
			ds.setFrozen();
		}

		final String expiryYearAsString = AbstractDepreciationStrategy.readExpiryYearFromXML(reader);
		final Date expiryDate = AbstractDepreciationStrategy.readExpiryDateFromXML(reader);
		final String expiryReason = AbstractDepreciationStrategy.readExpiryReasonFromXML(reader);

		final XmlObjectBuilder<DefaultDepreciationStrategy> builder = new XmlObjectBuilder<>();
		// The nested reader argument is not used; the processors read from the outer reader, which
		// is the same stream.
		builder.putProcessor("date", (xmlreader, strategy) -> strategy.originalReceiptDate = Date.readFromXml(reader));
		builder.putProcessor("record", (xmlreader, strategy) -> {
			final DepreciationRecord dr = DepreciationRecord.readFromXML(reader);
			if (dr != null) {
				strategy.addDepreciationRecord(dr);
			}
		});
		builder.putProcessor("extradepreciation", (xmlreader, strategy) -> {
			final ExtraDepreciation ed = ExtraDepreciation.readFromXML(reader, bookingAccounts);
			if (ed != null) {
				strategy.setExtraDepreciation(ed);
			}
		});
		builder.processReader(reader, ds, "depreciationplan");
		builder.dispose();

		// This is necessary because when adding the depreciation records while reading from XML, one steadily adds the extra year to numYears, but if read from internal
		// code (setupDepreciation for example) the numYears does not include the extra year
		ds.numYears--;

		if (expiryYearAsString != null) {
			final BusinessYear expiryYear = BusinessYear.getBusinessYear(expiryYearAsString, ds.getStartYear());
			if (expiryYear != null) {
				ds.setExpiresDate(expiryYear.getDateStart());
				ds.setExpiresReason(expiryReason);
			}
		}
		// An explicit expiry date takes priority over an expiry given as a year, because it is
		// applied afterwards.
		if (expiryDate != null) {
			ds.setExpiresDate(expiryDate);
			ds.setExpiresReason(expiryReason);
		}

		// Only plans that have at least one regular year and an original receipt date are
		// returned; anything else is logged at fine level and gives null.
		if ((ds.getNumYears() > 0) && (ds.getOriginalReceiptDate() != null)) {
			return ds;
		}
		String message = "Error reading depreciation from XML: missing";
		if (ds.getNumYears() <= 0) {
			message += " numYears";
		}
		if (ds.getOriginalReceiptDate() == null) {
			message += " originalReceiptDate";
		}
		log.fine(message);
		return null;
	}

	/**
	 * observer method injection for the receipts of this depreciation, in order to get notified when the receipts dates are changing. The date change
	 * leads to a change in the depreciation start date as well if the new receipt date is within the original depreciation start year and the depreciation
	 * is not frozen.
	 * 
	 * @param observable
	 *            {@inheritDoc}
	 * @param arg
	 *            {@inheritDoc}
	 */
	@Override
	public void update(final Observable observable, final Object arg) {
		if (!isFrozen() && (getStartYear() != null)) {
			final BusinessYear originalReceiptYear = getStartYear().withDate(getOriginalReceiptDate());
			// The start month only follows the receipt when the new date stays within the business
			// year of the original receipt date; other dates leave the plan unchanged.
			if (originalReceiptYear.containsDate(getMasterReceipt().getDate())) {
				originalReceiptDate = getMasterReceipt().getDate();
				setStartMonth(originalReceiptYear.getMonthNumber(getOriginalReceiptDate()));
			}
		}
		// The info records are always cleared here, even when the plan is frozen, so the amounts
		// are recalculated from the current receipt.
		invalidateInfoRecords();
	}

	/**
	 * textual representation of this object.
	 * 
	 * @return a string representation of this object.
	 */
	@Override
	public String toString() {
		final StringBuilder s = new StringBuilder("Linear decpreciation " + super.toString() + "\n");
		for (final DepreciationRecord dr : depreciationChain) {
			s.append(String.format("%s - %d - %f%n", dr.getYear().toString(), dr.getMonths(), dr.getPercentAmount()));
		}
		return s.toString();
	}

	/**
	 * checks if a string is equal to the string that this depreciation strategy uses when written to an XML attribute element.
	 * 
	 * @param attribute
	 *            the attribute to check.
	 * @return <code>true</code> if the given string equal to the string that is used for this depreciation strategy in an XML attribute element, else
	 *         <code>false</code>.
	 */
	public static boolean hasXmlTypeAttribute(final String attribute) {
		return XML_DEPRECIATION_ATT_TYPE_ATT.equals(attribute);
	}

	/**
	 * accessor method for yes/no capability for extra depreciation.
	 * 
	 * @return always <code>true</code>, since this strategy always allows for extra depreciation.
	 */
	@Override
	public boolean canHaveExtraDepreciation() {
		return true;
	}

	/**
	 * overridden setter for the extra depreciation. Forces a recalculation of the info records.
	 * 
	 * @param extraDepreciation
	 *            the extra depreciation to set.
	 */
	@Override
	public void setExtraDepreciation(final ExtraDepreciation extraDepreciation) {
		super.setExtraDepreciation(extraDepreciation);
		invalidateInfoRecords();
	}

	/**
	 * Accessor method for the depreciation record at the given index in the chain.
	 * 
	 * @param index
	 *            the index of the record to get.
	 * @return the record at the given index.
	 */
	public DepreciationRecord getDepreciationRecord(final int index) {
		return depreciationChain.get(index);
	}

	/**
	 * Returns a copy of this depreciation strategy.
	 * 
	 * @return the copy of the depreciation strategy.
	 */
	@Override
	public AbstractDepreciationStrategy getCopy() {
		final DefaultDepreciationStrategy res = new DefaultDepreciationStrategy();
		if (isFrozen()) {
			res.setFrozen();
		}
		res.setMasterReceipt(getMasterReceipt());
		res.originalReceiptDate = getOriginalReceiptDate();
		res.setExpiresDate(getExpiresDate());
		res.setExpiresReason(getExpiresReason());
		for (final DepreciationRecord dr : depreciationChain) {
			final DepreciationRecord newRecord = new DepreciationRecord(dr.getYear(), dr.getMonths(), dr.getPercentAmount());
			res.addDepreciationRecord(newRecord);
		}
		// This runs before the decrement, while numYears - 1 is still the index of the last record
		// written, which is the extra year record.
		res.extraYearRecord = res.getDepreciationRecord(res.numYears - 1);
		// This is necessary because steadily adds the extra year to numYears, but if read from internal code (setupDepreciation for example) the numYears
		// does not include the extra year
		res.numYears--;
		if (hasExtraDepreciation()) {
			res.setExtraDepreciation(getExtraDepreciation().getCopy());
		}
		return res;
	}

	/**
	 * method for clearing the info records map in order to force a recalculation.
	 */
	private void invalidateInfoRecords() {
		// The final field is assigned at construction, so this check only matters if this method
		// is reached from a superclass constructor before the field is set.
		if (infoRecords != null) {
			infoRecords.clear();
		}
	}

	/**
	 * calculates and stores the {@link DepreciationInfoRecord}s for this strategy. Uses the value <code>numYears</code> to calculate until.
	 */
	private void calculateInfoRecords() {
		calculateInfoRecords(getStartYear().followingYear(numYears + 1));
	}

	/**
	 * gives the amount at the start of year <code>year</code>: the original amount in the start year, otherwise the amount at the end of the previous
	 * year.
	 *
	 * @param year
	 *            the system year for which to make the calculations.
	 * @return the amount where the depreciation starts from.
	 */
	private BigDecimal getStartValueFor(final BusinessYear year) {
		if (getStartYear().equals(year)) {
			return (BigDecimal) getMasterReceipt().getReceiptInfo(ReceiptInfo.GET_INFO_RECEIPT_AMOUNT_EXCLUDING_TAX);
		}

		// This depends on the previous year's record already being there. calculateInfoRecords
		// walks from the start year forward, so that record is always stored before it is needed.
		final DepreciationInfoRecord infoRecord = infoRecords.get(year.previousYear());
		return infoRecord.getAmountEndOfYear();
	}

	/**
	 * calculates the depreciation amount to use for the year <code>year</code>. If the depreciation record does not exist, the returned amount is zero.
	 * Also there is no depreciation amount calculated if the given year is before the original depreciation start date.
	 *
	 * @param year
	 *            the system year for which to make the calculations.
	 * @return the amount of depreciation for the year.
	 */
	private BigDecimal getDepreciationAmountForYear(final BusinessYear year) {
		final DepreciationRecord dr = recordMap.get(year);
		if (dr == null) {
			return EurConstants.ZERO;
		}
		final BigDecimal percent = dr.getPercentAmount();
		final BigDecimal originalAmount = (BigDecimal) getMasterReceipt().getReceiptInfo(ReceiptInfo.GET_INFO_RECEIPT_AMOUNT_EXCLUDING_TAX);
		// Scaling at intermediate steps is done to avoid any problems with rounding in BigDecimal#divide
		BigDecimal yearSlice = originalAmount.multiply(percent).divide(EurConstants.ONEHUNDRED, 12, RoundingMode.HALF_UP);
		if (dr.getMonths() != 12) {
			// A first year that starts in October has 3 months, so 3334.00 * 3 / 12 = 833.50 is
			// deducted; the extra year picks up the remaining months of the first slice.
			final BigDecimal numMonths = new BigDecimal(dr.getMonths()).setScale(12);
			yearSlice = yearSlice.multiply(numMonths).divide(TWELVE, 12, RoundingMode.HALF_UP);
		}
		return yearSlice.setScale(2, RoundingMode.HALF_UP);
	}

	/**
	 * calculates the depreciation amount to use for a year after the extra depreciation period: the percentage remaining after the extra depreciation
	 * years is spread evenly over the remaining depreciation years.
	 * This version assumes that the extra depreciation is configured to be recalculated afterwards (otherwise this method would not have been chosen).
	 *
	 * @param year
	 *            the system year for which to make the calculations.
	 * @return the amount of depreciation for the year.
	 */
	private BigDecimal getDepreciationAmountForYearAfterRecalculation(final BusinessYear year) {
		BigDecimal percent = EurConstants.ONEHUNDRED;
		// This assumes there is a chain record for every year of the extra depreciation period,
		// otherwise dr is null.
		for (int i = 0; i < getExtraDepreciation().getNumYears(); i++) {
			final DepreciationRecord dr = recordMap.get(startYear.followingYear(i));
			percent = percent.subtract(dr.getPercentAmount());
			percent = percent.subtract(getExtraDepreciation().getPercentForYear(startYear.followingYear(i)));
		}

		// If the extra depreciation period covers every regular year, this divisor is zero and
		// divide throws ArithmeticException.
		final BigDecimal numYearsAfterExtra = new BigDecimal(numYears - getExtraDepreciation().getNumYears());

		final BigDecimal oneYearPercentAfterExtra = percent.divide(numYearsAfterExtra, 12, RoundingMode.HALF_UP);

		final BigDecimal originalAmount = (BigDecimal) getMasterReceipt().getReceiptInfo(ReceiptInfo.GET_INFO_RECEIPT_AMOUNT_EXCLUDING_TAX);
		return originalAmount.multiply(oneYearPercentAfterExtra).divide(EurConstants.ONEHUNDRED, 2, RoundingMode.HALF_UP);
	}

	/**
	 * calculates and stores the {@link DepreciationInfoRecord}s for this strategy up to <code>targetYear</code>.
	 * 
	 * @param targetYear
	 *            the year up to which the info records should be calculated.
	 */
	private void calculateInfoRecords(final BusinessYear targetYear) {
		final BigDecimal originalAmount = (BigDecimal) getMasterReceipt().getReceiptInfo(ReceiptInfo.GET_INFO_RECEIPT_AMOUNT_EXCLUDING_TAX);
		if (hasExtraDepreciation()) {
			getExtraDepreciation().setOriginalAmount(originalAmount);
		}
		for (BusinessYear year = getStartYear(); year.isBeforeOrEqual(targetYear); year = year.followingYear()) {
			final BigDecimal amountStartOfYear = getStartValueFor(year);
			BigDecimal extraDepreciation;
			if (hasExtraDepreciation()) {
				extraDepreciation = (getExtraDepreciation()).getAmountForYear(year);
			} else {
				extraDepreciation = EurConstants.ZERO;
			}
			final boolean hasRecalculatableExtraDepreciation = hasExtraDepreciation() && getExtraDepreciation().doRecalculate();
			BigDecimal depreciation;
			if (hasRecalculatableExtraDepreciation && !yearIsWithinExtraDepreciationPeriod(year) && yearIsWithinDepreciationPeriod(year)) {
				depreciation = getDepreciationAmountForYearAfterRecalculation(year);
			} else {
				depreciation = getDepreciationAmountForYear(year);
			}
			// The extra depreciation is capped so that it never takes the amount below the residue
			// that is kept back for the last slice.
			if (Numbers.isNegative(residue.deductFromLastSlice(amountStartOfYear).subtract(extraDepreciation))) {
				extraDepreciation = residue.deductFromLastSlice(amountStartOfYear);
			}
			// The regular depreciation is then capped at what remains after the extra
			// depreciation, keeping the same residue.
			if (Numbers.isNegative(residue.deductFromLastSlice(amountStartOfYear).subtract(depreciation).subtract(extraDepreciation))) {
				depreciation = residue.deductFromLastSlice(amountStartOfYear).subtract(extraDepreciation);
			}
			if (Numbers.isNegative(depreciation)) {
				depreciation = EurConstants.ZERO;
			}
			// In the year the plan expires, the whole remaining amount is written off, minus the
			// extra depreciation.
			if (expiresIn(year)) {
				depreciation = amountStartOfYear.subtract(extraDepreciation);
			}
			final BigDecimal amountEndOfYear = amountStartOfYear.subtract(depreciation).subtract(extraDepreciation);
			final DepreciationInfoRecord infoRecord = new DepreciationInfoRecord.DepreciationInfoRecordBuilder(year).withOriginalAmount(originalAmount)
					.withAmountStartOfYear(amountStartOfYear).withExtraDepreciation(extraDepreciation).withDepreciation(depreciation)
					.withAmountEndOfYear(amountEndOfYear).build();
			infoRecords.put(year, infoRecord);
		}
	}

	/**
	 * accessor method for the yes/no condition if this strategy says the given year is still within the depreciation period. This does <b>not</b> mean
	 * that an extra depreciation period lies within this period at all! If the depreciation period expires in the middle of the extra depreciation
	 * period, it is not within the depreciation period.
	 * 
	 * @param year
	 *            the system year for which the flag should be created.
	 * @return <code>true</code> if the given year is before the year after the last depreciation year, determined by the depreciation start date and numYears.
	 */
	private boolean yearIsWithinDepreciationPeriod(final BusinessYear year) {
		return year.isBefore(startYear.followingYear(numYears));
	}

	/**
	 * accessor method for the yes/no condition if this strategy says the given year is still within the extra depreciation period.
	 * 
	 * @param year
	 *            the system year for which the flag should be created.
	 * @return <code>true</code> if the given year is before the year <code>startYear + numYears in Extra-Depreciation</code>.
	 */
	private boolean yearIsWithinExtraDepreciationPeriod(final BusinessYear year) {
		return year.isBefore(startYear.followingYear(getExtraDepreciation().getNumYears()));
	}

	/**
	 * accessor method for the info record for <code>year</code>. Does always recalculate if the receipt has changed. If the returned instance is
	 * <code>null</code>, there is no info for the year because the strategy does not reach until this year.
	 * 
	 * @param year
	 *            the system year for which the info record should be returned.
	 * @return the {@link DepreciationInfoRecord} holding the information for the given year, or <code>null</code> if the depreciation period has expired.
	 */
	@Override
	public DepreciationInfoRecord getInfoRecord(final BusinessYear year) {
		// A changed receipt invalidates every cached year. The records are then rebuilt up to one
		// year past the extra year.
		if (getMasterReceipt().hasChanged()) {
			invalidateInfoRecords();
			calculateInfoRecords();
		}
		DepreciationInfoRecord infoRecord = infoRecords.get(year);
		if (infoRecord == null) {
			// On a cache miss, all records from the start year up to the requested year are
			// rebuilt. For a year before the start year nothing is computed and the result is
			// null.
			calculateInfoRecords(year);
			infoRecord = infoRecords.get(year);
		}
		return infoRecord;
	}

	/**
	 * not implemented, since it will always return <code>null</code>.
	 *
	 * @param year
	 *            the system year for which the info record should be returned.
	 * @return always <code>null</code>.
	 */
	@Override
	protected DepreciationInfoRecord getInfoRecordFromImplementation(final BusinessYear year) {
		return null;
	}

	/**
	 * accessor method for yes/no capability for added receipts.
	 *
	 * @return always <code>false</code>, since this strategy cannot handle added receipts.
	 */
	@Override
	public boolean canHandleAddedReceipts() {
		return false;
	}
}
