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
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * Implementation of a declining balance depreciation strategy.
 */
public final class DecliningBalanceDepreciationStrategy extends AbstractDepreciationStrategy {

	/**
	 * Logger.
	 */
	private static final Logger log = Logger.getLogger(DecliningBalanceDepreciationStrategy.class.getName());

	public static final String SETTING_MAX_VALUE = "maxValue";
	public static final String SETTING_MAX_FACTOR = "maxFactor";
	
	/**
	 * The XML attribute for this depreciation type.
	 */
	public static final String XML_DEPRECIATION_ATT_TYPE_ATT = "declining";
	
	/**
	 * The XML values for the depreciation planning.
	 */
	private static final String XML_DEPRECIATION_START_YEAR_OLD = "startyear"; //$NON-NLS-1$
	private static final String XML_DEPRECIATION_START_YEAR_LINEAR_OLD = "startyearlinear"; //$NON-NLS-1$
	private static final String XML_DEPRECIATION_START_YEAR = "businessyearstart"; //$NON-NLS-1$
	private static final String XML_DEPRECIATION_START_YEAR_LINEAR = "businessyearstartlinear"; //$NON-NLS-1$
	private static final String XML_DEPRECIATION_NUM_YEARS = "numyears"; //$NON-NLS-1$
	private static final String XML_DEPRECIATION_PERCENT = "percent"; //$NON-NLS-1$
	
	private static final int MONTHS_IN_A_YEAR=12;

	
	/**
	 * A final {@link BigDecimal} for {@link #MONTHS_IN_A_YEAR}
	 */
	private static final BigDecimal BIGDECIMAL_MONTHS_IN_A_YEAR=new BigDecimal(MONTHS_IN_A_YEAR);
	
	/* the year in which the linear depreciation phase starts */
	private BusinessYear startYearLinear;
	
	/* the percentage of the residue of the original amount and
	 * the depreciation of previous years that will be depreciated
	 * for the current year */
	private BigDecimal percent;
	
	/**
	 * A map containing info records for each business year.  
	 * */
	private final Map<BusinessYear, DepreciationInfoRecord> infoRecords;
	
	/* the residue left at the end */
	private final Residue residue = new ResidueFromLastSlice(EurConstants.ONE);
	
	
	public DecliningBalanceDepreciationStrategy() {
		// This constructor is for reading from XML only. The fields are filled by readFromXML, and
		// the plan is rejected if any are left unset.
		super(null, 0, null);
		this.infoRecords= new HashMap<BusinessYear, DepreciationInfoRecord>();
	}
	
	public DecliningBalanceDepreciationStrategy(
			BusinessYear startYear, 
			int numYears, 
			BigDecimal percent, 
			BusinessYear startYearLinear,
			AbstractReceipt masterReceipt) {
		super(startYear, numYears, masterReceipt);
		this.infoRecords= new HashMap<BusinessYear, DepreciationInfoRecord>();
		this.startYearLinear=startYearLinear;
		this.percent=percent;
		// setMasterReceipt is called only for a non-null receipt. It also clears the cache.
		if(masterReceipt!=null){
			setMasterReceipt(masterReceipt);
		}
	}

	/**
	 * For the declining balance method, the original tax amount is
	 * returned in the start year of depreciation, zero in all other years.
	 * @param businessYear The business year to check.
	 * @param originalTaxAmount the tax amount of the original receipt.
	 * @return The amount that can be booked to a tax account in this business year.
	 */
	public BigDecimal getTaxDepreciatedInYear(BusinessYear businessYear,
			BigDecimal originalTaxAmount) {
		// Tax counts only in the start year, in full. Every other year returns zero.
		if(businessYear.equals(getStartYear())){
			return originalTaxAmount;
		}else{
			return EurConstants.ZERO;
		}
	}


	public BusinessYear getStartYearLinear() {
		return startYearLinear;
	}

	public void setStartYearLinear(BusinessYear startYearLinear) {
		this.startYearLinear = startYearLinear;
		invalidateInfoRecords();
		setReceiptsChanged();
	}

	public void setNumYears(int numYears) {
		this.numYears = numYears;
		invalidateInfoRecords();
		setReceiptsChanged();
	}

