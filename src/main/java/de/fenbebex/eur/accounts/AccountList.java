package de.fenbebex.eur.accounts;

import de.fenbebex.eur.depreciation.DepreciationStub;
import de.fenbebex.settings.SettingsCluster;
import de.fenbebex.tools.LoggingManager;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.stream.Stream;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * This class represents a complete account list with accounts being of the same
 * type.
 *
 *
 */
public class AccountList<T extends Account> implements Iterable<T> {

	private static final Logger log = Logger.getLogger(AccountList.class.getName());

	/**
	 * String for account lists in XML files.
	 */
	public static final String XML_ACCOUNT_LIST_ACCOUNTS = "accounts";

	public static final String XML_ACCOUNT_LIST_ACCOUNTS_ATT_TITLE = "title";

	public static final String XML_ACCOUNT_LIST_ACCOUNTS_ATT_TYPE = "type";

	/**
	 * String for final year accounts in XML files.
	 */
	public static final String XML_ACCOUNT_LIST_DEPRECIATIONACCOUNT_ATT_FINALYEARACCOUNT = "finalyearaccount";

	/**
	 * String for default account information in XML files.
	 */
	public static final String XML_ACCOUNT_LIST_DEPRECIATIONACCOUNT = "depreciationaccount";

	public static final String XML_ACCOUNT_LIST_DEPRECIATIONACCOUNT_ATT_DEFAULTACCOUNT = "defaultaccount";

	public static final String XML_ACCOUNT_LIST_DEPRECIATIONACCOUNT_ATT_CLASS = "class";

	/**
	 * List of the accounts in the account list.
	 */
	private List<T> accounts;

	/**
	 * Map of the accounts in the account list.
	 */
	private Map<Integer, T> accountMap;

	@SuppressFBWarnings("SE_BAD_FIELD")
	private DepreciationAccountMap defaultAccountMap = new DepreciationAccountMap();

	/**
	 * Mapping of selected depreciation classes to the accounts used to post final year
	 * booking values to. Therefore the field holds only the final year accounts of booking
	 * accounts of special STANDARD type.
	 */
	private final DepreciationAccountMap finalYearAccountMap = new DepreciationAccountMap();

	/**
	 * Title of the list.
	 */
	private String accountListTitle;

	/**
	 * Constructor for empty AccountLists.
	 */
	public AccountList() {
		accountMap = new HashMap<>();
		accounts = new ArrayList<>();
	}

	/**
	 * Constructor for empty AccountLists.
	 *
	 * @param title
	 */
	public AccountList(String title) {
		this();
		accountListTitle = title;
	}

	/**
	 * Gets the title of the list.
	 *
	 * @return The title as a String.
	 */
	public String getAccountListTitle() {
		return accountListTitle;
	}

	/**
	 * Sets the title of the list.
	 *
	 * @param accountListTitle
	 */
	public void setAccountListTitle(String accountListTitle) {
		this.accountListTitle = accountListTitle;
	}

	/**
	 * Adds an account to the account list.
	 *
	 * @param account
	 * @return <code>true</code>, if the account has been added or <code>false</code>
	 * if there already is an account with the same account number in the list.
	 */
	public boolean add(T account) {
		// Account numbers are unique keys; a duplicate is rejected and the list is left unchanged.
		if (accountMap.containsKey(account.getAccountNumber())) {
			return false;
		}
		// The list must already be sorted by account number for this search to give the right
		// insertion point; for a new number it returns -(insertion point)-1, so -(pos+1) recovers
		// that point.
		int pos = Collections.binarySearch(accounts, account);
		accounts.add(-(pos + 1), account);
		accountMap.put(account.getAccountNumber(), account);
		return true;
	}

	/**
	 * Adds an account to the end of the account list.
	 *
	 * @param account
	 * An account object.
	 * @return <code>true</code>, if the account has been added or <code>false</code>
	 * if there already is an account with the same account number in the list.
	 */
	private boolean addAtEnd(T account) {
		if (accountMap.containsKey(account.getAccountNumber())) {
			return false;
		}
		// Appending skips sorting, so callers must add accounts in ascending order to keep add()
		// correct later.
		accounts.add(account);
		accountMap.put(account.getAccountNumber(), account);
		return true;
	}

	/**
	 * Checks if an account with the given account number exists in the account list.
	 *
	 * @param accountNumber
	 * An account number to check for existence.
	 * @return <code>true</code>, if the account number exists, <code>false</code>
	 * if the account number does not exists in the account list.
	 */
	public boolean hasAccountNumber(int accountNumber) {
		return accountMap.containsKey(accountNumber);
	}

