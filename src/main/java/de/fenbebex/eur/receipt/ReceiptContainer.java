/*
 * Keeps receipts in an ordered list together with a map from receipt number to receipt, and
 * reports each addition, removal or change to its group listeners along with the receipt's list
 * index. The container observes every receipt it holds, so a receipt's own change notification
 * becomes a receiptChanged event. When a DataCenter is given, added or inserted receipt numbers
 * are marked as used in its receipt number manager. Notifications can be switched off as a whole;
 * events raised while they are off are dropped, not queued.
 */
package de.fenbebex.eur.receipt;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.receipt.xml.ReceiptXMLHandler;
import de.fenbebex.tools.TriConsumer;
import de.fenbebex.tools.observer.Observable;
import de.fenbebex.tools.observer.Observer;
import de.fenbebex.xmltools.Attribute;
import de.fenbebex.xmltools.XmlTools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.Stream;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public class ReceiptContainer implements ReceiptGroup, Observer {
	
	public static final String XML_GROUP_GROUP = "group";
	
	public static final String XML_GROUP_NAME = "name";
	
	public static final String XML_GROUP_ITEM = "item";
	
	private static final int INITIAL_LIST_SIZE = 1024;
	
	private String name;
	
	private final List<AbstractReceipt> receipts = new ArrayList<>(INITIAL_LIST_SIZE);
	
	/**
	 * With duplicate numbers the map keeps only the receipt stored last, while the list keeps all
	 * of them.
	 */
	private final Map<Integer, AbstractReceipt> receiptsByNumber = new HashMap<>(INITIAL_LIST_SIZE);
	
	private final List<ReceiptGroupListener> receiptGroupListener = new ArrayList<>();

	/** if false, no listener-based notifications will be fired */
	private boolean listenerNotificationAllowed = true;
	
	private final DataCenter dataCenter;

	
	/**
	 * Initializes a new {@link ReceiptContainer} with a reference to a {@link DataCenter}. This can be used to automatically notify the receipt number manager of each {@link #add(AbstractReceipt)} and {@link #insert(AbstractReceipt)} call.
	 * You can provide null to perform no automatic notification.
	 * @param dataCenter a data center or null
	 */
	public ReceiptContainer(DataCenter dataCenter) {
		super();
		this.dataCenter = dataCenter;
	}

	@Override
	public void setDisplayName(String name) {
		this.name = name;
	}
	
	@Override
	public void add(AbstractReceipt r) {
		receipts.add(r);
		receiptsByNumber.put(r.getNumber(), r);
		setReceiptNumberUsed(r);
		r.addObserver(this);
		
		// Appends at the end, so the reported index is always the last position.
		processListeners(r, receipts.size()-1, this::receiptAdded);
	}
	
	public void setReceiptNumberUsed(Receipt r) {
		// With no DataCenter, or a receipt dated outside the current business year, no number is
		// marked.
		if (dataCenter != null)
			if (dataCenter.getBusinessYear().containsDate(r.getDate()))
				dataCenter.getReceiptNumberManager().setReceiptNumberUsed(r.getNumber());
	}
	
	@Override
	public void insert(AbstractReceipt r) {
		
		int i = 0;
		int newReceiptNumber = r.getNumber();
		
		// Finds the first receipt with a greater number, so equal numbers go after existing ones:
		// inserting 3 into [1, 3, 3, 7] stops at index 3 and gives [1, 3, 3, 3, 7]. An empty list
		// gives index 0.
		while(i < receipts.size() && (newReceiptNumber >= receipts.get(i).getNumber()) )
			i++;			
		
		receipts.add(i, r);
		receiptsByNumber.put(r.getNumber(), r);
		// Unlike add, this marks the number without checking the date against the business year.
		if (dataCenter != null)
			dataCenter.getReceiptNumberManager().setReceiptNumberUsed(r.getNumber());
		r.addObserver(this);
		
		processListeners(r, i, this::receiptAdded);
	}
	
	@Override
	public void remove(AbstractReceipt r) {
		// Looks up by equals; a receipt that is not held is ignored, and no listener is told.
		int index = receipts.indexOf(r);
		if (index >= 0) {
			receipts.remove(index);
			// Removes the map entry by number even if another held receipt shares that number.
			receiptsByNumber.remove(r.getNumber());
			r.deleteObserver(this);			
			
			processListeners(r, index, this::receiptDeleted);
		}
	}
	
	private void processListeners(AbstractReceipt r, int index, TriConsumer<ReceiptGroupListener, AbstractReceipt, Integer> processor) {
		// One gate for add, delete and change events, which differ only in the listener method
		// passed in.
		if (listenerNotificationAllowed)
			for (ReceiptGroupListener listener : receiptGroupListener)
				processor.apply(listener, r, index);
	}
	
	private void receiptAdded(ReceiptGroupListener l, AbstractReceipt r, Integer index) {
		l.receiptAdded(r, index);
	}
	
	private void receiptDeleted(ReceiptGroupListener l, AbstractReceipt r, Integer index) {
		l.receiptDeleted(r, index);
	}
	
	private void receiptChanged(ReceiptGroupListener l, AbstractReceipt r, Integer index) {
		l.receiptChanged(r, index);
	}
	
	public void removeAll() {
		// Stops observing each receipt before the list is cleared, so discarded receipts cannot
		// trigger events later.
		for (AbstractReceipt r : receipts)
			r.deleteObserver(this);
		
		receipts.clear();
		receiptsByNumber.clear();
		// Listeners get one group-wide change rather than a deletion per receipt.
		notifyListeners();
	}
	
	@Override
	public List<AbstractReceipt> getReceiptList() {
		// Returns a copy, so callers cannot change the order or contents of the container.
		return new ArrayList<>(receipts);
	}
	
	@Override
	public int size() {
		return receipts.size();
	}
	
	@Override
	public AbstractReceipt get(int index) {
		return receipts.get(index);
	}
	
	@Override
	public AbstractReceipt getByNumber(int number) {
		return receiptsByNumber.get(number);
	}
	
	@Override
	public boolean contains(Receipt r) {
		return receipts.contains(r);
	}
	
	@Override
	public void clear() {
		removeAll();
	}
	
	@Override
	public void removeReceiptGroupListener(ReceiptGroupListener l) {
		receiptGroupListener.remove(l);
	}
	
	@Override
	public void addReceiptGroupListener(ReceiptGroupListener l) {
		receiptGroupListener.add(l);
	}
	
	public void notifyListeners() {
		if (listenerNotificationAllowed)
			for (ReceiptGroupListener listener : receiptGroupListener)
				listener.receiptGroupChanged();
	}
	
	@Override
	public void update(Observable receipt, Object argument) {
		// Every observed object is a receipt added through add or insert, so the cast holds for
		// those.
		AbstractReceipt r = (AbstractReceipt) receipt;
		int index = receipts.indexOf(r);
		if (index >= 0)
			processListeners(r, index, this::receiptChanged);
		else 
			notifyListeners();
	}
	
	@Override
	public void setReceiptGroupListenerNotification(boolean notificationAllowed) {
		this.listenerNotificationAllowed = notificationAllowed;
	}

	@Override
	public void writeToXML(XMLStreamWriter writer) throws XMLStreamException {
		ReceiptXMLHandler.writeToXML(getReceiptList(), writer);
	}
	
	@Override
	public void writeGroupToXML(XMLStreamWriter writer, String groupName) throws XMLStreamException {
		writer.writeStartElement(XML_GROUP_GROUP);
		
		writer.writeAttribute(XML_GROUP_NAME, groupName);
		// The count attribute equals the number of item elements written below, one per receipt in
		// list order.
		writer.writeAttribute("count", String.valueOf(receipts.size()));
		
		for (Receipt r : receipts)
			XmlTools.writeXmlElement(writer, XML_GROUP_ITEM, r.getNumber(), (Attribute[]) null);
		
		writer.writeEndElement();
	}
	
	public static List<Integer> readGroupItemsFromXML(XMLStreamReader reader) throws XMLStreamException {
		
		// Each item's text is turned into a receipt number with Integer.valueOf.
		List<Integer> result = XmlTools.readStringListFromXML(reader, Integer::valueOf, XML_GROUP_GROUP, XML_GROUP_ITEM);
		
		return result;
	}
	
	@Override
	public String toString() {
		// Null until setDisplayName is called.
		return name;
	}
	
	@Override
	public Collection<Integer> getAllBookingAccounts() {
		SortedSet<Integer> result = new TreeSet<Integer>();
		
		for (AbstractReceipt receipt : receipts)
			result.addAll(receipt.getAllBookingAccountNumbers());
		
		return result;
	}
	
	@Override
	public Collection<Integer> getAllTaxAccounts() {
		SortedSet<Integer> result = new TreeSet<Integer>();
		
		for (AbstractReceipt receipt : receipts)
			result.addAll(receipt.getAllTaxAccountNumbers());
		
		return result;
	}
	
	public Collection<Integer> getIncomingTaxAccounts() {
		SortedSet<Integer> result = new TreeSet<Integer>();
		
		for (AbstractReceipt receipt : receipts)
			result.addAll(receipt.getIncomingTaxAccountNumbers());
		
		return result;
	}
	
	public Collection<Integer> getOutgoingTaxAccounts() {
		// Uses a HashSet, so the accounts come back in no set order, unlike the sorted sets in the
		// other account methods.
		Set<Integer> result = new HashSet<Integer>();

		for (AbstractReceipt receipt : receipts)
			result.addAll(receipt.getOutgoingTaxAccountNumbers());
		
		return result;
	}
	
	@Override
	public Stream<AbstractReceipt> stream() {
		// Streams the internal list directly, not a copy as getReceiptList returns.
		return receipts.stream();
	}

}
