/*
 * Holds the depreciation data that every strategy shares and derives yearly bookings and a summary
 * table from it. The shared data are the start year, the number of years, the master receipt this
 * depreciation belongs to, an optional extra depreciation, an optional expiry date with its reason
 * and account, and the dependent receipts it regulates. Subclasses supply the per-year figures
 * through getInfoRecordFromImplementation. getInfoRecord fills in the years those figures do not
 * cover, and supplementPayments and getDepreciationTableAsHTML consume the result. Every mutator
 * ends in setReceiptsChanged, which notifies the master, the dependents and this object's own
 * observers. Dependent receipts read from XML are held only as receipt numbers until
 * resolveDependentReceipts is called, and they must be resolved before they are written again.
 */
package de.fenbebex.eur.depreciation;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.datetools.Date;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.kernels.HtmlContentsHelper;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.Receipt;
import de.fenbebex.eur.receipt.ReceiptGroup;
import de.fenbebex.eur.receipt.ReceiptSupplement;
import de.fenbebex.eur.receipt.payment.AmountExclTax;
import de.fenbebex.eur.receipt.payment.Payment;
import de.fenbebex.eur.receipt.payment.PaymentFactory;
import de.fenbebex.eur.receipt.payment.Payments;
import de.fenbebex.htmltools.HtmlBodyElement;
import de.fenbebex.htmltools.HtmlTable;
import de.fenbebex.htmltools.HtmlTools;
import de.fenbebex.tools.CollectionUtils;
import de.fenbebex.tools.Numbers;
import de.fenbebex.xmltools.XmlObjectBuilder;
import de.fenbebex.xmltools.XmlTools;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/*******************************************************************************
 * This class groups the shared functionality of classes implementing depreciation strategies.
 ******************************************************************************/
public abstract class AbstractDepreciationStrategy extends DepreciationStub implements DepreciationStrategy, ReceiptSupplement {
	/**
	 * CSS classes for the summary table: left, middle and right cells, "amount" variants for
	 * figure rows, and "expired" for the full-width expiry reason row.
	 */
	private static final String CSS_CLASS_MIDCELL = "midcell";
	private static final String CSS_CLASS_RIGHTCELL = "rightcell";
	private static final String CSS_CLASS_LEFTCELL = "leftcell";
	private static final String CSS_CLASS_MIDCELL_AMOUNT = "midcell amount";
	private static final String CSS_CLASS_RIGHTCELL_AMOUNT = "rightcell amount";
	private static final String CSS_CLASS_EXPIRED_CELL = "expired";
	public static final String SETTING_DEPRECIATION_DEFAULT_ACCOUNT = "defaultAccount";
	public static final String SETTING_DEPRECIATION_FINAL_YEAR_ACCOUNT = "finalYearAccount";

	/**
	 * start year token in XML file
	 */
	protected static final String XML_DEPRECIATION_STARTYEAR = "startyear";

	/**
	 * number of years token in XML file
	 */
	protected static final String XML_DEPRECIATION_ATT_NUMYEARS = "numyears";

	/**
	 * Expiry attribute names. Writing always uses the date attribute, while the year attribute is
	 * only ever read, through readExpiryYearFromXML.
	 */
	protected static final String XML_DEPRECIATION_EXPIRES_ATT_YEAR = "expiresyear";

	protected static final String XML_DEPRECIATION_EXPIRES_ATT_DATE = "expiresdate";

	protected static final String XML_DEPRECIATION_EXPIRES_ATT_REASON = "expiresreason";

	protected static final String XML_DEPRECIATION_EXPIRES_ATT_ACCOUNT = "expiresaccount";

	/**
	 * Wrapper element around all dependent receipt records of one depreciation.
	 */
	protected static final String XML_DEPRECIATION_DEPENDENT_RECEIPTS = "dependentreceipts";

	/**
	 * year to start depreciation in
	 */
	protected BusinessYear startYear;

	/**
	 * number of years to depreciate
	 */
	protected int numYears;

	/**
	 * The receipt that this depreciation is part of.
	 */
	private AbstractReceipt masterReceipt;

