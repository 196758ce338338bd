/*
 * Groups receipts into one depreciation pool per business year and forwards every pool change to
 * two kinds of listener. add, insert and remove work out the year of a receipt from its date, get
 * or lazily create that year's pool, change it and then fire a data-changed event. Each pool gets
 * this manager as both its group listener and its observer, so changes made straight on a pool
 * also come back here as dataChanged. The manager always holds a pool for the current business
 * year, because the constructor and removeAllPools both create it.
 */
package de.fenbebex.eur.receipt;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.date.TimeFrame;
import de.fenbebex.eur.depreciation.PoolDepreciationStrategy;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.tools.observer.Observable;
import de.fenbebex.tools.observer.Observer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * XMLDocument:
 * <pre>{@code
 * 	<depreciationpools>								XML_POOLS
 *		<pool/>
 *		<pool/>
 * 		...
 * 	</depreciationpools>
 * 
 * }</pre>
 * @see DepreciationPool#writeToXML(XMLStreamWriter)
 *
 */
public class PoolManager implements Observer, ReceiptGroupListProvider, ReceiptGroupListener {
	
	public static final String XML_POOLS = "depreciationpools";
	
	/**
	 * Holds one pool per business year; yearsLinear must hold exactly the same keys, so both are
	 * written together.
	 */
	private final Map<BusinessYear, DepreciationPool> poolsByYear = new HashMap<>();
	
	/**
	 * Keeps the same years as poolsByYear in ascending natural order, for getContainedYears and
	 * getReceiptGroupList.
	 */
	private final SortedSet<BusinessYear> yearsLinear = new TreeSet<>();
	
	private final DataCenter dataCenter;
	
	private final List<DataChangeListener> dataChangeListener = new ArrayList<>();
	
	private final List<ReceiptGroupListListener> receiptGroupListListener = new ArrayList<>();

	
	
	public PoolManager(DataCenter dataCenter) {
		super();
		this.dataCenter = dataCenter;
		// The listener lists are already built by their field initializers, so the events fired
		// here reach no one. The call leaves an empty pool for the current business year.
		removeAllPools();
	}

	public DepreciationPool getCurrentDepreciationPool() {
		return getDepreciationPoolForYear(dataCenter.getBusinessYear());
	}
	
	/**
	 * Only receipts whose date lies within the whole current business-year range are marked.
	 */
	private void setReceiptNumberUsed(AbstractReceipt r) {
		// Receipts dated outside the current business year keep their numbers free in the number
		// manager.
		if (dataCenter.getBusinessYear().containsDate(r.getDate())) {
			dataCenter.getReceiptNumberManager().setReceiptNumberUsed(r.getNumber());
		}
	}
	
	public void add(AbstractReceipt r) {
		// Maps the receipt date onto the business year that contains it, so a receipt lands in the
		// pool of its own year rather than the current one.
		BusinessYear year = dataCenter.getBusinessYear().withDate(r.getDate());
		DepreciationPool dp = getDepreciationPoolForYear(year);
		
		dp.add(r);
		setReceiptNumberUsed(r);
		dp.setChanged();
		// The pool has this manager as an observer, so this reaches update and fires dataChanged
		// as well as the explicit call below.
		dp.notifyObservers();
		
		fireDataChanged();
	}
	
	public void insert(AbstractReceipt r) {
		BusinessYear year = dataCenter.getBusinessYear().withDate(r.getDate());
		DepreciationPool dp = getDepreciationPoolForYear(year);
		
		dp.insert(r);
		setReceiptNumberUsed(r);
		dp.setChanged();
		dp.notifyObservers();
		
		fireDataChanged();
	}
	
	/**
	 * The receipt number is not released here; only add and insert touch the number manager.
	 */
	public void remove(AbstractReceipt r) {
		BusinessYear year = dataCenter.getBusinessYear().withDate(r.getDate());
		DepreciationPool dp = getDepreciationPoolForYear(year);
		
		dp.remove(r);
		dp.setChanged();
		dp.notifyObservers();
		
		fireDataChanged();
	}
	
	public void addPool(DepreciationPool pool) {
		// The map key comes from the pool's date, not from a given year, and an existing pool
		// under that key is replaced.
		BusinessYear poolYear = dataCenter.getBusinessYear().withDate(pool.getDate());
		poolsByYear.put(poolYear, pool);
		pool.addReceiptGroupListener(this);
		pool.addObserver(this);
		
		pool.setDisplayName(String.format(TextPool.getString("labelDepreciationPool"), poolYear.toString()));
		
		yearsLinear.add(poolYear);
		fireReceiptGroupsListChanged();
	}
	
