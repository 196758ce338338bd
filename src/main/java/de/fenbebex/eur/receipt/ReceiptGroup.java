package de.fenbebex.eur.receipt;

import de.fenbebex.tools.observer.Observer;

import java.util.Collection;
import java.util.List;
import java.util.stream.Stream;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Interface for retrieving information about groups of receipts.
 */
public interface ReceiptGroup extends Observer {
	/**
	 * Adds a receipt to this group.
	 *
	 * @param r
	 *            The receipt to be added.
	 */
	void add(AbstractReceipt r);

	/**
	 * Insert the new receipt into the correct position so that the group list
	 * remains sorted.
	 *
	 * @param r
	 *            The receipt to be inserted.
	 */
	void insert(AbstractReceipt r);

	/**
	 * Removes the receipt from this group; the manager checks contains first, so callers need not
	 * rely on a missing receipt being ignored.
	 */
	void remove(AbstractReceipt r);

	/**
	 * Checks, if the given receipt is contained in this group.
	 *
	 * @param r
	 *            The receipt to check for.
	 * @return True, if the receipt is found in this group.
	 */
	boolean contains(Receipt r);

	/**
	 * Returns the list of receipts in this group.
	 *
	 * @return The receipt list.
	 */
	List<AbstractReceipt> getReceiptList();

	/**
	 * Number of receipts currently held in this group.
	 */
	int size();

	AbstractReceipt get(int index);

	/**
	 * Looks up a receipt by its receipt number rather than by list position; the manager treats a
	 * miss as null.
	 */
	AbstractReceipt getByNumber(int number);

	/**
	 * Removes all elements.
	 */
	void clear();

	void addReceiptGroupListener(final ReceiptGroupListener listener);

	void removeReceiptGroupListener(final ReceiptGroupListener listener);

	/**
	 * Enables or disables notification on changes.
	 */
	void setReceiptGroupListenerNotification(final boolean notification);

	void writeToXML(XMLStreamWriter writer) throws XMLStreamException;

	/**
	 * Writes only this group's membership under the given name, so a reader can rebuild named
	 * groups by receipt number.
	 */
	void writeGroupToXML(XMLStreamWriter writer, String groupName) throws XMLStreamException;

	void setDisplayName(String displayName);

	/**
	 * Returns a list of all booking accounts found in all receipts of this
	 * group.
	 *
	 * @return A list of booking accounts.
	 */
	Collection<Integer> getAllBookingAccounts();

	Collection<Integer> getAllTaxAccounts();

	Stream<AbstractReceipt> stream();

	/**
	 * Same as stream() but restricted to receipts that report themselves eligible for calculation.
	 */
	default Stream<AbstractReceipt> streamOfEligibleReceipts() {
		return stream().filter(Receipt::isEligibleForCalculation);
	}
}