	public BigDecimal getPercent() {
		return percent;
	}

	public void setPercent(BigDecimal percent) {
		this.percent = percent;
		invalidateInfoRecords();
		setReceiptsChanged();
	}

	@Override
	public void setOriginalReceiptDate(Date date, BusinessYear currentBusinessYear) {
		super.setOriginalReceiptDate(date, currentBusinessYear);
		invalidateInfoRecords();
		setChanged();
		notifyObservers();
	}

	@Override
	public void setOriginalReceiptDate(int year, int month, int day,
			BusinessYear currentBusinessYear) {
		super.setOriginalReceiptDate(year, month, day, currentBusinessYear);
		invalidateInfoRecords();
		setChanged();
		notifyObservers();
	}
	
	@Override
	public void setMasterReceipt(AbstractReceipt masterReceipt) {
		super.setMasterReceipt(masterReceipt);
		invalidateInfoRecords();
	}
	
	@Override
	public void writeToXml(XMLStreamWriter writer) throws XMLStreamException {

		writer.writeStartElement("depreciationplan");
		writer.writeAttribute("type", XML_DEPRECIATION_ATT_TYPE_ATT);
		if(isFrozen()){
			writer.writeAttribute("frozen", Numbers.BOOLEAN_TRUE_AS_STRING);
		}
		
		writeExpiryDataToXML(writer);
		originalReceiptDate.writeToXml(writer);
		writer.writeStartElement(XML_DEPRECIATION_START_YEAR);
		getStartYear().writeToXML(writer);
		writer.writeEndElement();
		writer.writeStartElement(XML_DEPRECIATION_START_YEAR_LINEAR);
		getStartYearLinear().writeToXML(writer);
		writer.writeEndElement();
		XmlTools.writeXmlElement(writer,XML_DEPRECIATION_NUM_YEARS,getNumYears());
		XmlTools.writeXmlElement(writer,XML_DEPRECIATION_PERCENT,getPercent().toPlainString());
		
		if(hasExtraDepreciation()){
			getExtraDepreciation().writeToXml(writer);
		}
		
		writeDependentReceiptsToXML(writer);
		
		writer.writeEndElement();
	}

