/*
 * Holds depreciation amounts chosen per business year instead of calculated ones, saves them to
 * and restores them from a depreciationplan XML element, and rolls them forward into a yearly
 * record. Amounts go in through setAmount and are keyed by BusinessYear in yearMap. getInfoRecord
 * walks from the start year to the requested year, and the end amount of one year becomes the
 * start amount of the next. readFromXML builds an object with no start year and no receipt, and
 * the start year, receipt date, amounts and expiry data are filled in from child elements and
 * attributes afterwards.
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
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * This strategy uses defined amounts of consumption for depreciation.
 * The defined amounts are set freely by {@link #setAmount(BusinessYear, BigDecimal)}.
 * There is no automatic calculation.
 *
 */
public final class DefinedAmountsDepreciationStrategy
		extends AbstractDepreciationStrategy
{
	private static final String XML_DEPRECIATION_ATT_TYPE_ATT = "definedamounts";
	private static final String XML_DEPRECIATION_START_YEAR = "businessyearstart";
	private static final String XML_DEPRECIATION_AMOUNT = "amount";
	private static final String XML_DEPRECIATION_AMOUNT_ATT_AMOUNT = "amount";
	private static final String XML_DEPRECIATION_AMOUNT_ATT_NUM_YEARS = "numyears";
	
	/**
	 * Depreciation per business year; a year with no entry depreciates zero. Keys depend on
	 * BusinessYear equality, as does the lookup in getInfoRecord.
	 */
	private final Map<BusinessYear, BigDecimal> yearMap;
	
	public DefinedAmountsDepreciationStrategy(BusinessYear startYear, int numYears, AbstractReceipt receipt) {
		super(startYear, numYears, receipt);
		yearMap = new HashMap<>();
	}
	
	/**
	 * A second call for the same year replaces the earlier amount. setReceiptsChanged marks the
	 * receipt data as changed so that values derived from it are no longer current.
	 */
	public void setAmount(BusinessYear year, BigDecimal yearSlice) {
		yearMap.put(year, yearSlice);
		setReceiptsChanged();
	}
	
	
	@Override
	public void writeToXml(XMLStreamWriter writer) throws XMLStreamException {
		// The element and attribute names written here must match the ones readFromXML looks for,
		// or a saved plan cannot be read back.
		writer.writeStartElement("depreciationplan");
		writer.writeAttribute("type", XML_DEPRECIATION_ATT_TYPE_ATT);
		writer.writeAttribute("numyears", Integer.toString(numYears));
		if (isFrozen())
			writer.writeAttribute("frozen", Numbers.BOOLEAN_TRUE_AS_STRING);
		writeExpiryDataToXML(writer);
		originalReceiptDate.writeToXml(writer);
		writer.writeStartElement(XML_DEPRECIATION_START_YEAR);
		getStartYear().writeToXML(writer);
		writer.writeEndElement();
		// One amount element per map entry. HashMap iteration order is unspecified, so the years
		// may come out in any order; the reader does not depend on their order.
		for (Map.Entry<BusinessYear, BigDecimal> yearEntry: yearMap.entrySet()) {
			writer.writeStartElement(XML_DEPRECIATION_AMOUNT);
			writer.writeAttribute(XML_DEPRECIATION_AMOUNT_ATT_AMOUNT, yearEntry.getValue().toPlainString());
			yearEntry.getKey().writeToXML(writer);
			writer.writeEndElement();
		}
		if (hasExtraDepreciation())
			getExtraDepreciation().writeToXml(writer);
		writeDependentReceiptsToXML(writer);
		writer.writeEndElement();
	}

	/**
	 * Creates a new defined amounts depreciation strategy and reads it from XML data.
	 * @param reader
	 * @param bookingAccounts 
	 * @return a depreciation strategy, filled with data from XML, or null if the XML data
	 * 				couldn't be read
	 * @throws XMLStreamException
	 */
	public static DepreciationStrategy readFromXML(XMLStreamReader reader, AccountList<BookingAccount> bookingAccounts) throws XMLStreamException {

		if (!XmlTools.isStartElement(reader, "depreciationplan"))
			return null;
		// A plan whose type attribute belongs to another strategy is rejected here, so each
		// strategy's reader only accepts its own plans.
		if (!XmlTools.getAttributeValue(reader, "type").equals(XML_DEPRECIATION_ATT_TYPE_ATT))
			return null;
		final String frozenAtt = XmlTools.getAttributeValue(reader, "frozen");
		final String numYearsAsString = XmlTools.getAttributeValue(reader, "numyears");
		// A missing or unparseable numyears gives 0, which makes the check at the end reject the
		// plan.
		final int numYears  = Numbers.getIntFromString(numYearsAsString, 0);
		// Start year and receipt stay null until the date and start-year child elements are
		// processed; the receipt is not read here.
		final DefinedAmountsDepreciationStrategy ds = new DefinedAmountsDepreciationStrategy(null, numYears, null);
		if (Numbers.getBooleanFromString(frozenAtt, false))
			ds.setFrozen();
		
		// save expiry data in temp; we can't use it until the start year has been set,
		// and the start year is in a sub element, so we don't have the value yet.
		
		final String expiryYearAsString = readExpiryYearFromXML(reader);
		final Date expiryDate = readExpiryDateFromXML(reader);
		final String expiryReason = readExpiryReasonFromXML(reader);
		final String expiryAccount = readExpiryAccountFromXML(reader);
		
		final XmlObjectBuilder<DefinedAmountsDepreciationStrategy> builder = new XmlObjectBuilder<>();
		builder.putProcessor("date", (xmlreader, strategy) -> {
				strategy.originalReceiptDate = Date.readFromXml(reader);
		});
		builder.putProcessor(XML_DEPRECIATION_START_YEAR, (xmlreader, strategy) -> {
				// Steps past the businessyearstart start tag so that BusinessYear.readFromXML sees
				// its own element.
				reader.next();
				strategy.startYear = BusinessYear.readFromXML(reader);
		});
		builder.putProcessor(XML_DEPRECIATION_AMOUNT, (xmlreader, strategy) -> {
			  // The amount attribute must be read before reader.next(), because the reader leaves
			  // this start element after that call.
			  final String amountAsString = XmlTools.getAttributeValue(reader, XML_DEPRECIATION_AMOUNT_ATT_AMOUNT);
				reader.next();
			  final BusinessYear businessYear = BusinessYear.readFromXML(reader);
			  
			  final BigDecimal amount = Numbers.getBigDecimalFromString(amountAsString, null);
			  // An entry whose amount does not parse or whose year cannot be read is dropped
			  // without error.
			  if (amount != null && businessYear != null)
			  	ds.yearMap.put(businessYear, amount);
		});
		builder.putProcessor("extradepreciation", (xmlreader, strategy) -> {
				final ExtraDepreciation ed = ExtraDepreciation.readFromXML(reader, bookingAccounts);
				if (ed != null)
					strategy.setExtraDepreciation(ed);
		});
		builder.putProcessor("dependentreceipts", (xmlreader, strategy) -> {
				strategy.readDependentReceiptsFromXML(reader);
		});
		
		builder.processReader(reader, ds, "depreciationplan");
		builder.dispose();
	
		if (expiryYearAsString != null) {
			// An expiry given as a business year is resolved against the start year that was just
			// read, which is why it had to wait until after processReader.
			BusinessYear expiryYear = BusinessYear.getBusinessYear(expiryYearAsString, ds.getStartYear());
			if (expiryYear != null) {
				ds.setExpiresDate(expiryYear.getDateStart());
				ds.setExpiresReason(expiryReason);
			}
		}
		// An explicit expiry date is applied after the expiry year, so when both are present the
		// date wins.
		if (expiryDate != null) {
			ds.setExpiresDate(expiryDate);
			ds.setExpiresReason(expiryReason);
		}
		if (expiryAccount != null) {
			// An unparseable account number becomes -1; the account is only set when the list
			// contains that number.
			final int accountNumber = Numbers.getIntFromString(expiryAccount, -1);
			if (bookingAccounts.hasAccountNumber(accountNumber))
				ds.setExpiresAccount(bookingAccounts.getByAccountNumber(accountNumber));
		}
		
		// done reading, now check if everything has been read
		if (ds.getNumYears() == 0 || ds.getOriginalReceiptDate() == null) {
			String message = "Error reading depreciation from XML: missing";
			if (ds.getNumYears() == 0)
				message += " numYears";
			if (ds.getOriginalReceiptDate() == null)	
				message += " originalReceiptDate";
			final Logger log = Logger.getLogger(DefinedAmountsDepreciationStrategy.class.getName());
			log.fine(message);
			return null;
		}
		
		return ds;
	}
	
	/**
	 * Zero or negative values are ignored and leave the old number of years in place.
	 */
	public void setNumYears(int numYears) {
		if (numYears > 0) {
			this.numYears = numYears;
			setReceiptsChanged();
		}
	}
	
	
	
	@Override
	protected DepreciationInfoRecord getInfoRecordFromImplementation(BusinessYear year) {
		return null;
	}
	
	@Override
	public DepreciationInfoRecord getInfoRecord(BusinessYear targetYear) {
		
		// The receipt amount without tax is the investment booked in the start year.
		final BigDecimal originalAmount = (BigDecimal)getMasterReceipt().getReceiptInfo(ReceiptInfo.GET_INFO_RECEIPT_AMOUNT_EXCLUDING_TAX);
		if (hasExtraDepreciation())
			getExtraDepreciation().setOriginalAmount(originalAmount);

		BusinessYear currentYear = startYear;
		
		BigDecimal totalInvest = EurConstants.ZERO;
		BigDecimal amountAtStartOfYear = EurConstants.ZERO;
		BigDecimal depreciation = EurConstants.ZERO;
		BigDecimal extraDepreciation = EurConstants.ZERO;
		BigDecimal amountAdded = EurConstants.ZERO;
		BigDecimal expiresAmount = EurConstants.ZERO;
		BigDecimal amountAtEndOfYear = EurConstants.ZERO;
		
		// Every year from startYear through targetYear is replayed. Only the last pass feeds the
		// returned record, and its start amount is the previous year's end amount.
		while (currentYear.isBeforeOrEqual(targetYear)) {
			amountAtStartOfYear = amountAtEndOfYear;
			amountAdded = DepreciationTools.calculateAmountAdded(this, currentYear);
			if (currentYear.equals(startYear))
				amountAdded = amountAdded.add(originalAmount);
			
			// Example: receipt of 1000, amounts of 300 for the start year and 300 for the next
			// year. Year 1: start 0, added 1000, depreciation 300, end 700. Year 2: start 700,
			// depreciation 300, end 400.
			depreciation = yearMap.containsKey(currentYear) ? yearMap.get(currentYear) : EurConstants.ZERO;
			extraDepreciation = hasExtraDepreciation() ? getExtraDepreciation().getAmountForYear(currentYear) : EurConstants.ZERO;
			// A defined amount larger than what remains is cut down so the book value cannot go
			// negative. For example, with 400 left and 500 defined, the depreciation becomes 400
			// and the end amount 0.
			if (Numbers.isNegative(
							amountAtStartOfYear
									.add(amountAdded)
									.subtract(depreciation)
									.subtract(extraDepreciation)))
				depreciation = amountAtStartOfYear.add(amountAdded).subtract(extraDepreciation);
			
			expiresAmount = EurConstants.ZERO;
			if (expiresIn(currentYear)) {

				// expired in this year: only the months until the expiry date are depreciated,
				// the remaining amount expires.

				int numMonthsDepreciated;
				int numMonthsInYear;

				if (currentYear.containsDate(getOriginalReceiptDate())) {
					// Example: receipt in month 4 and expiry in month 10 of the same year give 6
					// depreciated months out of 9 possible months (13 − 4), so both counts start
					// at the receipt month.
					numMonthsDepreciated = currentYear.getMonthNumber(getExpiresDate()) - currentYear.getMonthNumber(originalReceiptDate);
					numMonthsInYear = 13 - currentYear.getMonthNumber(originalReceiptDate);
				}
				else {
					// not in the current year - count months starting with January
					numMonthsDepreciated = currentYear.getMonthNumber(getExpiresDate()) - 1; // this expire date does not count itself
					numMonthsInYear = 12; // the receipt is older than the current year, so it counts full year of depreciation
				}
				
				// The year's depreciation is split by the months counted above, with weight
				// numMonthsDepreciated out of numMonthsInYear, and only the first part is kept as
				// depreciation.
				final PartitionCalculator.Partitions parts = new PartitionCalculator()
						.withAmount(depreciation)
						.withWeightsSum(numMonthsInYear)
						.withWeights(numMonthsDepreciated)
						.calculate(2);
				
				depreciation = parts.getPart(0);
				// The expired amount is whatever would otherwise remain, so amountAtEndOfYear
				// below comes out as exactly zero in the year of expiry.
				expiresAmount = amountAtStartOfYear
						.subtract(extraDepreciation)
						.add(amountAdded)
						.subtract(depreciation);
			}
			amountAtEndOfYear = amountAtStartOfYear
						.add(amountAdded)
						.subtract(depreciation)
						.subtract(extraDepreciation)
						.subtract(expiresAmount);
			totalInvest = totalInvest.add(amountAdded);
			currentYear = currentYear.followingYear();
		}
		return new DepreciationInfoRecord.DepreciationInfoRecordBuilder(targetYear)
				.withOriginalAmount(originalAmount)
				.withTotalInvestment(totalInvest)
				.withAmountStartOfYear(amountAtStartOfYear)
				.withAmountAdded(amountAdded)
				.withExtraDepreciation(extraDepreciation)
				.withDepreciation(depreciation)
				.withExpiredAmount(expiresAmount)
				.withAmountEndOfYear(amountAtEndOfYear)
				.build();
	}
		
	@Override
	public AbstractDepreciationStrategy getCopy() {
		// The copy gets its own yearMap filled with the same entries, so a later setAmount on
		// either object does not change the other.
		final DefinedAmountsDepreciationStrategy res = new DefinedAmountsDepreciationStrategy(getStartYear(), getNumYears(), getMasterReceipt());
		if (isFrozen())
			res.setFrozen();
		res.yearMap.putAll(yearMap);
		res.setExpiresDate(getExpiresDate());
		res.setExpiresReason(getExpiresReason());
		res.setExpiresAccount(getExpiresAccount());
		res.copyDependentReceipts(getDependentReceiptsMap());
		if (hasExtraDepreciation())
			res.setExtraDepreciation(getExtraDepreciation().getCopy());
		// The receipt date is set directly because it is only copied as a field here, not set
		// through a setter.
		res.originalReceiptDate = getOriginalReceiptDate();
		return res;
	}
	
	@Override
	public void update(Observable o, Object arg) {
		// nothing to do...
	}
	
	/**
	 * True only for the type value that writeToXml puts on the depreciationplan element.
	 */
	public static boolean hasXmlTypeAttribute(String attribute) {
		return XML_DEPRECIATION_ATT_TYPE_ATT.equals(attribute);
	}
	
	@Override
	public boolean canHandleAddedReceipts() {
		return true;
	}
	
	@Override
	public DepreciationType getType() {
		return DepreciationType.DEFINED_AMOUNTS;
	}

}