	/**
	 * Links a regulated receipt to the date it was added and an optional expiry date and reason.
	 * The public constructor takes a live receipt. The private one, used by readFromXml, stores
	 * only a receipt number and leaves receipt null until resolveReceipt runs.
	 */
	public static class DependentDepreciationRecord {
		static final String XML_MAIN_TAG = "dependentreceipt";
		private static final String XML_RECEIPT_NUMBER_ATT = "receiptnumber";
		private static final String XML_EXPIRES_YEAR = "expiresyear";
		private static final String XML_EXPIRES_DATE = "expiresdate";
		private static final String XML_EXPIRES_REASON = "expiresreason";
		/**
		 * Set only by the XML constructor, and 0 for records created from a live receipt.
		 */
		private int receiptNumber;
		private AbstractReceipt receipt;
		private final Date dateAdded;
		private Date dateExpires;
		private String reasonExpires;

		public DependentDepreciationRecord(AbstractReceipt receipt, Date dateAdded) {
			this.receipt = receipt;
			this.dateAdded = dateAdded;
		}

		private DependentDepreciationRecord(int receiptNumber, Date dateAdded) {
			this.receiptNumber = receiptNumber;
			this.dateAdded = dateAdded;
		}

		public Date getDateExpires() {
			return dateExpires;
		}

		public void setDateExpires(Date dateExpires) {
			this.dateExpires = dateExpires;
		}

		public String getReasonExpires() {
			return reasonExpires;
		}

		public void setReasonExpires(String reasonExpires) {
			this.reasonExpires = reasonExpires;
		}

		public AbstractReceipt getReceipt() {
			return receipt;
		}

		public Date getDateAdded() {
			return dateAdded;
		}

		public void resolveReceipt(final ReceiptGroup receiptGroup) {
			this.receipt = receiptGroup.getByNumber(receiptNumber);
		}

		/**
		 * Map.get yields null for an unknown number, and addResolvedRecord then drops the record.
		 */
		public void resolveReceipt(final Map<Integer, AbstractReceipt> receiptMap) {
			this.receipt = receiptMap.get(receiptNumber);
		}

		/**
		 * Built through the public constructor, so the copy refers to the same receipt and Date
		 * instances and its receiptNumber stays 0.
		 */
		public DependentDepreciationRecord getCopy() {
			DependentDepreciationRecord res = new DependentDepreciationRecord(receipt, dateAdded);
			res.dateExpires = dateExpires;
			res.reasonExpires = reasonExpires;
			return res;
		}

		/**
		 * Needs a resolved receipt, because the number is taken from receipt.getNumber(). Expiry
		 * date and reason are child elements and are written only when set.
		 */
		void writeToXML(final XMLStreamWriter writer) throws XMLStreamException {
			writer.writeStartElement(XML_MAIN_TAG);
			writer.writeAttribute(XML_RECEIPT_NUMBER_ATT, Integer.toString(receipt.getNumber()));
			// StAX attributes must precede any child content, so the added date's attributes go
			// out before the optional expiry children.
			dateAdded.writeAttributesToXml(writer);
			if (dateExpires != null) {
				writer.writeStartElement(XML_EXPIRES_DATE);
				writer.writeCharacters(dateExpires.toString());
				writer.writeEndElement();
			}
			if (reasonExpires != null) {
				writer.writeStartElement(XML_EXPIRES_REASON);
				writer.writeCharacters(reasonExpires);
				writer.writeEndElement();
			}
			writer.writeEndElement();
		}

		/**
		 * Returns null unless the reader is on a dependentreceipt start element. A missing or
		 * unparsable receipt number is passed to getIntFromString with -1 as fallback.
		 * processReader consumes the children up to the closing tag.
		 */
		static DependentDepreciationRecord readFromXml(final XMLStreamReader reader) throws XMLStreamException {
			if (XmlTools.isStartElement(reader, XML_MAIN_TAG)) {
				final Date dateAdded = Date.readFromXml(reader, XML_MAIN_TAG);
				final String receiptNumberAsString = XmlTools.getAttributeValue(reader, XML_RECEIPT_NUMBER_ATT);
				final int receiptNumber = Numbers.getIntFromString(receiptNumberAsString, -1);
				final DependentDepreciationRecord result = new DependentDepreciationRecord(receiptNumber, dateAdded);
				final XmlObjectBuilder<DependentDepreciationRecord> builder = new XmlObjectBuilder<>();
				// An expiresyear child becomes an expiry date at the start of that business year,
				// so both the year form and the date form end up in dateExpires.
				builder.putProcessor(XML_EXPIRES_YEAR, (xmlreader, record) -> {
					final BusinessYear year = BusinessYear.readFromXML(reader);
					if (year != null) {
						record.setDateExpires(year.getDateStart());
					}
				});
				builder.putProcessor(XML_EXPIRES_DATE, (xmlreader, record) -> {
					final String dateAsISO = reader.getElementText();
					final Date date = Date.fromISOString(dateAsISO);
					record.setDateExpires(date);
				});
				builder.putProcessor(XML_EXPIRES_REASON, (xmlreader, record) -> {
					final String reason = reader.getElementText();
					record.setReasonExpires(reason);
				});
				builder.processReader(reader, result, XML_MAIN_TAG);
				return result;
			}
			return null;
		}
	}

