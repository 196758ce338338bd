package de.fenbebex.eur.receipt;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.datetools.Date;
import de.fenbebex.eur.data.Attachment;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.date.TimeFrame;
import de.fenbebex.eur.depreciation.AbstractDepreciationStrategy;
import de.fenbebex.eur.depreciation.DependentDepreciationStrategy;
import de.fenbebex.xmltools.XmlTools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * This class manages a registry of receipt groups. Groups of receipts are
 * defined for all months (indices 1 to 12, 13 for the depreciation pool), for
 * all of the business year and for user defined names.
 */
public class ReceiptGroupManager implements ReceiptGroupListener {
	/**
	 * Element name that encloses all named groups; readGroupsFromXML stops at its end tag, so
	 * writer and reader must agree on it.
	 */
	public static final String XML_RECEIPTGROUPS_GROUPS = "receiptgroups";
	private final Logger log = Logger.getLogger(getClass().getName());
	/**
	 * A map of all receipt groups by month.
	 */
	private final Map<Integer, ReceiptGroup> groupsByMonth = new HashMap<>();

	/**
	 * A map of user defined lists that relate to single receipts for user
	 * organization.
	 */
	private final Map<String, ReceiptGroup> groupsByName = new HashMap<>();

	/**
	 * A special group that contains all receipts.
	 */
	private final ReceiptGroup allReceipts;

	/**
	 * List of listeners that get notified whenever the receipt data changes.
	 */
	private final List<DataChangeListener> dataChangeListener = new ArrayList<>();
	/**
	 * Reference to the DataCenter.
	 */
	private final DataCenter dataCenter;

	public ReceiptGroupManager(final DataCenter dataCenter) {
		this.dataCenter = dataCenter;
		// Keys 1 to 12 are months and 13 the depreciation pool; every lookup by month assumes all
		// thirteen keys exist.
		for (int i = 1; i <= 13; i++) {
			final ReceiptGroup month = new ReceiptContainer(dataCenter);
			month.addReceiptGroupListener(this);
			groupsByMonth.put(i, month);
		}
		allReceipts = new ReceiptContainer(dataCenter);
		allReceipts.addReceiptGroupListener(this);
	}

	/**
	 * Removes all receipts from all collections, leaving behind a clean data
	 * manager.
	 */
	public void resetCollections() {
		for (int i = 1; i <= 13; i++) {
			groupsByMonth.get(i).clear();
		}
		// Named groups are dropped rather than cleared, so they are created anew on the next add
		// with a group name.
		groupsByName.clear();
		allReceipts.clear();
		// Receipt numbers are freed together with the receipts so new receipts can reuse them.
		dataCenter.getReceiptNumberManager().reset();
	}

	/**
	 * Returns the receipt group for a month number. Valid numbers are 1 for
	 * january, 2 for february, etc. and 13 for the depreciation pool. Returns
	 * null for any invalid number.
	 *
	 * @param monthNum
	 *            The month number.
	 * @return Requested receipt group.
	 */
	public ReceiptGroup getReceiptGroup(final int monthNum) {
		return groupsByMonth.get(monthNum);
	}

	/**
	 * Returns the month group of this date in the business year.
	 *
	 * @param date
	 * @return The group for a month number between 1 and 12 or 13, if the
	 *         business year does not start on the first day of a month.
	 */
	public ReceiptGroup getReceiptGroup(final Date date) {
		final BusinessYear businessYear = dataCenter.getBusinessYear();
		int month = businessYear.getCalendarMonthNumber(date);
		// Dates before the business year fall into month 1 and dates past it into 12 or 13, so
		// this never returns null.
		if (month < 1) {
			month = 1;
		}
		if (month > 12) {
			// When the business year does not begin on the first day of a month
			if (businessYear.getDateStart().getDay() != 1) {
				month = 13;
			} else {
				month = 12;
			}
		}
		return groupsByMonth.get(month);
	}

	/**
	 * Returns the map key for the entry identified by the given date.
	 *
	 * @param date
	 *            Date in year.
	 * @return Index, if entry exists, otherwise -1.
	 */
	public int getReceiptGroupIndex(final Date date) {
		final ReceiptGroup group = getReceiptGroup(date);
		// Searched by identity because the group is known but its key is not; with the clamping
		// above a match is always found.
		for (final Map.Entry<Integer, ReceiptGroup> entry : groupsByMonth.entrySet()) {
			if (entry.getValue() == group) {
				return entry.getKey().intValue();
			}
		}
		return -1;
	}