	public static DepreciationStrategy readFromXML(
			final XMLStreamReader reader,
			final AccountList<BookingAccount> bookingAccounts) throws XMLStreamException {
		
		if(!XmlTools.isStartElement(reader, "depreciationplan")){
			return null;
		}
		
		// This returns null for a depreciation plan of another type, so other strategy readers can
		// try it.
		if(!XmlTools.getAttributeValue(reader, "type").equals(XML_DEPRECIATION_ATT_TYPE_ATT)){
			return null;
		}
		
		final String frozeAtt= XmlTools.getAttributeValue(reader, "frozen");
		
		final String expiryYearAsString = AbstractDepreciationStrategy.readExpiryYearFromXML(reader);
		final Date expiryDate= AbstractDepreciationStrategy.readExpiryDateFromXML(reader);
		final String expiryReason=AbstractDepreciationStrategy.readExpiryReasonFromXML(reader);
		final String expiryAccount=AbstractDepreciationStrategy.readExpiryAccountFromXML(reader);
		
		final XmlObjectBuilder<DecliningBalanceDepreciationStrategy> builder= new XmlObjectBuilder<DecliningBalanceDepreciationStrategy>();
		builder.putProcessor("date",
			(final XMLStreamReader xmlreader, 
					final DecliningBalanceDepreciationStrategy strategy)->{
				// The processors read from the outer reader, which is the same stream that
				// processReader is given.
				strategy.originalReceiptDate = Date.readFromXml(reader);
		});
		builder.putProcessor(XML_DEPRECIATION_START_YEAR_OLD,
				(final XMLStreamReader xmlreader,
						final DecliningBalanceDepreciationStrategy strategy)->{
				
				// support old startyear notation as string
			int startYearInt = Numbers.getIntFromString(reader.getElementText(), -1);
			// The old integer notation is used only when it parses to a positive year. Otherwise
			// the start year stays unset and the read is rejected below.
			if(startYearInt>0) strategy.startYear = BusinessYear.getBusinessYear(startYearInt);
		
		});
		builder.putProcessor(XML_DEPRECIATION_START_YEAR,
				(final XMLStreamReader xmlreader,
						final DecliningBalanceDepreciationStrategy strategy)->{
				// This moves past the wrapper start element to the nested business-year element.
				reader.next();
				strategy.startYear = BusinessYear.readFromXML(reader);
		});
		builder.putProcessor(XML_DEPRECIATION_START_YEAR_LINEAR_OLD,
				(final XMLStreamReader xmlreader,
						final DecliningBalanceDepreciationStrategy strategy)->{
				
			// support old startyear notation as string
			int startYearLinearInt = Numbers.getIntFromString(reader.getElementText(), -1);
			if(startYearLinearInt>0) strategy.startYearLinear = BusinessYear.getBusinessYear(startYearLinearInt);

		});
		builder.putProcessor(XML_DEPRECIATION_START_YEAR_LINEAR,
				(final XMLStreamReader xmlreader,
						final DecliningBalanceDepreciationStrategy strategy)->{
				reader.next();
				strategy.startYearLinear = BusinessYear.readFromXML(reader);
	
		});
		builder.putProcessor(XML_DEPRECIATION_NUM_YEARS,
				(final XMLStreamReader xmlreader,
						final DecliningBalanceDepreciationStrategy strategy)->{
				strategy.numYears = Numbers.getIntFromString(reader.getElementText(),0);
		});
		builder.putProcessor(XML_DEPRECIATION_PERCENT,
				(final XMLStreamReader xmlreader,
						final DecliningBalanceDepreciationStrategy strategy)->{
				strategy.percent = Numbers.getBigDecimalFromString(reader.getElementText(),null);
		});
		builder.putProcessor("extradepreciation",
				(final XMLStreamReader reader_, 
						final DecliningBalanceDepreciationStrategy strategy)->{
				strategy.setExtraDepreciation(ExtraDepreciation.readFromXML(reader, bookingAccounts));
		});
		builder.putProcessor("dependentreceipts",
				(final XMLStreamReader reader_, 
						final DecliningBalanceDepreciationStrategy strategy)->{
				strategy.readDependentReceiptsFromXML(reader);
		});
		
		DecliningBalanceDepreciationStrategy ds = new DecliningBalanceDepreciationStrategy();
		if(Numbers.getBooleanFromString(frozeAtt, false)){
			ds.setFrozen();
		}
		
		builder.processReader(reader, ds, "depreciationplan");
		builder.dispose();
		
		// An incomplete plan is logged at fine level and gives null, not an exception.
		if(ds.getStartYear()==null
				||ds.getStartYearLinear()==null
				||ds.getNumYears()<=0
				||ds.getPercent()==null){
			String message = "Error reading depreciation from XML: missing ";
			if(ds.getStartYear()==null) message+="startyear ";
			if(ds.getStartYearLinear()==null) message+="startyearlinear ";
			if(ds.getNumYears()<=0) message+="numyears ";
			if(ds.getPercent()==null) message+="percent";
			log.fine(message);
			return null;
		}
		
		// check if depreciation already expired before
		if(expiryYearAsString!=null){
			// The old expiry year is resolved against the start year and means the first day of
			// that year. An explicit expiry date read below takes its place.
			BusinessYear expiryYear = BusinessYear.getBusinessYear(expiryYearAsString, ds.getStartYear());
			if(expiryYear!=null){
				ds.setExpiresDate(expiryYear.getDateStart());
				ds.setExpiresReason(expiryReason);
			}
		}
		
		if(expiryDate!=null){
			ds.setExpiresDate(expiryDate);
			ds.setExpiresReason(expiryReason);
		}
		if(expiryAccount!=null){
			int accountNumber=Numbers.getIntFromString(expiryAccount, -1);
			if(bookingAccounts.hasAccountNumber(accountNumber)){
				ds.setExpiresAccount(bookingAccounts.getByAccountNumber(accountNumber));
			}
		}
		
		return ds;
	}
	
	@Override
	public String toString() {
		String s = "Declining balance decpreciation\n"+super.toString();
		return s;
	}