	/**
	 * simple class for output of depreciation amounts
	 */
	static class SimpleDepreciationRecord {
		BusinessYear year;
		BigDecimal amountStartOfYear;
		BigDecimal depreciation;
		BigDecimal depreciationOnExpiry;
		BigDecimal expiringAmount;
		int numberOfMonths;

		public SimpleDepreciationRecord(BusinessYear year, BigDecimal amountStartOfYear, BigDecimal depreciation,
										BigDecimal depreciationOnExpiry, BigDecimal expiringAmount, int numberOfMonths) {
			super();
			this.year = year;
			this.amountStartOfYear = amountStartOfYear;
			this.depreciation = depreciation;
			this.depreciationOnExpiry = depreciationOnExpiry;
			this.expiringAmount = expiringAmount;
			this.numberOfMonths = numberOfMonths;
		}
	}

	/**
	 * Keyed by receipt object, so adding the same receipt again replaces its record and discards
	 * its expiry data. HashMap order is unspecified, so XML output order may vary.
	 */
	private final Map<AbstractReceipt, DependentDepreciationRecord> dependentReceipts = new HashMap<>();
	/**
	 * Non-null only between readDependentReceiptsFromXML and resolveDependentReceipts.
	 */
	private List<DependentDepreciationRecord> unresolvedDependentReceipts;

	/**
	 * Original date of creation of the receipt
	 */
	protected Date originalReceiptDate;

	/**
	 * extra depreciation storage
	 */
	private ExtraDepreciation extraDepreciation;

	/**
	 * Once set, years starting after expiresDate are not depreciated. The year containing it books
	 * the remaining amount as expired on expiresAccount.
	 */
	private Date expiresDate;
	private String expiresReason;
	private BookingAccount expiresAccount;

	/**
	 * No method in this class resets it to false.
	 */
	private boolean isFrozen = false;

	/**
	 * @param startYear     business year to start depreciation in
	 * @param numYears      number of years to divide amount over
	 * @param masterReceipt the associated receipt
	 */
	public AbstractDepreciationStrategy(BusinessYear startYear, int numYears, AbstractReceipt masterReceipt) {
		this.startYear = startYear;
		this.numYears = numYears;
		// Called after startYear is assigned, because setMasterReceipt checks startYear when
		// deciding whether to take over the receipt's date.
		setMasterReceipt(masterReceipt);
	}

	@Override
	public void setMasterReceipt(AbstractReceipt masterReceipt) {
		// Stops observing the previous master so its changes no longer reach this strategy.
		if (getMasterReceipt() != null) {
			getMasterReceipt().deleteObserver(this);
		}
		this.masterReceipt = masterReceipt;
		// Takes the master's date when none is known yet, or when it lies inside the start year. A
		// master dated in a later year leaves an existing original date untouched.
		if (masterReceipt != null && (originalReceiptDate == null || (startYear != null && startYear.containsDate(masterReceipt.getDate())))) {
			originalReceiptDate = masterReceipt.getDate();
		}
		if (masterReceipt != null) {
			masterReceipt.addObserver(this);
		}
	}

	public AbstractReceipt getMasterReceipt() {
		return masterReceipt;
	}