	/**
	 * Returns the receipt group for a name. Returns null for an unknown name.
	 *
	 * @param groupName
	 *            The group's name.
	 * @return Requested receipt group.
	 */
	public ReceiptGroup getReceiptGroup(final String groupName) {
		return groupsByName.get(groupName);
	}

	/**
	 * Gives all the receipts of the business year.
	 *
	 * @return A reference to the group receipt group.
	 */
	public ReceiptGroup getAllReceiptsGroup() {
		return allReceipts;
	}

	@Override
	public void receiptGroupChanged() {
		fireDataChanged();
	}

	@Override
	public void receiptAdded(final Receipt r, final int position) {
		fireDataChanged();

	}

	@Override
	public void receiptDeleted(final Receipt r, final int position) {
		fireDataChanged();

	}

	@Override
	public void receiptChanged(final Receipt r, final int position) {
		fireDataChanged();
	}

	/**
	 * Adds a new receipt to its month group and the yearly group.
	 *
	 * @param r
	 */
	public void add(final AbstractReceipt r) {
		final ReceiptGroup monthGroup = getReceiptGroup(r.getDate());
		// The contains checks make repeated adds harmless, though listeners are still notified
		// each time.
		if (!monthGroup.contains(r)) {
			monthGroup.add(r);
		}
		if (!allReceipts.contains(r)) {
			allReceipts.add(r);
		}
		fireDataChanged();
	}

	/**
	 * Inserts a receipt into the corresponding month group and the yearly
	 * group. The position within the lists is determined by the sorting order.
	 *
	 * @param r
	 *            The receipt.
	 */
	public void insert(final AbstractReceipt r) {
		final ReceiptGroup monthGroup = getReceiptGroup(r.getDate());
		if (!monthGroup.contains(r)) {
			monthGroup.insert(r);
		}
		if (!allReceipts.contains(r)) {
			allReceipts.insert(r);
		}
		fireDataChanged();
	}

	/**
	 * Adds a new receipt and puts it into the named group, creating the group
	 * if needed.
	 *
	 * @param r
	 */
	public void add(final AbstractReceipt r, final String groupName) {
		add(r);
		ReceiptGroup group;
		// Add to user defined list.
		if (groupsByName.containsKey(groupName)) {
			group = groupsByName.get(groupName);
		} else {
			// Named groups get no listener here, so changes made only to them do not fire a data
			// change from the group itself.
			group = new ReceiptContainer(dataCenter);
			groupsByName.put(groupName, group);
		}
		group.add(r);
	}

	/**
	 * Adds a receipt to a named group. The receipt is identified by its
	 * number.
	 *
	 * @param receiptNumber
	 *            The receipt identified by its number.
	 * @param groupName
	 *            A name for the group.
	 */
	public void add(final Integer receiptNumber, final String groupName) {
		// The receipt must already be in the yearly group; a miss yields null, which then fails
		// inside add(r).
		final AbstractReceipt r = allReceipts.getByNumber(receiptNumber);
		add(r, groupName);
	}

	/**
	 * Removes a receipt from all receipt groups.
	 *
	 * @param r
	 */
	public void remove(final AbstractReceipt r) {
		// The month group is found from the receipt's current date; if the date changed since it
		// was added, it stays in its old month group.
		final ReceiptGroup monthGroup = getReceiptGroup(r.getDate());
		if (monthGroup.contains(r)) {
			monthGroup.remove(r);
		}
		if (allReceipts.contains(r)) {
			allReceipts.remove(r);
		}
		// Remove from user defined list.
		for (final ReceiptGroup group : groupsByName.values()) {
			if (group.contains(r)) {
				group.remove(r);
			}
		}
		fireDataChanged();
	}

	/**
	 * Removes a receipt from a named group.
	 *
	 * @param r
	 */
	void remove(final AbstractReceipt r, final String groupName) {
		if (groupsByName.containsKey(groupName)) {
			final ReceiptGroup group = groupsByName.get(groupName);
			group.remove(r);
		}
	}

	/**
	 * Searches the yearly group for a receipt.
	 *
	 * @param receiptNumber
	 *            The ID/number of the receipt.
	 * @return The receipt or null, if no receipt was found.
	 */
	public AbstractReceipt getReceiptByReceiptNumber(final int receiptNumber) {
		return allReceipts.getByNumber(receiptNumber);
	}