	@Override
	public void update(Observable observable, Object obj) {
		if(!isFrozen()){
			final BusinessYear originalReceiptYear= getStartYear();
			// The receipt date follows the master receipt only while not frozen, and only when the
			// new date is still in the start year.
			if(originalReceiptYear.containsDate(getMasterReceipt().getDate())){
				originalReceiptDate=getMasterReceipt().getDate();
			}
		}
		
		invalidateInfoRecords();
	}
	
	final public static boolean hasXmlTypeAttribute(final String attribute){
		return XML_DEPRECIATION_ATT_TYPE_ATT.equals(attribute);
	}

	@Override
	public boolean canHaveExtraDepreciation() {
		return true;
	}
	
	@Override
	public void setExtraDepreciation(final ExtraDepreciation extraDepreciation) {
		super.setExtraDepreciation(extraDepreciation);
		invalidateInfoRecords();
	}
	
	@Override
	public AbstractDepreciationStrategy getCopy() {
		DecliningBalanceDepreciationStrategy res = new DecliningBalanceDepreciationStrategy(
				getStartYear(), 
				getNumYears(), 
				percent, 
				startYearLinear,
				getMasterReceipt());
		
		if(isFrozen()){
			res.setFrozen();
		}
		res.originalReceiptDate=originalReceiptDate;
		// The constructor already set the start year. It is assigned again from the field.
		res.startYear=startYear;
		
		res.setExpiresDate(getExpiresDate());
		res.setExpiresReason(getExpiresReason());
		res.setExpiresAccount(getExpiresAccount());
		res.copyDependentReceipts(getDependentReceiptsMap());
		
		if(hasExtraDepreciation()){
			res.setExtraDepreciation(getExtraDepreciation().getCopy());
		}
				
		return res;
	}
	
	/**
	 * Clear the info records.
	 */
	private void invalidateInfoRecords(){
		// infoRecords can still be null while the super constructor runs, if it calls an
		// overridden setter before this class sets the field.
		if(infoRecords!=null){
			infoRecords.clear();
		}
	}

	/**
	 * Return depreciation info for a specific business year,
	 * also caching the info records for future requests.
	 * 
	 * @param businessYear the business year for which info is requested.
	 * @return The depreciation info for the requested business year.
	 */
	@Override
	protected DepreciationInfoRecord getInfoRecordFromImplementation(
			BusinessYear businessYear) {
		
		// A changed master receipt makes all cached years stale, so they are rebuilt before the
		// lookup.
		if(getMasterReceipt().hasChanged()){
			// someone could have changed the master receipt
			// in this case we have to recalculate depreciation
			invalidateInfoRecords();
			calculateInfoRecords();
		}
		
		DepreciationInfoRecord infoRecord = infoRecords.get(businessYear);
		
		// if the business year was not calculated yet, 
		// the info records of all years get calculated and cached
		// so they don't have to be recalculated every time this method gets called
		if(infoRecord==null ){
			calculateInfoRecords();
			infoRecord = infoRecords.get(businessYear);
		}
		
		return infoRecord;
	}
	