	/**
	 * Besides registering the receipt, this gives it a DependentDepreciationStrategy pointing at
	 * the master, then notifies everyone.
	 */
	public void addDependentReceipt(final AbstractReceipt receipt, final Date dateAdded) {
		dependentReceipts.put(receipt, new DependentDepreciationRecord(receipt, dateAdded));
		receipt.setDepreciationStrategy(new DependentDepreciationStrategy(masterReceipt, receipt));
		setReceiptsChanged();
	}

	/**
	 * Returns null if the receipt was not registered, and notifies in either case. The receipt
	 * keeps the strategy it was given by addDependentReceipt.
	 */
	public DependentDepreciationRecord removeDependentReceipt(final AbstractReceipt receipt) {
		DependentDepreciationRecord record = dependentReceipts.remove(receipt);
		setReceiptsChanged();
		return record;
	}

	/**
	 * Receipts that are not registered are ignored without notification.
	 */
	public void expireDependentReceipt(AbstractReceipt receipt, Date dateExpires, String reasonExpires) {
		DependentDepreciationRecord record = dependentReceipts.get(receipt);
		if (record != null) {
			record.setDateExpires(dateExpires);
			record.setReasonExpires(reasonExpires);
			setReceiptsChanged();
		}
	}

	/**
	 * Skips deleted receipts and returns a fresh list. This relies on each map record holding a
	 * non-null receipt, which addDependentReceipt guarantees.
	 */
	public Collection<DependentDepreciationRecord> getDependentReceiptsAddedInYear(BusinessYear year) {
		return dependentReceipts.values().stream()
				.filter(record -> !record.getReceipt().isDeleted())
				.filter(record -> year.containsDate(record.dateAdded))
				.collect(Collectors.toList());
	}

	/**
	 * Read-only live view, so later additions and removals show through.
	 */
	public Collection<DependentDepreciationRecord> getDependentReceipts() {
		return Collections.unmodifiableCollection(dependentReceipts.values());
	}

	/**
	 * Whether dependent receipts (receipts regulated by this depreciation) are present.
	 */
	public boolean hasDependentReceipts() {
		return !dependentReceipts.isEmpty();
	}

	public boolean isDependentReceipt(final Receipt receipt) {
		return dependentReceipts.containsKey(receipt);
	}

	public boolean isMasterReceipt(final Receipt receipt) {
		return masterReceipt == receipt;
	}

	@Override
	public int getNumYears() {
		return numYears;
	}

	/**
	 * Counts calendar years from the start year to currentYear inclusive. For example, a start
	 * year beginning in year N and a current year beginning in N+2 give 3. Without an original
	 * date, 1 is returned.
	 */
	public int getMinNumYears(BusinessYear currentYear) {
		if (getOriginalReceiptDate() == null) {
			return 1;
		}
		return currentYear.getDateStart().getYear() - getStartYear().getDateStart().getYear() + 1;
	}

	@Override
	public Date getOriginalReceiptDate() {
		return originalReceiptDate;
	}

	@Override
	public void setOriginalReceiptDate(Date originalReceiptDate, BusinessYear currentBusinessYear) {
		this.originalReceiptDate = originalReceiptDate;
		// The start year follows the new date and is derived from currentBusinessYear via
		// withDate.
		startYear = currentBusinessYear.withDate(originalReceiptDate);
		setReceiptsChanged();
	}

	@Override
	public void setOriginalReceiptDate(int year, int month, int day, BusinessYear currentBusinessYear) {
		setOriginalReceiptDate(Date.getDate(year, month, day), currentBusinessYear);
	}

	@Override
	public BusinessYear getStartYear() {
		return startYear;
	}

	@Override
	public boolean isDepreciatedInYear(BusinessYear year) {
		// Active in every year up to and including the one containing the expiry date. Only years
		// whose start lies after that date return false, so a date equal to the year start still
		// counts.
		if (expiresDate != null && expiresDate.isBefore(year.getDateStart())) {
			return false;
		}
		return true;
	}

	/**
	 * Whether the depreciation is frozen.
	 */
	public boolean isFrozen() {
		return isFrozen;
	}

	public void setFrozen() {
		this.isFrozen = true;
	}

	/**
	 * Freezes only when the original receipt date falls in the given year. Otherwise the frozen
	 * state is left as it is.
	 */
	public void checkToFreeze(final BusinessYear currentBusinessYear) {
		if (currentBusinessYear.containsDate(originalReceiptDate)) {
			this.setFrozen();
		}
	}