	/**
	 * Removes a receipt from a special group.
	 *
	 * @param r
	 */
	public void removeFromGroup(final AbstractReceipt r, final String groupName) {
		final ReceiptGroup group = groupsByName.get(groupName);
		if (group != null) {
			group.remove(r);
		}
		fireDataChanged();
	}

	/**
	 * @param r
	 *            The receipt to search for.
	 * @return A collection of receipt groups, where the receipt is included.
	 */
	public List<ReceiptGroup> getGroups(final AbstractReceipt r) {
		return groupsByName.values().stream().filter(group -> group.contains(r)).collect(Collectors.toList());
	}

	/**
	 * @param r
	 *            The receipt to search for.
	 * @return A list of receipt groups names, where the receipt is included.
	 */
	public List<String> getGroupNames(final AbstractReceipt r) {
		return groupsByName.entrySet().stream().filter(entry -> entry.getValue().contains(r)).map(Map.Entry::getKey)
				.collect(Collectors.toList());
	}

	/**
	 * Replaces a receipt with a new version. Replaces in all lists though.
	 *
	 * @param oldReceipt
	 *            The old receipt to be replaced.
	 * @param newReceipt
	 *            The new receipt.
	 * @param recordHistory
	 *            Enables or disables concatenating this receipt with its
	 *            predecessor as history.
	 */
	public void replace(final AbstractReceipt oldReceipt, final AbstractReceipt newReceipt, final boolean recordHistory) {
		final boolean loggerIsLoggingFinest = log.isLoggable(Level.FINEST);
		log.fine("Replacing a receipt");
		if (loggerIsLoggingFinest) {
			log.finest("Old reference is " + oldReceipt);
		}

		if (null == oldReceipt) {
			return;
		}

		if (loggerIsLoggingFinest) {
			log.finest("About to replace receipt no. " + oldReceipt.getNumber());
		}

		// Handle deleted flag.
		newReceipt.setDeleted(oldReceipt.isDeleted());

		// Handle depreciation strategies.
		if (oldReceipt.hasDepreciationStrategy()) {
			final AbstractDepreciationStrategy strategy = oldReceipt.getDepreciationStrategy();
			// On the master, the strategy moves to the new receipt and each dependent is
			// re-pointed to it; otherwise dependents would still refer to the old master.
			if (strategy.isMasterReceipt(oldReceipt)) {
				newReceipt.setDepreciationStrategy(strategy);
				oldReceipt.setDepreciationStrategy(null);
				// Change dependent receipts!
				final Map<AbstractReceipt, AbstractDepreciationStrategy.DependentDepreciationRecord> dependentReceiptsMap = strategy
						.getDependentReceiptsMap();
				dependentReceiptsMap.values().stream()
						.map(record -> ((DependentDepreciationStrategy) record.getReceipt().getDepreciationStrategy()))
						.forEach(s -> s.setMasterReceipt(newReceipt));
			} else {
				// The record must be read before removing the old receipt, since removal would
				// discard its date added.
				final AbstractDepreciationStrategy.DependentDepreciationRecord record = strategy.getMasterReceipt()
						.getDepreciationStrategy().getDependentReceiptsMap().get(oldReceipt);
				strategy.removeDependentReceipt(oldReceipt);
				strategy.addDependentReceipt(newReceipt, record.getDateAdded());
			}
		}

		// Handle attachments.
		if (oldReceipt.hasAttachments()) {
			// Handle list of attachments
			final List<Attachment> attachments = oldReceipt.getAttachments();
			for (final Attachment a : attachments) {
				newReceipt.addAttachment(a);
			}
			oldReceipt.deleteAllAttachments();
		}

		// Handle recapitulative statement info.
		if (oldReceipt.getRecapitulativeStatementInfo() != null) {
			newReceipt.setRecapitulativeStatementInfo(oldReceipt.getRecapitulativeStatementInfo());
			oldReceipt.setRecapitulativeStatementInfo(null);
		}

		// A receipt outside the yearly group is taken to be in a depreciation pool; only the first
		// pool that holds it is changed.
		if (!allReceipts.contains(oldReceipt)) {
			log.finest("Receipt is in pool area.");
			// This is a pool receipt.
			// Search for receipt.
			final List<BusinessYear> list = dataCenter.getPoolManager().getContainedYears();
			for (final BusinessYear year : list) {
				final DepreciationPool pool = dataCenter.getPoolManager().getDepreciationPoolForYear(year);
				if ((pool != null) && (pool.contains(oldReceipt))) {
					if (loggerIsLoggingFinest) {
						log.finest("Old receipt found, removing." + oldReceipt.getReceiptDescription());
					}
					pool.remove(oldReceipt);
					log.finest("Inserting new receipt.");
					dataCenter.getPoolManager().insert(newReceipt);
					break;
				}
			}
		} else {
			log.finest("Receipt is in non-pool area.");
			// The old receipt is in one of the month sections.
			final int oldMonth = oldReceipt.getDate().getMonth();
			if (loggerIsLoggingFinest) {
				log.finest("Removing from month no. " + oldMonth);
			}
			// Remove from relevant month group.
			getReceiptGroup(oldReceipt.getDate()).remove(oldReceipt);

			// Remove it in the other lists...
			log.finest("Remove receipt in year group...");
			allReceipts.remove(oldReceipt);

			// ... and insert the new receipt.
			insert(newReceipt);
		}

		// Handle special groups.
		for (final ReceiptGroup group : groupsByName.values()) {
			// Named groups keep their membership: the new receipt takes the old one's place in
			// each group that had it.
			if (group.contains(oldReceipt)) {
				group.remove(oldReceipt);
				group.insert(newReceipt);
			}
		}

		// Chain the old receipt in front of its history.
		if (recordHistory) {
			// The old receipt's history is moved, not copied: example, history [B, A] becomes
			// [old, B, A] on the new receipt and null on the old one.
			List<AbstractReceipt> historicalList = oldReceipt.getHistorical();
			if (null == historicalList) {
				historicalList = new ArrayList<>();
			}
			historicalList.add(0, oldReceipt);
			oldReceipt.setHistorical(null);
			newReceipt.setHistorical(historicalList);
		}

		fireDataChanged();
	}

