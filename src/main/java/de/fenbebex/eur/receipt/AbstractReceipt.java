package de.fenbebex.eur.receipt;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.datetools.Date;
import de.fenbebex.datetools.Timestamp;
import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.accounts.TaxAccount;
import de.fenbebex.eur.data.Attachment;
import de.fenbebex.eur.data.AttachmentInZip;
import de.fenbebex.eur.data.EurConstants;
import de.fenbebex.eur.data.RecapitulativeStatementInfo;
import de.fenbebex.eur.data.date.History;
import de.fenbebex.eur.depreciation.AbstractDepreciationStrategy;
import de.fenbebex.eur.depreciation.DependentDepreciationStrategy;
import de.fenbebex.eur.receipt.payment.Payment;
import de.fenbebex.eur.receipt.xml.ReceiptXMLHandler;
import de.fenbebex.tools.observer.StrongObservable;
import de.fenbebex.xmltools.XmlTools;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public abstract class AbstractReceipt extends StrongObservable implements Receipt, AttachmentContainer {
	private static final Logger log = Logger.getLogger(AbstractReceipt.class.getName());

	public static final String		XML_RECEIPT_HISTORICAL				= "historical";
	public static final String		XML_RECEIPT_TAGLIST					= "taglist";
	public static final String		XML_RECEIPT_TAGLIST_ATT_COUNT		= "count";
	public static final String		XML_RECEIPT_TAG						= "tag";

	private int number;
	private Date date;
	private String id;
	private boolean deleted;
	private boolean paid = true;
	private AbstractDepreciationStrategy depreciationStrategy;
	private Timestamp timestamp;
	private History history = new History();
	private List<AbstractReceipt> historical;
	private final List<Attachment> attachments = new ArrayList<>();
	private final List<String> tags = new ArrayList<>();
	private RecapitulativeStatementInfo recapitulativeStatementInfo;

	/**
	 * <b>Must be called in every derived class constructor!!!!</b>
	 */
	public AbstractReceipt() {
		history.touch();
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}

	public void setTimestamp() {
		this.timestamp = new Timestamp();
	}

	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = new Timestamp(timestamp);
	}

	@Override
	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
		setChanged();
	}

	@Override
	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
		setChanged();
	}

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
		setChanged();
	}

	@Override
	public boolean isDeleted() {
		return deleted;
	}

	@Override
	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
		setChanged();
	}


	@Override
	public boolean isPaid() {
		return paid;
	}

	@Override
	public void setPaid(boolean paid) {
		this.paid = paid;
		setChanged();
	}



	@Override
	public AbstractDepreciationStrategy getDepreciationStrategy() {
		return depreciationStrategy;
	}

	@Override
	public void setDepreciationStrategy(AbstractDepreciationStrategy strategy) {
		// The old strategy stops observing this receipt before it is replaced, so a discarded
		// strategy never receives further change notifications.
		if (depreciationStrategy != null) {
			deleteObserver(depreciationStrategy);
		}
		// Clearing a dependent strategy or replacing it with a non-dependent one also unregisters
		// this receipt from its master's strategy; a new dependent strategy keeps the registration
		// that addDependentReceipt has just made.
		if (!(strategy instanceof DependentDepreciationStrategy) && depreciationStrategy instanceof DependentDepreciationStrategy) {
			DependentDepreciationStrategy dependentStrategy = (DependentDepreciationStrategy) depreciationStrategy;
			dependentStrategy.getMasterReceipt().getDepreciationStrategy().removeDependentReceipt(this);
		}
		depreciationStrategy = strategy;
		if (strategy != null) {
			// A dependent strategy is bound to this receipt as the dependent one, any other
			// strategy takes this receipt as its master.
			if (strategy instanceof DependentDepreciationStrategy) {
				DependentDepreciationStrategy dependentStrategy = (DependentDepreciationStrategy) depreciationStrategy;
				dependentStrategy.setDependentReceipt(this);
			} else {
				depreciationStrategy.setMasterReceipt(this);
			}
			// Registered last, so the new strategy only observes once its receipt link is set.
			addObserver(strategy);
		}
		setChanged(); // Observers of this receipt also need to update on AfA strategy changes
		notifyObservers();
	}

	@Override
	public boolean hasDepreciationStrategy() {
		return depreciationStrategy != null;
	}

	public void touchHistory() {
		touchHistory(null);
	}

	public void touchHistory(String comment) {
		history.touch(comment);
		setChanged();
		notifyObservers();
	}

	public History getHistory() {
		return history;
	}

	/**
	 * Null is ignored so the history reference always stays non-null for writeHistoryToXml and
	 * touchHistory.
	 */
	protected void setHistory(History history) {
		if (history != null) {
			this.history = history;
		}
		// Otherwise, do nothing. History object should not become null
	}

	/**
	 * The history object is shared with the other receipt, not copied, so later touches on either
	 * receipt show up in both.
	 */
	public void setHistoryFrom(AbstractReceipt r) {
		this.history = r.getHistory();
		setChanged();
		notifyObservers();
	}

	public List<AbstractReceipt> getHistorical() {
		return historical;
	}

	public void setHistorical(List<AbstractReceipt> list) {
		this.historical = list;
	}

	@Override
	public boolean addsToBookingAccount(int account) {
		return getAllBookingAccountNumbers().contains(account);
	}

	/**
	 * Gets a supplemented list of this {@link Receipt}'s {@link Payment}s, as specified by the {@link ReceiptSupplement} which may be part of this
	 * {@link Receipt}.
	 * This method constructs an empty list and delegates the actual calculation of it to the method
	 * {@link #getSupplementedPayments(BusinessYear, List)}.
	 * @param currentBusinessYear the {@link BusinessYear} for which the supplemented payment list shall be calculated for
	 * @return the supplemented payment list, or an empty list if this {@link Receipt} has no depreciation strategy
	 */
	@Override
	public List<Payment> getSupplementedPayments(BusinessYear currentBusinessYear) {
		// A fresh list is filled each call, so callers may modify the result freely.
		List<Payment> payments = new ArrayList<>();
		return getSupplementedPayments(currentBusinessYear, payments);
	}


	/**
	 * Supplements the given {@link Payment} list in-place, as specified by the {@link ReceiptSupplement} which may be part of this
	 * {@link Receipt}, and returns it.
	 * The actual calculation is delegated to the depreciation strategy, if this {@link Receipt} has one.
	 * @param currentBusinessYear the {@link BusinessYear} for which the supplemented payment list shall be calculated for
	 * @param payments the {@link Payment} list to be supplemented
	 * @return the given payment list, supplemented if a depreciation strategy is present
	 */
	List<Payment> getSupplementedPayments(BusinessYear currentBusinessYear, List<Payment> payments) {
		// Without a strategy the given list is returned unchanged, so the caller's entries remain
		// as passed.
		if (hasDepreciationStrategy()) {
			ReceiptSupplement supplement = getDepreciationStrategy();
			supplement.supplementPayments(currentBusinessYear, payments);
		}
		return payments;
	}



	/**
	 * Calculates all booking account numbers that are used by this {@link Receipt}.
	 * <br><br>
	 * Used for {@link #addsToBookingAccount(int)}.
	 * @return all involved booking account numbers, in ascending order
	 */
	@Override
	public SortedSet<Integer> getAllBookingAccountNumbers() {
		SortedSet<Integer> accountNumbers = new TreeSet<>();
		if (hasDepreciationStrategy()) {
			ReceiptSupplement supplement = getDepreciationStrategy();
			supplement.supplementAccountNumbers(accountNumbers);
		}
		return accountNumbers;
	}

	/**
	 * Returns a {@link SortedSet} that contains all {@link Integer}s which reference numbers of {@link TaxAccount}s,
	 * which are involved in this {@link Receipt}.
	 * <br><br>
	 * The default implementation returns an empty set.
	 * All derived classes that are meant to return something meaningful for this method should override this method.
	 * @return the set containing all involved {@link TaxAccount} numbers
	 */
	@Override
	public SortedSet<Integer> getAllTaxAccountNumbers() {
		return new TreeSet<>();
	}

	/**
	 * Notifies my observers that a change occurred.
	 * As this class strongly notifies its listeners, null passing is avoided.
	 */
	@Override
	public void notifyObservers() {
		// Passing this receipt as the argument means observers never receive a null notification
		// argument.
		super.notifyObservers(this);
	}

	@Override
	public void setChanged() {
		super.setChanged();
	}

	@Override
	public List<Attachment> getAttachments() {
		// Callers get a read-only view; changes must go through addAttachment or deleteAttachment
		// so observers are notified.
		return Collections.unmodifiableList(attachments);
	}

	@Override
	public void addAttachment(Attachment attachment) {
		attachments.add(attachment);
		setChanged();
		notifyObservers();
	}

	@Override
	public void deleteAttachment(Attachment attachment) {
		attachments.remove(attachment);
		setChanged();
		notifyObservers();
	}

	public void deleteAllAttachments() {
		attachments.clear();
		setChanged();
		notifyObservers();
	}

	public boolean hasAttachments() {
		return !attachments.isEmpty();
	}

	/**
	 * The live list is returned, so edits through it bypass change notification.
	 */
	public List<String> getTags() {
		return tags;
	}

	/**
	 * Contents are copied into the existing final list; a null argument throws before any
	 * notification.
	 */
	public void setTags(List<String> tags) {
		this.tags.clear();
		this.tags.addAll(tags);
		setChanged();
		notifyObservers();
	}

	protected void writeAttachmentsToXml(XMLStreamWriter writer) throws XMLStreamException {
		if (log.isLoggable(Level.FINEST)) {
			log.finest("About to write " + attachments.size() + " attachments");
		}
		for (Attachment attachment : attachments) {
			attachment.writeToXML(writer);
		}
		log.finest("Done.");
	}

	protected static Attachment readAttachmentFromXml(XMLStreamReader reader) throws XMLStreamException {
		Attachment attachment = AttachmentInZip.readFromXml(reader);
		return attachment;
	}

	protected void writeHistoryToXml(XMLStreamWriter writer) throws XMLStreamException {
		history.writeToXml(writer);
	}

	protected static History readHistoryFromXml(XMLStreamReader reader) throws XMLStreamException {
		History history = History.readFromXml(reader);
		return history;
	}

	protected void writeHistoricalToXml(XMLStreamWriter writer) throws XMLStreamException {
		// Null and empty lists both write nothing, so reading back yields no historical element at
		// all.
		if (historical == null || historical.isEmpty()) {
			return;
		}
		writer.writeStartElement(XML_RECEIPT_HISTORICAL);
		writer.writeAttribute("count", Integer.toString(historical.size()));
		for (AbstractReceipt r : historical) {
			// Historical versions are written as plain receipts, so nesting another historical
			// list inside them is not expected.
			assert r.getHistorical() == null : "Only most recent receipt version may contain historical list";
			r.writeToXML(writer);
		}
		writer.writeEndElement();
	}

	protected static List<AbstractReceipt> readHistoricalFromXml(XMLStreamReader reader, AccountList<BookingAccount> bookingAccounts,
			AccountList<TaxAccount> taxAccounts) throws XMLStreamException {
		List<AbstractReceipt> result = ReceiptXMLHandler.readFromXML(reader, XML_RECEIPT_HISTORICAL, bookingAccounts, taxAccounts);
		// Sort list ascending by timestamp, receipts without timestamp last
		Collections.sort(result, (receipt1, receipt2) -> {
			if (receipt1.getTimestamp() == null) {
				return 1;
			} else if (receipt2.getTimestamp() == null) {
				return -1;
			} else {
				return receipt1.getTimestamp().compareTo(receipt2.getTimestamp());
			}
		});
		return result;
	}

	protected void writeTaglistToXml(XMLStreamWriter writer) throws XMLStreamException {
		// An empty tag list writes no taglist element, so it reads back as null rather than empty.
		if (tags == null || tags.isEmpty()) {
			return;
		}
		if (log.isLoggable(Level.FINEST)) {
			log.finest("About to write " + tags.size() + " tags");
		}
		XmlTools.writeListToXMLElements(writer, tags, s -> s, XML_RECEIPT_TAGLIST, XML_RECEIPT_TAG);
		log.finest("Done.");
	}

	protected static List<String> readTaglistFromXML(XMLStreamReader reader) throws XMLStreamException {
		log.fine("Reading taglist tag...");
		if (!XmlTools.isStartElement(reader, XML_RECEIPT_TAGLIST)) {
			log.fine("Not at start tag. Quit.");
			// Null signals that no taglist element is at the reader's position, distinct from an
			// empty list.
			return null;
		}
		List<String> result = XmlTools.readStringListFromXML(reader, s -> s, XML_RECEIPT_TAGLIST, XML_RECEIPT_TAG);
		return result;
	}

	protected void writeRecapitulativeStatementInfoToXml(XMLStreamWriter writer) throws XMLStreamException {
		// No element is written when the info is unset, matching the null returned on read.
		if (recapitulativeStatementInfo == null) {
			return;
		}
		recapitulativeStatementInfo.writeToXml(writer);
		log.finest("Done.");
	}

	protected static RecapitulativeStatementInfo readRecapitulativeStatementInfoFromXML(XMLStreamReader reader) throws XMLStreamException {
		log.fine("Reading recapitulative statement info...");
		if (!XmlTools.isStartElement(reader, "recapstatement")) {
			log.fine("Not at start tag. Quit.");
			// Null means the element is absent, which is allowed since the info is optional on
			// write.
			return null;
		}
		RecapitulativeStatementInfo result = RecapitulativeStatementInfo.readFromXML(reader);
		return result;
	}

	public RecapitulativeStatementInfo getRecapitulativeStatementInfo() {
		return recapitulativeStatementInfo;
	}

	public void setRecapitulativeStatementInfo(RecapitulativeStatementInfo recapitulativeStatementInfo) {
		this.recapitulativeStatementInfo = recapitulativeStatementInfo;
		setChanged();
		notifyObservers();
	}

	/**
	 * The element order here is the order readers meet the sections in, so reordering these calls
	 * changes the file layout.
	 */
	protected void writeCommonDataToXml(XMLStreamWriter writer) throws XMLStreamException {
		log.finest("Writing attachment info...");
		writeAttachmentsToXml(writer);
		log.finest("Writing taglist info...");
		writeTaglistToXml(writer);
		log.finest("Writing recapitulative statement info...");
		writeRecapitulativeStatementInfoToXml(writer);
		log.finest("Writing history info...");
		writeHistoryToXml(writer);
		log.finest("Writing historical data...");
		writeHistoricalToXml(writer);
	}

	@Override
	public boolean isEditable() {
		return false;
	}


	/**
	 * Calculates a hash code based on the receipt number.
	 */
	@Override
	public int hashCode() {
		// Only the number feeds the hash, so changing the number of a receipt held in a hash-based
		// collection leaves it under the wrong bucket.
		return number;
	}



	/**
	 * Sums start from EurConstants.ZERO, so a receipt without a strategy yields that zero rather
	 * than null.
	 */
	protected BigDecimal getSliceIncludingTax(BusinessYear currentBusinessYear) {
		return getSupplementedPayments(currentBusinessYear).stream()
				.map(Payment::getAmountIncludingTax)
				.reduce(EurConstants.ZERO, BigDecimal::add);
	}

	protected BigDecimal getSliceExcludingTax(BusinessYear currentBusinessYear) {
		return getSupplementedPayments(currentBusinessYear).stream()
				.map(Payment::getAmountExcludingTax)
				.reduce(EurConstants.ZERO, BigDecimal::add);
	}

	/**
	 * Each payment contributes the tax booked on its own incoming tax account.
	 */
	protected BigDecimal getSliceTaxIncoming(BusinessYear currentBusinessYear) {
		return getSupplementedPayments(currentBusinessYear).stream()
				.map(p -> p.getAmountTax(p.getTaxAccountIncoming()))
				.reduce(EurConstants.ZERO, BigDecimal::add);
	}

	protected BigDecimal getSliceTaxOutgoing(BusinessYear currentBusinessYear) {
		return getSupplementedPayments(currentBusinessYear).stream()
				.map(p -> p.getAmountTax(p.getTaxAccountOutgoing()))
				.reduce(EurConstants.ZERO, BigDecimal::add);
	}

	/**
	 * Subclasses with checks of their own override this; the base class always reports sane.
	 */
	@Override
	public ReceiptSanityInfo getSanityState() {
		// Is never insane by default
		return ReceiptSanityInfo.sane();
	}
}