	/**
	 * Order: the master is notified first, then the dependents, with all of them marked changed
	 * before any is notified, and finally this object's own observers.
	 */
	protected void setReceiptsChanged() {
		if (masterReceipt != null) {
			masterReceipt.setChanged();
			masterReceipt.notifyObservers();
		}
		dependentReceipts.keySet().forEach(AbstractReceipt::setChanged);
		dependentReceipts.keySet().forEach(AbstractReceipt::notifyObservers);
		this.setChanged();
		this.notifyObservers();
	}

	@Override
	public boolean hasExtraDepreciation() {
		return extraDepreciation != null;
	}

	@Override
	public boolean canHaveExtraDepreciation() {
		// The base class never permits extra depreciation.
		return false;
	}

	@Override
	public ExtraDepreciation getExtraDepreciation() {
		return extraDepreciation;
	}

	@Override
	public void setExtraDepreciation(ExtraDepreciation extraDepreciation) {
		// Swaps observer registration the same way setMasterReceipt does, so only the current
		// extra depreciation is observed.
		if (this.extraDepreciation != null) {
			this.extraDepreciation.deleteObserver(this);
		}
		this.extraDepreciation = extraDepreciation;
		if (extraDepreciation != null) {
			extraDepreciation.addObserver(this);
		}
		setReceiptsChanged();
	}

	@Override
	public DepreciationInfoRecord getInfoRecord(BusinessYear year) {
		// A subclass record wins. Years before the start year get an empty record. Later years
		// carry forward the end amount of the last year the subclass covers. If subclass records
		// end at 100, a later year shows 100 at start and at end. If the expiry date falls in that
		// year, the 100 is shown as expired instead.
		DepreciationInfoRecord infoRecord = getInfoRecordFromImplementation(year);
		if (infoRecord == null) {
			if (year.isBefore(startYear)) {
				infoRecord = new DepreciationInfoRecord.DepreciationInfoRecordBuilder(year).build();
			} else {
				DepreciationInfoRecord lastRecord = getInfoRecordFromImplementation(startYear);
				// Walks year by year until the subclass returns null. The start year itself must
				// yield a record for lastRecord to be usable.
				while (getInfoRecordFromImplementation(lastRecord.getYear().followingYear()) != null) {
					lastRecord = getInfoRecordFromImplementation(lastRecord.getYear().followingYear());
				}
				if (expiresIn(year)) {
					infoRecord = new DepreciationInfoRecord.DepreciationInfoRecordBuilder(year)
							.withOriginalAmount(lastRecord.getOriginalAmount())
							.withAmountStartOfYear(lastRecord.getAmountEndOfYear())
							.withExpiredAmount(lastRecord.getAmountEndOfYear())
							.build();
				} else {
					infoRecord = new DepreciationInfoRecord.DepreciationInfoRecordBuilder(year)
							.withOriginalAmount(lastRecord.getOriginalAmount())
							.withAmountStartOfYear(lastRecord.getAmountEndOfYear())
							.withAmountEndOfYear(lastRecord.getAmountEndOfYear())
							.build();
				}
			}
		}
		return infoRecord;
	}

	protected abstract DepreciationInfoRecord getInfoRecordFromImplementation(BusinessYear year);

	/**
	 * Replaces the payments by those regulating the depreciation for the year.
	 */
	@Override
	public void supplementPayments(BusinessYear currentBusinessYear, Collection<Payment> payments) {
		if (currentBusinessYear == null) {
			throw new IllegalStateException("AbstractDepreciationStrategy.supplementPayments needs current business year passed!");
		}
		DepreciationInfoRecord info = getInfoRecord(currentBusinessYear);
		if (info == null) {
			return;
		}
		Collection<Payment> newPayments = new ArrayList<>();
		if (!payments.isEmpty()) {
			// All new depreciation payments use the booking account of an arbitrary input payment.
			final BookingAccount account = CollectionUtils.anyOf(payments).get().getBookingAccount();
			if (currentBusinessYear.equals(startYear)) {
				newPayments.addAll(Payments.getTaxSlicesFromPayments(payments));
			}

			if (!Numbers.isZero(info.getDepreciation())) {
				Payment payment = PaymentFactory.createPaymentFromAmount(account, null, null, new AmountExclTax(info.getDepreciation()), null);
				newPayments.add(payment);
			}
			// Unlike the other two amounts, this payment is added whenever an extra depreciation
			// exists, even with a zero amount.
			if (hasExtraDepreciation()) {
				Payment payment = PaymentFactory.createPaymentFromAmount(getExtraDepreciation().getAccount(), null, null, new AmountExclTax(info.getExtraDepreciation()), null);
				newPayments.add(payment);
			}
			if (!Numbers.isZero(info.getExpiredAmount())) {
				Payment payment = PaymentFactory.createPaymentFromAmount(getExpiresAccount(), null, null, new AmountExclTax(info.getExpiredAmount()), null);
				newPayments.add(payment);
			}
		}
		// Cleared and refilled rather than replaced, so the caller's own collection reference sees
		// the result.
		payments.clear();
		payments.addAll(newPayments);
	}