	/**
	 * Calculate all depreciation info records
	 * and store them in a map.
	 * 
	 * Private, get the info records with #getInfoRecordFromImplementation
	 * 
	 */
	private void calculateInfoRecords(){
		
		// The depreciation base is the master receipt's amount without tax.
		BigDecimal originalAmount= (BigDecimal) getMasterReceipt().getReceiptInfo(ReceiptInfo.GET_INFO_RECEIPT_AMOUNT_EXCLUDING_TAX);
		// yearly depreciation amount in the linear phase
		BigDecimal linearDepreciationAmount=EurConstants.ZERO;
		//total amount invested
		BigDecimal totalInvest=originalAmount;

		BigDecimal amountStartOfYear=EurConstants.ZERO;
		BigDecimal extraDepreciation=EurConstants.ZERO;
		BigDecimal amountEndOfYear=originalAmount;
		
		if(hasExtraDepreciation()){
			getExtraDepreciation().setOriginalAmount(originalAmount);
		}
		
		/* if a residue is set, the depreciation will be calculated
		 * for the amount minus residue */
		originalAmount = residue.deductFromOriginalAmount(originalAmount);
		
		// This is the business year that holds the original receipt date. Its month number decides
		// whether the first year is partial.
		final BusinessYear originalYear = getStartYear().withDate(getOriginalReceiptDate());
		final BusinessYear finalYear = getStartYear().followingYear(numYears-1);

		int monthNumber = originalYear.getMonthNumber(getOriginalReceiptDate());
		
		BusinessYear year;
		BusinessYear lastYear = finalYear;
		// a partial first year moves the end of depreciation one year later
		if(monthNumber >1) {
			lastYear = finalYear.followingYear();
		}
		
		boolean inLinearPhase=false;
		
		// This counts down by the months used each year, so at the switch to the linear phase it
		// holds the months still left to depreciate.
		int totalNumberOfMonths=MONTHS_IN_A_YEAR*numYears; //total number of months this receipt is depreciated

		final Map<AbstractReceipt,Map<BusinessYear,SimpleDepreciationRecord>> addedReceiptsDepreciationMap=
				getAddedReceiptsDepreciationMap();

		//zero for the first year, count up for the next years (used to stop depreciation)
		int yearNum=0;
		year = getStartYear();
		
		while(year.isBeforeOrEqual(lastYear)){
			amountStartOfYear=amountEndOfYear;
					   
			BigDecimal depreciation=EurConstants.ZERO;
			final boolean isStartYear = year.equals(getStartYear());
			final boolean isFinalYear = year.equals(lastYear);
			
			if(year.equals(startYearLinear)){
				/*
				 * In this year the residue building method ends (no percent, but
				 * the last amount evenly split up).
				 * This is the first year of the linear depreciation phase.
				 */
				inLinearPhase=true;
							
				// The linear yearly amount is the balance at the start of the linear year spread
				// over the months still left. Example: a balance of 6000.00 and 36 months left
				// gives 6000.00 * 12 / 36 = 2000.00 a year.
				linearDepreciationAmount 
					= amountStartOfYear.multiply(BigDecimal.valueOf(MONTHS_IN_A_YEAR))
					.divide(BigDecimal.valueOf(totalNumberOfMonths),12,RoundingMode.HALF_UP)
					.setScale(2, RoundingMode.HALF_UP);
			}
			
			BigDecimal expiresAmount = calculateExpiringAmount(addedReceiptsDepreciationMap, year);			
			final BigDecimal amountAdded = DepreciationTools.calculateAmountAdded(this, year);

			if(hasExtraDepreciation()){
				extraDepreciation= getExtraDepreciation().getAmountForYear(year);
			}
			
			int numMonths;
			if(isStartYear){
				/* season based depreciation:
				 * remaining months of this year */
				numMonths = DepreciationTools.monthsRemainingInYear(year, originalReceiptDate);
			}else if(totalNumberOfMonths >= MONTHS_IN_A_YEAR){
				numMonths = 12;
			}else{
				numMonths = totalNumberOfMonths;
			}
			
			// In the linear phase the amount is not scaled by months, because
			// linearDepreciationAmount is already a yearly figure.
			if(inLinearPhase){
				//split up the remaining residue equally over the remaining years
				if(isFinalYear){
					depreciation=amountStartOfYear;
				}else{
					depreciation=linearDepreciationAmount;
				}
			}else{
				//depreciation is a certain percentage of the residue from the last year
				depreciation=  amountStartOfYear.multiply(getPercent()).divide(EurConstants.ONEHUNDRED,12, RoundingMode.HALF_UP).setScale(2,RoundingMode.HALF_UP);
				// calculate partial depreciation iff start month is not january
				depreciation = scaleForNumberOfMonths(depreciation, numMonths);
			}
			
			// The depreciation of dependent receipts is added only in the year that holds their
			// date added, and never for deleted receipts.
			for (final DependentDepreciationRecord record : getDependentReceipts()) {
				if(!record.getReceipt().isDeleted()){
					final Map<BusinessYear,SimpleDepreciationRecord> receiptMap=addedReceiptsDepreciationMap.get(record.getReceipt());
					if(receiptMap!=null
							&&year.containsDate(record.getDateAdded())){
						final BigDecimal receiptAmount = receiptMap.get(year).depreciation;
						if(receiptAmount!=null){
							depreciation=depreciation.add(receiptAmount);
						}
					}
				}
			}
			
			// For a receipt that expires this year, its full-year share is replaced by its share
			// up to expiry. In the linear phase the linear amount is lowered by its share as well.
			for (final DependentDepreciationRecord record : getDependentReceipts()) {
				if(!record.getReceipt().isDeleted()
						&&record.getDateExpires()!=null
						&&year.containsDate(record.getDateExpires())){
					final Map<BusinessYear,SimpleDepreciationRecord> receiptMap=addedReceiptsDepreciationMap.get(record.getReceipt());
					final SimpleDepreciationRecord depRecord=receiptMap.get(year);
					depreciation=depreciation.subtract(depRecord.depreciation)
							.add(depRecord.depreciationOnExpiry);
					if(inLinearPhase){
						linearDepreciationAmount=linearDepreciationAmount.subtract(depRecord.depreciation);
					}
				}
			}
			
			// extra depreciation must not deplete amount start of year (partial receipt reversal)
			if(Numbers.isNegative(residue.deductFromLastSlice(amountStartOfYear).subtract(extraDepreciation))){
				extraDepreciation=residue.deductFromLastSlice(amountStartOfYear);
			}
			
			// The final year takes everything that is left above the residue, whatever the
			// percentage or linear amount would have given.
			if(isFinalYear){
				// the last year is special - all the rest to zero
				depreciation=residue.deductFromLastSlice(amountStartOfYear.add(amountAdded).subtract(extraDepreciation));
			}
			
			// If depreciation plus extra depreciation would take the balance below the residue,
			// depreciation is reduced to what remains. It is never made negative.
			if(Numbers.isNegative(residue.deductFromLastSlice(amountStartOfYear.add(amountAdded).subtract(depreciation).subtract(extraDepreciation)))){
				// the remaining amount must not become negative
				depreciation=residue.deductFromLastSlice(amountStartOfYear.add(amountAdded).subtract(extraDepreciation));
				if(Numbers.isNegative(depreciation)){
					//don't use negative depreciation
					depreciation=EurConstants.ZERO;
				}
			}
			
			// Expires Date
			if(getExpiresDate()!=null && year.containsDate(getExpiresDate())){

				// correct depreciation if the depreciation expires in this year
				final int numMonthsDepreciated;
				final int numMonthsInYear;
				
				// In the year that holds the receipt date, only the months from the receipt month
				// onward count toward the partition. Example: receipt in month 4 and expiry in
				// month 10 gives 6 of 9 months. In later years it is expiry month minus 1 out of
				// 12.
				if(year.containsDate(getOriginalReceiptDate())){
					numMonthsDepreciated=year.getMonthNumber(getExpiresDate()) -year.getMonthNumber(originalReceiptDate);
					numMonthsInYear=13-year.getMonthNumber(originalReceiptDate);
				}else{
					numMonthsDepreciated=year.getMonthNumber(getExpiresDate()) -1;
					numMonthsInYear=12;
				}
				
				// recalculate depreciation
				final PartitionCalculator.Partitions parts= new PartitionCalculator()
						.withAmount(depreciation)
						.withWeightsSum(numMonthsInYear)
						.withWeights(numMonthsDepreciated)
						.calculate(2);
				depreciation=parts.getPart(0);
				// amount is changed - expired amount is the amount left over
				expiresAmount = amountStartOfYear.subtract(extraDepreciation).add(amountAdded).subtract(depreciation);
				
			}
			
			
			// Stops regular depreciation once yearNum passes numYears. When the receipt date is in
			// the first month (monthNumber 1), the first year was a full year, so the year with
			// yearNum == numYears is already past the end and gets zero as well.
			if(yearNum>numYears || (yearNum==numYears && monthNumber==1)){
				//number of years is reached and the regular depreciation for
				//this year is over or the receipt occurred in this year and the
				//regular depreciation of this year is over
				
				depreciation=EurConstants.ZERO;
			}
	
			// The year's end balance becomes the next year's start balance on the next loop pass.
			amountEndOfYear = 
					amountStartOfYear
					.subtract(depreciation)
					.subtract(extraDepreciation)
					.subtract(expiresAmount)
					.add(amountAdded);
			
			totalInvest=totalInvest.add(amountAdded);
			
			// store infoRecords itself for faster result if next year is called
			infoRecords.put(
					year,
					new DepreciationInfoRecord.DepreciationInfoRecordBuilder(year)
						.withOriginalAmount(originalAmount)
						.withTotalInvestment(totalInvest)
						.withAmountStartOfYear(isStartYear?EurConstants.ZERO:amountStartOfYear)
						.withAmountAdded(isStartYear?amountAdded.add(originalAmount):amountAdded)
						.withExtraDepreciation(extraDepreciation)
						.withDepreciation(depreciation)
						.withExpiredAmount(expiresAmount)
						.withAmountEndOfYear(amountEndOfYear)
						.build()
					);
			
			
			year=year.followingYear();
			totalNumberOfMonths-=numMonths;
		   
		   yearNum++;
		}
	}
	
	
	
	
	