	/**
	 * Gets the account with the given number from the account list. If there is no such
	 * account and the list is not empty, a placeholder account with the given number is
	 * created and added to the list.
	 *
	 * @param accountNumber
	 * The account number of the account to get.
	 * @return The account or <code>null</code>, if there is no account with the given
	 * account number in an empty account list.
	 */
	@SuppressWarnings("unchecked")
	public T getByAccountNumber(int accountNumber) {
		T account = accountMap.get(accountNumber);
		if (account == null) {
			String msg = "getByAccountNumber() could not find account number " + accountNumber;
			log.finest(msg);
			Exception e = new Exception(msg);
			LoggingManager.logException(getClass(), e);
			// An unknown number on a non-empty list yields a placeholder copied from the first
			// account so it has the right subtype; an empty list returns null.
			if (accounts.size() != 0) {
				account = (T)accounts.get(0).getCopy();
				account.setAccountNumber(accountNumber);
				account.setAccountName("???");
				account.setVisible(true);
				// The placeholder is stored, so repeated lookups of the same number return this
				// one object.
				add(account);
			}
		}

		return account;
	}

	/**
	 * Removes the account of the given index from the account list.
	 *
	 * @param index
	 * The index of the account to remove.
	 * @return The account removed from the list or <code>null</code> if the list
	 * holds <code>null</code> at the given index.
	 */
	public T remove(int index) {
		T a = accounts.get(index);
		// Only a non-null entry is removed from both list and map, keeping them in step.
		if (a != null) {
			accounts.remove(index);
			accountMap.remove(a.getAccountNumber());
		}
		return a;
	}

	/**
	 * Removes the account from the account list.
	 *
	 * @param account
	 * The account to remove.
	 * @return <code>true</code>, if the account could be found in the account list and
	 * has been removed, else <code>false</code>.
	 */
	public boolean remove(Object account) {
		// indexOf uses equals, so any account with the same number and class matches, not just
		// this instance.
		int index = accounts.indexOf(account);
		if (index < 0) {
			return false;
		}
		return remove(index) != null;
	}

	/**
	 * Writes the complete list of the accounts and auxiliary information into the given XML
	 * stream.
	 *
	 * @param writer
	 * An initialized XML stream writer. The account will be written to the current
	 * output position of the writer.
	 * @param type
	 * type of the account list.
	 * @throws XMLStreamException
	 * The method throws an XMLStreamException if an problem occurs during the write process.
	 */
	public void writeToXml(XMLStreamWriter writer, String type) throws XMLStreamException {
		writer.writeStartElement(XML_ACCOUNT_LIST_ACCOUNTS);
		if (accountListTitle != null) {
			writer.writeAttribute(XML_ACCOUNT_LIST_ACCOUNTS_ATT_TITLE, accountListTitle);
		}
		// An empty or null type writes no attribute, which readers treat as a booking list.
		if (type != null && !type.isEmpty()) {
			writer.writeAttribute(XML_ACCOUNT_LIST_ACCOUNTS_ATT_TYPE, type);
		}
		for (Account account: accounts) {
			account.writeToXml(writer);
		}

		// Only classes with a default account get an element; final year accounts are written only
		// for those classes.
		Collection<Class<? extends DepreciationStub>> classes = defaultAccountMap.getKnownClasses();
		for (Class<? extends DepreciationStub> depreciationStrategyClass: classes) {
			writer.writeStartElement(XML_ACCOUNT_LIST_DEPRECIATIONACCOUNT);
			writer.writeAttribute(XML_ACCOUNT_LIST_DEPRECIATIONACCOUNT_ATT_CLASS, depreciationStrategyClass.getName());
			Account defaultAccount = defaultAccountMap.getAccount(depreciationStrategyClass);
			if (defaultAccount != null) {
				writer.writeAttribute(XML_ACCOUNT_LIST_DEPRECIATIONACCOUNT_ATT_DEFAULTACCOUNT,
						Integer.toString(defaultAccount.getAccountNumber()));
			}
			Account finalYearAccount = finalYearAccountMap.getAccount(depreciationStrategyClass);
			if (finalYearAccount != null) {
				writer.writeAttribute(XML_ACCOUNT_LIST_DEPRECIATIONACCOUNT_ATT_FINALYEARACCOUNT,
						Integer.toString(finalYearAccount.getAccountNumber()));
			}
			writer.writeEndElement();
		}

		writer.writeEndElement();
	}

	/**
	 * Creates and returns a new account list with the list of visible accounts. If the list does not contain
	 * any visible accounts, <code>this</code>, the original account list will be returned.
	 *
	 * @return A new account list including all visible accounts of the original list, <code>this</code>, if
	 * there are no visible accounts.
	 */
	public AccountList<T> getFilteredList() {
		AccountList<T> filteredList = getFilteredList(new AccountListFilterVisibleAccounts());
		// An empty filter result falls back to this list, so callers never get an empty list from
		// here unless this one is empty.
		if (filteredList.size() > 0) {
			return filteredList;
		} else {
			return this;
		}
	}