	@Override
	public void supplementAccountNumbers(Set<Integer> accountNumbers) {
		if (hasExtraDepreciation()) {
			final BookingAccount account = getExtraDepreciation().getAccount();
			accountNumbers.add(account.getAccountNumber());
		}
		if (getExpiresAccount() != null) {
			accountNumbers.add(getExpiresAccount().getAccountNumber());
		}
	}

	/**
	 * Builds a header row from the TextPool column titles, then one row per depreciated year from
	 * the start year. Columns 0 to 4 are filled explicitly, and the row for currentYear is bold. A
	 * full-width row with the expiry reason follows the year that contains the expiry date.
	 */
	public HtmlBodyElement getDepreciationTableAsHTML(BusinessYear currentYear, LocalizationManager screenLocalization) {
		HtmlTable depreciationTable = new HtmlTable();
		depreciationTable.addCssClass("minitable");
		depreciationTable.setCellspacing("0px");
		depreciationTable.setCellpadding("1px");
		depreciationTable.setRowAsHeader(0, true);
		String[] COLUMNS_DEPRECIATION_MINITABLE = TextPool.getArray("COLUMNS_DEPRECIATION_MINITABLE");
		for (int j = 0; j < COLUMNS_DEPRECIATION_MINITABLE.length; j++) {
			depreciationTable.setContents(j, 0, HtmlTools.bold(COLUMNS_DEPRECIATION_MINITABLE[j]));
			depreciationTable.setAlign(j, 0, "center");
			// Column 4 is hard-coded as the rightmost column for styling.
			switch (j) {
				case 0:
					depreciationTable.setCssClass(j, 0, CSS_CLASS_LEFTCELL);
					break;
				case 4:
					depreciationTable.setCssClass(j, 0, CSS_CLASS_RIGHTCELL);
					break;
				default:
					depreciationTable.setCssClass(j, 0, CSS_CLASS_MIDCELL);
					break;
			}
		}
		int row = 1;
		BusinessYear year = getStartYear();
		// Visits numYears + 1 years. For example, numYears 3 lists up to four years, so one year
		// past the range can still show carried or expired amounts.
		for (int numYear = 0; numYear < getNumYears() + 1; numYear++) {
			final DepreciationInfoRecord infoRecord = getInfoRecord(year);
			if (infoRecord != null && isDepreciatedInYear(infoRecord.getYear())) {
				for (int j = 0; j < COLUMNS_DEPRECIATION_MINITABLE.length; j++) {
					if (j > 0) {
						depreciationTable.setAlign(j, row, "right");
					}
					switch (j) {
						case 0:
							depreciationTable.setCssClass(j, row, CSS_CLASS_LEFTCELL);
							break;
						case 4:
							depreciationTable.setCssClass(j, row, CSS_CLASS_RIGHTCELL_AMOUNT);
							break;
						default:
							depreciationTable.setCssClass(j, row, CSS_CLASS_MIDCELL_AMOUNT);
							break;
					}
				}
				depreciationTable.setContents(0, row, infoRecord.getYear().toString());
				depreciationTable.setContents(1, row, HtmlContentsHelper.createHtmlElementForValue(
						screenLocalization, infoRecord.getAmountAdded())
				);
				depreciationTable.setContents(2, row, HtmlContentsHelper.createHtmlElementForValue(
						screenLocalization, infoRecord.getExtraDepreciation())
				);
				depreciationTable.setContents(3, row, HtmlContentsHelper.createHtmlElementForValue(
						screenLocalization, infoRecord.getDepreciation())
				);
				depreciationTable.setContents(4, row, HtmlContentsHelper.createHtmlElementForValue(
						screenLocalization, infoRecord.getExpiredAmount())
				);
				if (year.equals(currentYear)) {
					for (int col = 0; col < COLUMNS_DEPRECIATION_MINITABLE.length; col++) {
						depreciationTable.addCssStyle(col, row, "font-weight", "bold");
					}
				}
				row++;
			}
			// The reason row is added even when the year's figure row was skipped.
			if (expiresIn(year)) {
				depreciationTable.setContents(0, row, getExpiresReason());
				depreciationTable.setAlign(0, row, "center");
				depreciationTable.setColspan(0, row, COLUMNS_DEPRECIATION_MINITABLE.length);
				depreciationTable.setCssClass(0, row, CSS_CLASS_EXPIRED_CELL);
				row++;
			}
			year = year.followingYear();
		}
		return depreciationTable;
	}