	private BigDecimal calculateExpiringAmount(
			final Map<AbstractReceipt, Map<BusinessYear, SimpleDepreciationRecord>> addedReceiptsDepreciationMap,
			final BusinessYear year) {
		// The expiring amounts of all dependent receipts that are not deleted are summed for this
		// year. Receipts with no record for the year add nothing.
		return getDependentReceipts().stream()
					.filter(record->!record.getReceipt().isDeleted())
					.map(record->addedReceiptsDepreciationMap.get(record.getReceipt()))
					.map(map->map.get(year))
					.filter(rec->rec!=null)
					.map(rec->rec.expiringAmount)
					.reduce(EurConstants.ZERO, (a,b)->a.add(b));
	}
	
	/**
	 * Scale a yearly depreciation to the given number of months
	 * and round it to two digits.
	 */
	private BigDecimal scaleForNumberOfMonths(BigDecimal depreciation, int numMonths){
		
		// The amount is always rounded to 2 places. For a partial year it is first scaled by
		// numMonths/12 at 12 places.
		if(numMonths!=MONTHS_IN_A_YEAR){
			depreciation=depreciation.multiply(BigDecimal.valueOf(numMonths))
					.divide(BIGDECIMAL_MONTHS_IN_A_YEAR,12,RoundingMode.HALF_UP)
					.setScale(2, RoundingMode.HALF_UP);
		}else{
			depreciation=depreciation.setScale(2, RoundingMode.HALF_UP);
		}
		
		return depreciation;
	}