	/**
	 * Moves the receipt from the given day group (month) into the depreciation
	 * pool.
	 *
	 * @param r
	 *            The receipt to be moved.
	 */
	public void moveReceiptToPool(final AbstractReceipt r) {
		// Only receipts not yet in any pool are moved, so a second call does nothing; named group
		// membership is kept.
		if ((null != r) && !dataCenter.getPoolManager().contains(r)) {
			getReceiptGroup(r.getDate()).remove(r);
			allReceipts.remove(r);
			dataCenter.getPoolManager().getCurrentDepreciationPool().insert(r);
			fireDataChanged();
		}
	}

	/**
	 * Removes the receipt from the depreciation pool and places it into the
	 * months section matching the original date.
	 *
	 * @param r
	 *            The receipt to be moved.
	 */
	public void removeReceiptFromPool(final AbstractReceipt r) {
		// Only the current pool is checked; receipts in pools of other years are left alone.
		if ((null != r) && (dataCenter.getPoolManager().getCurrentDepreciationPool().contains(r))) {
			dataCenter.getPoolManager().getCurrentDepreciationPool().remove(r);
			getReceiptGroup(r.getDate()).insert(r);
			allReceipts.insert(r);
			fireDataChanged();
		}
	}

	/**
	 * Beginns the process of inserting data. Use this if you will do something
	 * to the data and do not want to have each and every step result in a huge
	 * calculation. Call this, do your inserting/updating/deleting, then call
	 * endBulkInsert to initiate a complete refresh of the data.
	 */
	public void startBulkInsert() {
		log.fine("Starting bulk inserting process.");
		for (int month = 1; month <= 13; month++) {
			final ReceiptGroup group = groupsByMonth.get(month);
			group.setReceiptGroupListenerNotification(false);
		}
		allReceipts.setReceiptGroupListenerNotification(false);
		// Disable notification for user defined lists.
		for (final Map.Entry<String, ReceiptGroup> entry : groupsByName.entrySet()) {
			final ReceiptGroup group = entry.getValue();
			group.setReceiptGroupListenerNotification(false);
		}
	}

	/**
	 * Ends the process of inserting a large amout of new data. Updates every
	 * group.
	 */
	public void endBulkInsert() {
		log.fine("Ending bulk inserting process.");
		for (int month = 1; month <= 13; month++) {
			final ReceiptGroup group = groupsByMonth.get(month);
			group.setReceiptGroupListenerNotification(true);
			// Re-enabling alone sends nothing; update(null, null) pushes one change for all the
			// silent steps.
			group.update(null, null);
		}
		allReceipts.setReceiptGroupListenerNotification(true);
		allReceipts.update(null, null);

		// Enable notification for user defined lists.
		for (final Map.Entry<String, ReceiptGroup> entry : groupsByName.entrySet()) {
			final ReceiptGroup group = entry.getValue();
			group.setReceiptGroupListenerNotification(true);
			group.update(null, null);
		}
	}