	/**
	 * Whether the expires date lies within the given year.
	 *
	 * @param year
	 */
	protected boolean expiresIn(BusinessYear year) {
		// Differs from hasAlreadyExpired: this tests whether the date lies inside the year, not
		// before its start.
		return getExpiresDate() != null && year.containsDate(getExpiresDate());
	}

	public String getExpiresReason() {
		return expiresReason;
	}

	public void setExpiresReason(String expiresReason) {
		this.expiresReason = expiresReason;
		setReceiptsChanged();
	}

	public BookingAccount getExpiresAccount() {
		return expiresAccount;
	}

	public void setExpiresAccount(BookingAccount expiresAccount) {
		this.expiresAccount = expiresAccount;
		setReceiptsChanged();
	}

	/**
	 * Uses the final-year account configured for the concrete subclass. If no number is configured
	 * or the account does not exist, the current expiry account stays.
	 */
	public void setDefaultExpiryAccount(DataCenter dataCenter) {
		Integer accountNumber = dataCenter.getFinalYearBookingAccountNumber(this.getClass());
		if (accountNumber != null && dataCenter.getBookingAccountList().hasAccountNumber(accountNumber)) {
			BookingAccount account = dataCenter.getBookingAccountList().getByAccountNumber(accountNumber);
			setExpiresAccount(account);
		}
	}

	/**
	 * Whether the depreciation expires entirely before businessYear.
	 *
	 * @param businessYear
	 */
	public boolean hasAlreadyExpired(BusinessYear businessYear) {
		return getExpiresDate() != null && getExpiresDate().isBefore(businessYear.getDateStart());
	}

	/**
	 * Writes attributes onto the element the caller has open, so it must run before any child
	 * element is written. Nothing is written without an expiry date, even if a reason or account
	 * is set.
	 */
	protected void writeExpiryDataToXML(final XMLStreamWriter writer) throws XMLStreamException {
		if (expiresDate != null) {
			if (expiresReason != null) {
				writer.writeAttribute(XML_DEPRECIATION_EXPIRES_ATT_REASON, expiresReason);
			}
			if (expiresAccount != null) {
				writer.writeAttribute(XML_DEPRECIATION_EXPIRES_ATT_ACCOUNT, Integer.toString(expiresAccount.getAccountNumber()));
			}
			writer.writeAttribute(XML_DEPRECIATION_EXPIRES_ATT_DATE, expiresDate.toString());
		}
	}

	/**
	 * These readers return raw attribute strings or null. The account comes back as a number
	 * string that the caller must look up.
	 */
	protected static String readExpiryYearFromXML(final XMLStreamReader reader) {
		return XmlTools.getAttributeValue(reader, XML_DEPRECIATION_EXPIRES_ATT_YEAR);
	}

	protected static Date readExpiryDateFromXML(final XMLStreamReader reader) {
		String dateAsISO = XmlTools.getAttributeValue(reader, XML_DEPRECIATION_EXPIRES_ATT_DATE);
		// A missing attribute gives null instead of a parse attempt.
		return dateAsISO == null ? null : Date.fromISOString(dateAsISO);
	}