	private Map<AbstractReceipt, Map<BusinessYear, SimpleDepreciationRecord>> getAddedReceiptsDepreciationMap() {

		final Map<AbstractReceipt, Map<BusinessYear, SimpleDepreciationRecord>> result
			= new HashMap<>();
		BusinessYear finalYear = getStartYear().followingYear(numYears-1);	
		// This is the number of months of the last year that falls after a partial first year. If
		// it is nonzero, the dependent receipts run one year longer, which matches lastYear in
		// calculateInfoRecords.
		final int monthsInFinalYear=DepreciationTools.monthsInYearBefore(getStartYear(), originalReceiptDate);
		if(monthsInFinalYear>=1){
			finalYear = finalYear.followingYear();
		}
		
		for (final DependentDepreciationRecord record : getDependentReceipts()) {

			// find initial amount and amount for linear depreciation phase
			final Map<BusinessYear,SimpleDepreciationRecord> receiptDepreciationMap=
					new HashMap<>();
			boolean isInLinearPhase=false;
			final AbstractReceipt receipt = record.getReceipt();
			final Date dateAdded= record.getDateAdded();
			final BusinessYear receiptStartYear=getStartYear().withDate(dateAdded);
			final int monthsInFirstYear = DepreciationTools.monthsRemainingInYear(receiptStartYear, dateAdded);
			BigDecimal receiptAmount = (BigDecimal) record.getReceipt().getReceiptInfo(ReceiptInfo.GET_INFO_RECEIPT_AMOUNT_EXCLUDING_TAX);
			BigDecimal linearAmount=EurConstants.ZERO;
			int numYears=0;
			for(BusinessYear year=receiptStartYear;year.isBefore(finalYear);year=year.followingYear()){
		   		  numYears++;
			}
			// These are the months of the receipt from its date added to the end. It counts down
			// each year so the linear amount splits only the months still left.
			int totalMonthsForReceipt = monthsInFirstYear+monthsInFinalYear+MONTHS_IN_A_YEAR*(numYears-1);
			
			// calculate amount for each business year separately based on the info of the previous business year
			BusinessYear year = receiptStartYear;
			while(year.isBeforeOrEqual(finalYear)){
				final int numMonthsThisYear;
				if(year.equals(receiptStartYear)){
					numMonthsThisYear = monthsInFirstYear;
				}else if(year.equals(finalYear)){
					numMonthsThisYear = monthsInFinalYear;
				}else{
					numMonthsThisYear = 12;
				}
				
				if(year.equals(startYearLinear)){	
					/*
					 * In this year the linear depreciation method starts (no percent, but
					 * the last amount evenly split up).
					 */
					isInLinearPhase=true;			 
					// The linear amount for a dependent receipt is its remaining amount spread
					// evenly over the months it still has left.
					linearAmount 
						= receiptAmount.multiply(BigDecimal.valueOf(MONTHS_IN_A_YEAR))
						.divide(BigDecimal.valueOf(totalMonthsForReceipt),12,RoundingMode.HALF_UP)
						.setScale(2, RoundingMode.HALF_UP);
				}
				
				BigDecimal depreciationAmount;
				if(isInLinearPhase){
					
					if(year.equals(finalYear)){
						// last year - all the rest
						depreciationAmount = receiptAmount;
					}else{
						depreciationAmount = linearAmount;
					}
				}else{
					// declining balance phase
					depreciationAmount = receiptAmount.multiply(percent)
						.divide(EurConstants.ONEHUNDRED,12, RoundingMode.HALF_UP);
					
					depreciationAmount = scaleForNumberOfMonths(depreciationAmount,numMonthsThisYear);
					
					
				}
				
				// depreciation shouldn't be higher than receipt
				if(Numbers.isNegative(receiptAmount.subtract(depreciationAmount))) {
					depreciationAmount = receiptAmount;
				}
				
				// expires date
				BigDecimal expiringAmount=EurConstants.ZERO;
				BigDecimal depreciationOnExpiry=depreciationAmount;
				
				if(record.getDateExpires()!=null
						&&year.containsDate(record.getDateExpires())){
					// correct depreciation if the depreciation expires in this year
					final int numMonthsDepreciated;
					
					if(year.equals(receiptStartYear)){
						numMonthsDepreciated=DepreciationTools.monthsBetween(record.getDateAdded(),record.getDateExpires());
					}else{
						numMonthsDepreciated=year.getMonthNumber(record.getDateExpires()) -1;
					}
					
					final PartitionCalculator.Partitions parts= new PartitionCalculator()
							.withWeightsSum(numMonthsThisYear)
							.withWeights(numMonthsDepreciated)
							.withAmount(depreciationAmount)
							.calculate(2);
					
					depreciationOnExpiry=parts.getPart(0);
					// The part of the receipt that is not depreciated in its expiry year counts as
					// expired, so the remaining amount goes to zero.
					expiringAmount=receiptAmount.subtract(depreciationOnExpiry);
				}				
				
				receiptDepreciationMap.put(
						year,
						new SimpleDepreciationRecord(
								year,
								receiptAmount,
								depreciationAmount,
								depreciationOnExpiry,
								expiringAmount,
								numMonthsThisYear
								));
				totalMonthsForReceipt -=numMonthsThisYear;
				year=year.followingYear();
				// The next year's amount is this year's amount minus the depreciation and any
				// expired part.
				receiptAmount=receiptAmount.subtract(depreciationOnExpiry).subtract(expiringAmount);
			}
			result.put(receipt, receiptDepreciationMap);
		}
		
		return result;
		
	}

	@Override
	public boolean canHandleAddedReceipts() {
		return true;
	}
	@Override
	public DepreciationType getType() {
		return DepreciationType.DECLINING_BALANCE;
	}
}