	/**
	 * Creates and returns a new account list with the list of the accounts matching the given
	 * filter.
	 *
	 * @param filter
	 * An implementation of the <code>AccountListFilter</code> interface.
	 * @return A new account list including all accounts of the original list accepted by the filter.
	 */
	public AccountList<T> getFilteredList(AccountListFilter filter) {
		// The filtered list has no title and no depreciation mappings.
		AccountList<T> filteredList = new AccountList<>();
		for (T a: this) {
			if (filter.selectAccount(a)) {
				// Source order is already sorted, so appending keeps the result sorted.
				filteredList.addAtEnd(a);
			}
		}
		return filteredList;
	}

	/**
	 * Gets the title of the account list.
	 *
	 * @return The title as a string or <code>null</code>, if no title is set.
	 */
	@Override
	public String toString() {
		return this.accountListTitle;
	}

	/**
	 * Adds the mapping of a depreciation class to a default account.
	 *
	 * @param c
	 * The depreciation class to create the mapping for.
	 * @param a
	 * The booking account assigned to the depreciation class.
	 */
	public void putDefaultAccount(Class<? extends DepreciationStub> c, BookingAccount a) {
		defaultAccountMap.putAccount(c, a);
	}

	/**
	 * Adds the mapping of a selected depreciation class to its final year account.
	 *
	 * @param c
	 * The depreciation class to create the mapping for.
	 * @param a
	 * The booking account assigned to the depreciation class.
	 */
	public void putFinalYearAccount(Class<? extends DepreciationStub> c, BookingAccount a) {
		finalYearAccountMap.putAccount(c, a);
	}

	public DepreciationAccountMap getDefaultAccountMap() {
		return defaultAccountMap;
	}

	public DepreciationAccountMap getFinalYearAccountMap() {
		return finalYearAccountMap;
	}

	/**
	 * Sets the default account of the depreciation settings clusters according to the defaults set in the
	 * <code>AccountList</code> object.
	 *
	 * @param depreciationSettingsMap
	 * A mapping of depreciation strategy classes to settings classClusters containing the default account
	 * number and final year account number for the given subclass.
	 */
	public void setDefaultAccounts(Map<Class<? extends DepreciationStub>, SettingsCluster> depreciationSettingsMap) {
		Collection<Class<? extends DepreciationStub>> keys = defaultAccountMap.getKnownClasses();
		for (Class<? extends DepreciationStub> c: keys) {
			SettingsCluster cluster = depreciationSettingsMap.get(c);
			if (cluster!=null) {
				Account defaultAccount = defaultAccountMap.getAccount(c);
				// Every class key in the default map is expected to have an account; a null one
				// throws here.
				cluster.setSettingValue("defaultAccount", defaultAccount.getAccountNumber());
				Account finalYearAccount = finalYearAccountMap.getAccount(c);
				if (finalYearAccount!=null) {
					cluster.setSettingValue("finalYearAccount", finalYearAccount.getAccountNumber());
				}
			}
		}
	}

	/**
	 * Creates and returns a copy of the account list. The copy will contain the same accounts as
	 * the source. The accounts will not be copied. They will be taken from the source.
	 *
	 * @return A copy of the account list, not including copies of the accounts.
	 */
	public AccountList<T> getCopy() {
		AccountList<T> res = new AccountList<>();
		res.accountListTitle = this.accountListTitle;
		for (T account: this) {
			res.addAtEnd(account);
		}

		// The default map is shared with the source, not copied, so changes show up in both lists;
		// the final year map is not carried over.
		res.defaultAccountMap = this.defaultAccountMap;

		return res;
	}

	@SuppressWarnings("unchecked")
	public AccountList<T> getCopyOfCopies() {
		AccountList<T> res = new AccountList<>();
		res.accountListTitle = this.accountListTitle;
		for (T account: this) {
			res.addAtEnd((T)account.getCopy());
		}

		// Accounts and the default map are copied; the final year map still starts empty.
		res.defaultAccountMap = this.defaultAccountMap.clone();

		return res;
	}

	public int size() {
		return accounts.size();
	}

	@Override
	public boolean equals(Object other) {
		// Equality is by identity only, and hashCode is left as the Object one to match.
		return this == other;
	}

	@Override
	public Iterator<T> iterator() {
		// The returned iterator cannot remove, so list and map cannot drift apart through it.
		return Collections.unmodifiableList(accounts).iterator();
	}

	public T get(int index) {
		return accounts.get(index);
	}

	public int indexOf(Object o) {
		return accounts.indexOf(o);
	}

	public boolean contains(Object o) {
		return accounts.contains(o);
	}

	public void addAll(AccountList<T> accounts) {
		for (T a: accounts) {
			add(a);
		}
	}

	public void add(int i, T account) {
		// Inserting at a given index neither checks duplicates nor keeps sorting; callers must
		// keep both.
		accounts.add(i, account);
		accountMap.put(account.getAccountNumber(), account);
	}

	/**
	 * Sort the list. To make {@link #add(Account)} work correctly, list needs constantly to be sorted. So call only after changing
	 * the account number of an account.
	 */
	public void sort() {
		Collections.sort(accounts);
	}

	public Stream<T> stream() {
		return accounts.stream();
	}

}