	protected static String readExpiryReasonFromXML(final XMLStreamReader reader) {
		return XmlTools.getAttributeValue(reader, XML_DEPRECIATION_EXPIRES_ATT_REASON);
	}

	protected static String readExpiryAccountFromXML(final XMLStreamReader reader) {
		return XmlTools.getAttributeValue(reader, XML_DEPRECIATION_EXPIRES_ATT_ACCOUNT);
	}

	/**
	 * Writes nothing when empty, so reading leaves the unresolved list null.
	 */
	protected void writeDependentReceiptsToXML(final XMLStreamWriter writer) throws XMLStreamException {
		if (!dependentReceipts.isEmpty()) {
			writer.writeStartElement(XML_DEPRECIATION_DEPENDENT_RECEIPTS);
			for (DependentDepreciationRecord record : dependentReceipts.values()) {
				record.writeToXML(writer);
			}
			writer.writeEndElement();
		}
	}

	protected void readDependentReceiptsFromXML(final XMLStreamReader reader) throws XMLStreamException {
		// Acts only when positioned on the wrapper element and replaces any earlier unresolved
		// list. Entries for which readFromXml returns null are skipped.
		if (XmlTools.isStartElement(reader, XML_DEPRECIATION_DEPENDENT_RECEIPTS)) {
			unresolvedDependentReceipts = new ArrayList<>();
			final XmlObjectBuilder<List<DependentDepreciationRecord>> builder = new XmlObjectBuilder<>();
			builder.putProcessor(DependentDepreciationRecord.XML_MAIN_TAG, (xmlreader, list) -> {
				DependentDepreciationRecord record = DependentDepreciationRecord.readFromXml(reader);
				if (record != null) {
					list.add(record);
				}
			});
			builder.processReader(reader, unresolvedDependentReceipts, XML_DEPRECIATION_DEPENDENT_RECEIPTS);
		}
	}

	/**
	 * Records whose receipt number cannot be found are dropped; addDependentReceipt creates fresh
	 * records, so the expiry date and reason read from the file are set again.
	 */
	private void addResolvedRecord(final DependentDepreciationRecord record) {
		if (record.getReceipt() != null) {
			addDependentReceipt(record.getReceipt(), record.getDateAdded());
			if (record.getDateExpires() != null) {
				expireDependentReceipt(record.getReceipt(), record.getDateExpires(), record.getReasonExpires());
			}
		}
	}

	public void resolveDependentReceipts(final ReceiptGroup receiptGroup) {
		// The list is cleared afterwards, so a second call does nothing. Each record goes through
		// addDependentReceipt, which reassigns the receipt's strategy and notifies once per
		// record.
		if (unresolvedDependentReceipts != null) {
			for (DependentDepreciationRecord record : unresolvedDependentReceipts) {
				record.resolveReceipt(receiptGroup);
				addResolvedRecord(record);
			}
			unresolvedDependentReceipts = null;
		}
	}

	public void resolveDependentReceipts(final Map<Integer, AbstractReceipt> receiptMap) {
		if (unresolvedDependentReceipts != null) {
			for (final DependentDepreciationRecord record : unresolvedDependentReceipts) {
				record.resolveReceipt(receiptMap);
				addResolvedRecord(record);
			}
			unresolvedDependentReceipts = null;
		}
	}

	public DepreciationType getType() {
		// this is a stub
		return null;
	}

	/**
	 * Replaces the contents with copies of the given records, keyed by the same receipts. Unlike
	 * addDependentReceipt, it neither assigns strategies nor notifies.
	 */
	protected void copyDependentReceipts(final Map<AbstractReceipt, DependentDepreciationRecord> dependentReceipts) {
		this.dependentReceipts.clear();
		for (Map.Entry<AbstractReceipt, DependentDepreciationRecord> entry : dependentReceipts.entrySet()) {
			this.dependentReceipts.put(entry.getKey(), entry.getValue().getCopy());
		}
	}

	/**
	 * Read-only live view of the map.
	 */
	public Map<AbstractReceipt, DependentDepreciationRecord> getDependentReceiptsMap() {
		return Collections.unmodifiableMap(dependentReceipts);
	}

	@Override
	public void setExpiresDate(Date date) {
		expiresDate = date;
		setReceiptsChanged();
	}

	@Override
	public Date getExpiresDate() {
		return expiresDate;
	}

}
