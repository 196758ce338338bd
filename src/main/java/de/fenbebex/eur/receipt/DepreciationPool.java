/*
 * Groups receipts into one depreciation pool that acts as a single outgoing receipt, booked to one
 * booking account and dated at the end of its start business year. Membership calls are passed to
 * an inner ReceiptContainer. That container reports every change back to the pool as its
 * ReceiptGroupListener, which clears the three cached totals and notifies the pool's observers.
 * calculateTotalAmount rebuilds the totals lazily on the next read, while tax sums, payments and
 * tax account sets are computed from the eligible members on every call. Pools are written to XML
 * directly and read back as a DepreciationPoolBuilder, which needs a DataCenter to build.
 */
package de.fenbebex.eur.receipt;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.accounts.TaxAccount;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.EurConstants;
import de.fenbebex.eur.depreciation.PoolDepreciationStrategy;
import de.fenbebex.eur.receipt.payment.Payment;
import de.fenbebex.eur.receipt.payment.PaymentFactory;
import de.fenbebex.eur.receipt.xml.ReceiptXMLHandler;
import de.fenbebex.settings.SettingsCluster;
import de.fenbebex.tools.CollectionFactory;
import de.fenbebex.tools.observer.Observable;
import de.fenbebex.xmltools.XmlObjectBuilder;
import de.fenbebex.xmltools.XmlTools;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public class DepreciationPool extends AbstractReceipt
	implements ReceiptGroup, ReceiptGroupListener
{
	private static final Logger log = Logger.getLogger(DepreciationPool.class.getName());

	/**
	 * Element and attribute names of the XML form; writeToXML and readFromXML must agree on them,
	 * and readFromXML expects all three attributes.
	 */
	public static final String XML_POOL_POOL = "pool";
	private static final String XML_POOL_ACCOUNT = "account";
	private static final String XML_POOL_START_YEAR = "startyear";
	private static final String XML_POOL_NUM_YEARS = "numyears";

	/**
	 * Label set through setDisplayName; when it is non-null, toString returns it instead of the
	 * generated text.
	 */
	private String name;
	private int account;
	private final ReceiptContainer receipts;
	/**
	 * Cached sums over the eligible member receipts. Null means stale, and calculateTotalAmount
	 * always fills all three together, so a getter may test any one of them.
	 */
	private BigDecimal totalAmount;
	private BigDecimal totalTaxIncoming;
	private BigDecimal totalTaxOutgoing;
	/**
	 * Used to look up the pool's BookingAccount for payments and to read default strategy
	 * settings. It may be null, in which case the three-argument constructor sets no strategy.
	 */
	private final DataCenter dataCenter;

	public DepreciationPool(DataCenter dataCenter,
		BusinessYear startYear, int account, int numYears)
	{
		// The delegated constructor may already install a strategy with the configured default
		// year count; this call replaces it with the explicit numYears.
		this(dataCenter, startYear, account);
		setDepreciationStrategy(new PoolDepreciationStrategy(startYear,
			numYears, this));
	}

	public DepreciationPool(DataCenter dataCenter,
		BusinessYear startYear, int account)
	{
		this.dataCenter = dataCenter;

		// use last day of business year as receipt date
		setDate(startYear.getDateEnd());

		this.account = account;
		this.receipts = new ReceiptContainer(dataCenter);
		// Registering before any receipt is added means every later add, delete or change in the
		// container clears the cached totals.
		this.receipts.addReceiptGroupListener(this);
		// Without a DataCenter there are no settings to read, so the pool has no depreciation
		// strategy until one is set.
		if (dataCenter != null)
		{
			final SettingsCluster settings =
				dataCenter.getDepreciationSettings(PoolDepreciationStrategy.class);
			// The setting is cast to Integer and unboxed, so a null setting value throws
			// NullPointerException here.
			final int defaultNumYears =
				(Integer)settings.getSettingValue("numYears");
			setDepreciationStrategy(new PoolDepreciationStrategy(startYear,
				defaultNumYears, this));
		}
	}

	@Override
	public void setDisplayName(String name)
	{
		this.name = name;
	}

	@Override
	public void setReceiptDescription(String text)
	{
		// not valid
	}

	@Override
	public void add(AbstractReceipt r)
	{
		receipts.add(r);
	}

	@Override
	public void insert(AbstractReceipt r)
	{
		receipts.insert(r);
	}

	@Override
	public void remove(AbstractReceipt r)
	{
		receipts.remove(r);
	}

	@Override
	public boolean contains(Receipt r)
	{
		return receipts.contains(r);
	}

	/**
	 * The parameter shadows the field, so this checks the given collection against the pool; an
	 * empty collection yields true.
	 */
	public boolean containsAllOf(Collection<AbstractReceipt> receipts)
	{
		return receipts.stream().allMatch(this::contains);
	}

	@Override
	public int size()
	{
		return receipts.size();
	}

	@Override
	public AbstractReceipt get(int index)
	{
		return receipts.get(index);
	}

	@Override
	public AbstractReceipt getByNumber(int number)
	{
		return receipts.getByNumber(number);
	}

	@Override
	public void clear()
	{
		receipts.clear();
	}

	@Override
	public void addReceiptGroupListener(ReceiptGroupListener l)
	{
		receipts.addReceiptGroupListener(l);
	}

	@Override
	public void removeReceiptGroupListener(ReceiptGroupListener l)
	{
		receipts.removeReceiptGroupListener(l);
	}

	@Override
	public void setReceiptGroupListenerNotification(
		boolean notificationAllowed)
	{
		receipts.setReceiptGroupListenerNotification(notificationAllowed);
	}

	@Override
	public void writeGroupToXML(XMLStreamWriter writer, String groupName)
		throws XMLStreamException
	{
		receipts.writeGroupToXML(writer, groupName);
	}

	@Override
	public List<AbstractReceipt> getReceiptList()
	{
		return receipts.getReceiptList();
	}

	@Override
	public void setDeleted(boolean deleted)
	{
		// invalidate amounts
		totalAmount = null;
		totalTaxIncoming = null;
		totalTaxOutgoing = null;

		// The caches are cleared first, so any total read after the flag changes is recomputed
		// from the member receipts.
		super.setDeleted(deleted);
	}

	@Override
	public boolean addsToBookingAccount(int account)
	{
		// Only the pool's own account matches; the booking accounts of the member receipts are not
		// consulted.
		return this.account == account;
	}

	@Override
	public boolean addsToTax()
	{
		// True as soon as one eligible member adds to tax; an empty pool yields false.
		return receipts.streamOfEligibleReceipts()
			.anyMatch(Receipt::addsToTax);
	}

	@Override
	public BigDecimal amountAddedToTaxAccount(int taxAccount)
	{
		// Sums each eligible member's share for the tax account, seeded with ZERO so that an empty
		// pool returns ZERO rather than null.
		return receipts.streamOfEligibleReceipts()
			.map(r -> r.amountAddedToTaxAccount(taxAccount))
			.reduce(EurConstants.ZERO, BigDecimal::add);
	}

	@Override
	public BigDecimal amountExcludingTaxAddedToBookingAccount(int account)
	{
		// All member net amounts are reported under the pool's single account, so any other
		// account gets ZERO.
		if (this.account == account)
		{
			if (totalAmount == null)
				calculateTotalAmount();
			return totalAmount;
		}
		return EurConstants.ZERO;
	}

	@Override
	public BigDecimal amountTaxAddedToAccount(int account)
	{
		return receipts.streamOfEligibleReceipts()
			.map(r -> r.amountAddedToTaxAccount(account))
			.reduce(EurConstants.ZERO, BigDecimal::add);
	}

	@Override
	public BigDecimal amountTotalExcludingTax()
	{
		if (totalAmount == null)
			calculateTotalAmount();
		return totalAmount;
	}

	@Override
	public BigDecimal amountTotalTaxOutgoing()
	{
		if (totalTaxOutgoing == null)
			calculateTotalAmount();
		return totalTaxOutgoing;
	}

	@Override
	public BigDecimal amountTotalTaxIncoming()
	{
		if (totalTaxIncoming == null)
			calculateTotalAmount();
		return totalTaxIncoming;
	}

	@Override
	public int getNumber()
	{
		// TODO: what about receipt numbers?
		return 0;
	}

	@Override
	public String getReceiptDescription()
	{
		// The year comes from the pool date, which the constructor sets to the end of the start
		// business year.
		return "Abschreibungs-Pool " + getDate().getYear();
	}

	@Override
	public String getId()
	{
		// TODO: includes year?
		return "";
	}

	@Override
	public Object getReceiptInfo(ReceiptInfo item)
	{
		switch (item)
		{
			case GET_INFO_RECEIPT_NUMBER:
				return getNumber();
			case GET_INFO_RECEIPT_DATE:
				return getDate();
			case GET_INFO_RECEIPT_ID:
				return getId();
			// The gross amount is net plus outgoing tax. For example, members of 100 net with 19
			// tax and 50 net with 9.50 tax give 150 + 28.50 = 178.50.
			case GET_INFO_RECEIPT_AMOUNT_INCLUDING_TAX:
				// value needs to be cached for future calls
				if (totalAmount == null)
					calculateTotalAmount();
				// Relies on calculateTotalAmount setting all three totals together, so
				// totalTaxOutgoing is not null once totalAmount is set.
				return totalAmount.add(totalTaxOutgoing);
			case GET_INFO_RECEIPT_AMOUNT_EXCLUDING_TAX:
				if (totalAmount == null)
					calculateTotalAmount();
				return totalAmount;
			case GET_INFO_RECEIPT_AMOUNT_TAX_OUTGOING:
				// outgoing and incoming tax are calculated at the same time,
				// so checking either is sufficient
				if (totalTaxIncoming == null)
					calculateTotalAmount();
				return totalTaxOutgoing;
			case GET_INFO_RECEIPT_AMOUNT_TAX_INCOMING:
				// pool can't be an income
				return EurConstants.ZERO;
			case GET_INFO_RECEIPT_PERCENT_TAX:
				// Each eligible member returns its tax percentages as a Collection, so the result
				// is a Set of those collections with equal ones merged, not a flat set of
				// percentages.
				return receipts.streamOfEligibleReceipts()
					.map(r -> (Collection)r.getReceiptInfo(
						ReceiptInfo.GET_INFO_RECEIPT_PERCENT_TAX))
					.collect(Collectors.toSet());
			case GET_INFO_RECEIPT_DESCRIPTION:
				return getReceiptDescription();
			// only one account
			case GET_INFO_BOOKING_ACCOUNT_NUMBERS_ADDED_TO:
				return getAllBookingAccountNumbers();
			case GET_INFO_PAYMENTS:
				return getPayments();
			default:
				// TODO: throw exception when wrong item value was given
				return null;
		}
	}

	public int getAccount()
	{
		return account;
	}

	public void setAccount(int account)
	{
		this.account = account;
	}

	public void setAccount(BookingAccount account)
	{
		if (account != null)
			this.account = account.getAccountNumber();
	}

	@Override
	public List<Payment> getSupplementedPayments(BusinessYear currentBusinessYear)
	{
		// convert receipt payments into pool payments
		final BookingAccount poolAccount = (BookingAccount)dataCenter
			.getBookingAccountList().getByAccountNumber(account);
		// Each eligible member's supplemented payments for the year are converted through
		// PaymentFactory and rebooked to the pool account, which is looked up once. The resulting
		// list is then handed to the superclass overload.
		final List<Payment> payments = receipts
			.streamOfEligibleReceipts()
			.map(r -> r.getSupplementedPayments(currentBusinessYear))
			.flatMap(Collection::stream)
			.map(PaymentFactory::createPaymentFromPayment)
			.peek(p -> p.setBookingAccount(poolAccount))
			.collect(Collectors.toList());
		return super.getSupplementedPayments(currentBusinessYear, payments);
	}

	@Override
	public SortedSet<Integer> getAllBookingAccountNumbers()
	{
		// A one-element set holding the pool account, matching addsToBookingAccount.
		return CollectionFactory.sortedSetOf(Integer.valueOf(account));
	}

	@Override
	public SortedSet<Integer> getAllTaxAccountNumbers()
	{
		// Tax accounts come from the members and are put into a new TreeSet, so callers get a
		// sorted set of their own.
		return new TreeSet<>(receipts.getAllTaxAccounts());
	}

	@Override
	public SortedSet<Integer> getIncomingTaxAccountNumbers()
	{
		return new TreeSet<>(receipts.getIncomingTaxAccounts());
	}

	@Override
	public SortedSet<Integer> getOutgoingTaxAccountNumbers()
	{
		return new TreeSet<>(receipts.getOutgoingTaxAccounts());
	}

	@Override
	public void writeToXML(XMLStreamWriter writer)
		throws XMLStreamException
	{
		if (log.isLoggable(Level.FINER))
			log.finer("Writing depreciation pool "
				+ " for year " + getDate().getYear());

		// Attributes are written before any child content, and the receipts are written before the
		// depreciation plan. A strategy must be set, since its result is used without a null
		// check.
		writer.writeStartElement(XML_POOL_POOL);
		writer.writeAttribute(XML_POOL_ACCOUNT, Integer.toString(getAccount()));
		// The start year is stored as the start date of the business year, which readFromXML
		// passes back to BusinessYear.getBusinessYear.
		writer.writeAttribute(XML_POOL_START_YEAR,
			getDepreciationStrategy().getStartYear().getDateStart().toString());
		writer.writeAttribute(XML_POOL_NUM_YEARS,
			Integer.toString(getDepreciationStrategy().getNumYears()));

		receipts.writeToXML(writer);
		getDepreciationStrategy().writeToXml(writer);

		writer.writeEndElement();
	}

	public static DepreciationPoolBuilder readFromXML(XMLStreamReader reader,
		AccountList<BookingAccount> bookingAccounts,
		AccountList<TaxAccount> taxAccounts)
		throws XMLStreamException
	{
		// Returns null when the reader is not on a pool start tag carrying at least three
		// attributes.
		if (!XmlTools.isStartElement(reader, XML_POOL_POOL)
			|| reader.getAttributeCount() < 3) return null;
		final Map<String, String> atts = XmlTools.getAttributes(reader);
		// Integer.parseInt throws NumberFormatException when the account or numyears attribute is
		// absent or not a number, even after the count check has passed.
		final int accountNumber = Integer.parseInt(atts.get(XML_POOL_ACCOUNT));
		final int numYears = Integer.parseInt(atts.get(XML_POOL_NUM_YEARS));
		BusinessYear startYear = null;
		final String startYearAtt = atts.get(XML_POOL_START_YEAR);
		if (startYearAtt != null)
			startYear = BusinessYear.getBusinessYear(startYearAtt);
		// When no start year is obtained, the whole pool is rejected, because the pool date and
		// strategy are derived from it.
		if (startYear == null) return null;
		final DepreciationPoolBuilder result =
			new DepreciationPoolBuilder()
				.withStartYear(startYear)
				.withAccountNumber(accountNumber)
				.withNumYears(numYears);

		// Child elements are dispatched by name to the registered processors until the closing
		// pool tag, and each processor fills the same builder.
		final XmlObjectBuilder<DepreciationPoolBuilder> builder =
			new XmlObjectBuilder<>();
		// A receipts list that reads as null leaves the builder without receipts, so build then
		// creates an empty pool.
		builder.putProcessor("receipts", (xmlreader, poolBuilder) ->
		{
			final List<AbstractReceipt> group =
				ReceiptXMLHandler.readFromXML(xmlreader,
					"receipts",
					bookingAccounts,
					taxAccounts);
			if (group != null)
				poolBuilder.withReceipts(group);
		});
		// A parsed plan replaces the strategy built from startyear and numyears, because build
		// applies it last.
		builder.putProcessor("depreciationplan",
			(xmlreader, poolBuilder) ->
			{
				final PoolDepreciationStrategy strategy =
					PoolDepreciationStrategy.readFromXML(reader, bookingAccounts);
				if (strategy != null)
					poolBuilder.withDepreciationStrategy(strategy);
			});
		builder.processReader(reader, result, XML_POOL_POOL);
		builder.dispose();

		// The caller still has to call build with a DataCenter to obtain a DepreciationPool.
		return result;
	}

	private void calculateTotalAmount()
	{
		// All three sums start at ZERO and members not eligible for calculation are skipped, so an
		// empty pool totals ZERO, not null.
		totalAmount = EurConstants.ZERO;
		totalTaxIncoming = EurConstants.ZERO;
		totalTaxOutgoing = EurConstants.ZERO;
		for (final AbstractReceipt r : receipts.getReceiptList())
		{
			if (r.isEligibleForCalculation())
			{
				totalAmount = totalAmount.add(r.amountTotalExcludingTax());
				totalTaxIncoming = totalTaxIncoming.add(r.amountTotalTaxIncoming());
				totalTaxOutgoing = totalTaxOutgoing.add(r.amountTotalTaxOutgoing());
			}
		}
	}

	@Override
	public boolean isIncomingReceipt()
	{
		return false;
	}

	@Override
	public boolean isOutgoingReceipt()
	{
		// always outgoing
		return true;
	}

	@Override
	public void receiptGroupChanged()
	{
		// Clearing all three keeps the rule that the totals are either all cached or all null.
		totalAmount = null;
		totalTaxIncoming = null;
		totalTaxOutgoing = null;
		// Observers are notified only after the caches are cleared, so any total they read is
		// recomputed.
		setChanged();
		notifyObservers();
	}

	@Override
	public void update(Observable observable, Object data)
	{
		// only update total amounts and notify observers
		receiptGroupChanged();
	}

	@Override
	public String toString()
	{
		if (name != null) return name;
		// Without a display name, the label uses the strategy's start year, or plain text when no
		// strategy is set.
		return hasDepreciationStrategy()
			? "Depreciation pool for " + getDepreciationStrategy().getStartYear()
			: "Depreciation pool";
	}

	@Override
	public Collection<Integer> getAllBookingAccounts()
	{
		return getAllBookingAccountNumbers();
	}

	@Override
	public Collection<Integer> getAllTaxAccounts()
	{
		return getAllTaxAccountNumbers();
	}

	@Override
	public BigDecimal taxAddedToTaxAccount(int taxAccount)
	{
		// The same ZERO-seeded sum as amountAddedToTaxAccount, but built from
		// taxAddedToTaxAccount.
		return receipts.streamOfEligibleReceipts()
			.map(r -> r.taxAddedToTaxAccount(taxAccount))
			.reduce(EurConstants.ZERO, BigDecimal::add);
	}

	@Override
	public Stream<AbstractReceipt> stream()
	{
		return receipts.stream();
	}

	/**
	 * All three container callbacks ignore the receipt and index and only invalidate the totals.
	 */
	@Override
	public void receiptAdded(Receipt r, int index)
	{
		receiptGroupChanged();
	}

	@Override
	public void receiptDeleted(Receipt r, int index)
	{
		receiptGroupChanged();
	}

	@Override
	public void receiptChanged(Receipt r, int index)
	{
		receiptGroupChanged();
	}

	/**
	 * Only eligible members contribute payments; their payment collections are flattened into one
	 * new list.
	 */
	@Override
	public Collection<Payment> getPayments()
	{
		// create a copy of the collection
		return receipts.streamOfEligibleReceipts()
			.map(Receipt::getPayments)
			.flatMap(Collection::stream)
			.collect(Collectors.toList());
	}

	/**
	 * Always throws, so payments have to be set on the member receipts.
	 */
	@Override
	public void setPayments(Collection<Payment> payments)
	{
		// TODO: payments should be distributed to individual receipts?
		throw new UnsupportedOperationException();
	}

	@Override
	public Object getSliceInfo(BusinessYear businessYear, ReceiptSliceInfo item)
	{
		// Each slice kind is answered by the inherited slice helper for the given year, and any
		// other item yields null.
		switch (item)
		{
			case GET_INFO_RECEIPT_SLICE_INCLUDING_TAX:
				return getSliceIncludingTax(businessYear);
			case GET_INFO_RECEIPT_SLICE_EXCLUDING_TAX:
				return getSliceExcludingTax(businessYear);
			case GET_INFO_RECEIPT_SLICE_TAX_INCOMING:
				return getSliceTaxIncoming(businessYear);
			case GET_INFO_RECEIPT_SLICE_TAX_OUTGOING:
				return getSliceTaxOutgoing(businessYear);
			default:
				return null;
		}
	}
}