	/**
	 * Resets the receipt number manager and marks the numbers of all receipts
	 * of the year and of every depreciation pool of the file as used.
	 */
	public void recountReceiptNumber() {
		final ReceiptNumberManager receiptNumberManager = dataCenter.getReceiptNumberManager();
		// Rebuilds the used set from scratch; pool receipts carried or imported from other years
		// hold numbers of this year too.
		receiptNumberManager.reset();
		for (final AbstractReceipt r : allReceipts.getReceiptList()) {
			receiptNumberManager.setReceiptNumberUsed(r.getNumber());
		}
		// Looking up the current pool creates it when missing, so it is in the list below.
		dataCenter.getPoolManager().getCurrentDepreciationPool();
		for (final ReceiptGroup pool : dataCenter.getPoolManager().getReceiptGroupList()) {
			for (final AbstractReceipt r : pool.getReceiptList()) {
				receiptNumberManager.setReceiptNumberUsed(r.getNumber());
			}
		}
	}

	public int getReceiptCount() {
		return allReceipts.size();
	}

	/**
	 * Get the number of receipts in this section.
	 *
	 * @param month
	 *            A value between 1 and 12 for month number or a value of 13
	 *            for the depreciation pool.
	 * @return Number of receipts.
	 */
	public int getReceiptCount(final int month) {
		// The month must be 1 to 13; any other value has no group and throws NullPointerException.
		return groupsByMonth.get(month).size();
	}

	/**
	 * Collects all receipts whose date lies in the given time frame.
	 *
	 * @param timeFrame
	 *            A description of time.
	 * @return A new list of references; empty if no time frame is given.
	 */
	public List<AbstractReceipt> getReceiptCollectionByTimeFrame(final TimeFrame timeFrame) {
		if (timeFrame != null) {
			// Only the yearly group is searched, so pool receipts are never included.
			return allReceipts.stream().filter(r -> timeFrame.isInTimeFrame(r.getDate())).collect(Collectors.toList());
		}
		return new ArrayList<>();
	}

	public void addDataChangeListener(final DataChangeListener l) {
		dataChangeListener.add(l);
	}

	public void removeDataChangeListener(final DataChangeListener l) {
		dataChangeListener.remove(l);
	}

	public void fireDataChanged() {
		for (final DataChangeListener l : dataChangeListener) {
			l.dataChanged();
		}
	}

	/**
	 * Writes all receipts and receipt groups to XML.
	 *
	 * @param writer
	 *            XMLStreamWriter.
	 * @throws XMLStreamException
	 *             In any case of failure.
	 */
	public void writeToXML(final XMLStreamWriter writer) throws XMLStreamException {
		// Do not write data used for GUI data management:
		// groupsByMonth, allReceipts
		// We have to export the receipts and the user defined groups by name.
		allReceipts.writeToXML(writer);

		writer.writeStartElement(XML_RECEIPTGROUPS_GROUPS);

		// Save user data...
		for (final Map.Entry<String, ReceiptGroup> entry : groupsByName.entrySet()) {
			final ReceiptGroup group = entry.getValue();
			group.writeGroupToXML(writer, entry.getKey());
		}

		writer.writeEndElement();
	}

	public static Map<String, List<Integer>> readGroupsFromXML(final XMLStreamReader reader) throws XMLStreamException {
		final Logger log = Logger.getLogger(ReceiptGroupManager.class.getName());
		final HashMap<String, List<Integer>> result = new HashMap<>();
		// Loops until the groups end tag; a stream ending before it would leave this loop to the
		// reader's behaviour.
		while (!(reader.isEndElement() && reader.getName().toString().equals(XML_RECEIPTGROUPS_GROUPS))) {
			if (XmlTools.isStartElement(reader, "group")) {
				log.finer("-> Found a receipt group");
				final String groupName = XmlTools.getAttributeValue(reader, "name");
				if (groupName != null) {
					final List<Integer> itemsList = ReceiptContainer.readGroupItemsFromXML(reader);
					// Groups without a name attribute or without readable items are skipped.
					if (null != itemsList) {
						result.put(groupName, itemsList);
					}
				}
			}
			reader.next();
		}
		return result;
	}

	public Collection<Integer> getAllBookingAccounts() {
		return allReceipts.getAllBookingAccounts();
	}

	public Collection<Integer> getAllTaxAccounts() {
		return allReceipts.getAllTaxAccounts();
	}
}