	public DepreciationPool getDepreciationPoolForYear(BusinessYear year) {
		DepreciationPool dp = poolsByYear.get(year);
		if (dp == null) {
			// A lazily created pool books by default to the account set for
			// PoolDepreciationStrategy.
			int defaultAccountNumber = dataCenter.getDefaultBookingAccountNumber(PoolDepreciationStrategy.class);
			dp = new DepreciationPool(dataCenter, year, defaultAccountNumber);
			dp.addReceiptGroupListener(this);
			dp.addObserver(this);
			
			dp.setDisplayName(String.format(TextPool.getString("labelDepreciationPool"), year.toString()));
			
			poolsByYear.put(year, dp);
			yearsLinear.add(year);
			// List listeners hear about the new year whenever a lookup creates a pool, even from
			// read-only callers such as getCurrentDepreciationPool.
			fireReceiptGroupsListChanged();
		}
		return dp;
	}
	
	public void writeToXML(XMLStreamWriter writer) throws XMLStreamException {
		// Pools are written in hash map order, not in year order.
		Collection<DepreciationPool> pools = poolsByYear.values();
		
		writer.writeStartElement(XML_POOLS);
		for (DepreciationPool dp : pools)
			dp.writeToXML(writer);
		writer.writeEndElement();
	}
	
	public void removeAllPools() {
		// Detaches this manager from each old pool first, so later changes on discarded pools no
		// longer fire events here.
		for (DepreciationPool dp : poolsByYear.values()) {
			dp.removeReceiptGroupListener(this);
			dp.deleteObserver(this);
		}
		
		poolsByYear.clear();
		yearsLinear.clear();
		// Recreates the current-year pool straight after clearing, which keeps the manager from
		// ever being empty.
		getCurrentDepreciationPool();
		
		fireReceiptGroupsListChanged();
		fireDataChanged();
	}
	
	public List<BusinessYear> getContainedYears() {
		return new ArrayList<BusinessYear>(yearsLinear);
	}
	
	public boolean contains(Receipt r) {
		// Uses each pool's own contains, so a receipt is found whatever year it belongs to.
		return poolsByYear.values().stream().anyMatch(pool -> pool.contains(r));
	}
	
	public boolean containsOneOf(Collection<AbstractReceipt> receipts) {		
		for (Receipt r : receipts)
			if (contains(r))
				return true;
		
		// An empty collection gives false.
		return false;
	}
	
	public boolean containsAllOf(Collection<AbstractReceipt> receipts) {
		for (Receipt r : receipts)
			if (!contains(r))
				return false;
		
		// An empty collection gives true.
		return true;
	}
	
	public void addDataChangeListener(DataChangeListener l) {
		dataChangeListener.add(l);
	}
	
	public void removeDataChangeListener(DataChangeListener l) {
		dataChangeListener.remove(l);
	}
	
	public void fireDataChanged() {
		for (DataChangeListener l : dataChangeListener)
			l.dataChanged();
	}

	@Override
	public List<ReceiptGroup> getReceiptGroupList() {
		List<ReceiptGroup> groupList = new ArrayList<>(yearsLinear.size());
		for (BusinessYear year : yearsLinear)
			groupList.add(0, poolsByYear.get(year));
		return groupList;
	}

	@Override
	public void addReceiptGroupListListener(ReceiptGroupListListener l) {
		receiptGroupListListener.add(l);
	}

	@Override
	public void removeReceiptGroupListListener(ReceiptGroupListListener l) {
		receiptGroupListListener.remove(l);
	}
	
	public void fireReceiptGroupsListChanged() {
		for (ReceiptGroupListListener l : receiptGroupListListener)
			l.receiptGroupListChanged();
	}

	@Override
	public void receiptGroupChanged() {
		fireDataChanged();
	}
	
	public List<AbstractReceipt> getReceiptCollectionByTimeFrame(TimeFrame timeFrame) {
		List<AbstractReceipt> result = new ArrayList<>();
		
		// Only the current business year's pool is searched; receipts in other pools are never
		// returned, even if they fall in the time frame.
		for (AbstractReceipt r : getCurrentDepreciationPool().getReceiptList())
			if (TimeFrame.isInTimeFrame(timeFrame, r.getDate()))
				result.add(r);
		
		return result;
	}
	
	public SortedSet<Integer> getAllBookingAccounts() {
		SortedSet<Integer> result = new TreeSet<>();

		// Merges accounts across all non-empty pools, unlike getAllTaxAccounts below, which looks
		// only at the current pool.
		for (DepreciationPool pool : poolsByYear.values())
			if (pool.size() > 0)
				result.addAll(pool.getAllBookingAccounts());
		
		return result;
	}
	
	public SortedSet<Integer> getAllTaxAccounts() {
		SortedSet<Integer> result = new TreeSet<>();
		
		DepreciationPool pool = getCurrentDepreciationPool();
		if (pool.size() > 0)
			result.addAll(pool.getAllTaxAccounts());
 		
		return result;
	}
	
	@Override
	public void update(Observable arg0, Object arg1) {
		fireDataChanged();
	}

	@Override
	public void receiptAdded(Receipt r, int index) {
		fireDataChanged();
	}

	@Override
	public void receiptDeleted(Receipt r, int index) {
		fireDataChanged();
	}

	@Override
	public void receiptChanged(Receipt r, int index) {
		fireDataChanged();
	}

}
