package de.fenbebex.eur.accounts;

import de.fenbebex.eur.depreciation.DepreciationStub;
import de.fenbebex.tools.Numbers;
import de.fenbebex.xmltools.XmlObjectBuilder;
import de.fenbebex.xmltools.XmlTools;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Factory class for creating accounts lists.
 */
public class AccountListFactory {

	private static final Logger log = Logger.getLogger(AccountListFactory.class.getName());

	/**
	 * String for flag that the list is a booking account list.
	 */
	public static final String XML_ACCOUNT_LIST_TYPE_BOOKING = "booking";

	/**
	 * String for flag that the list is a tax account list.
	 */
	public static final String XML_ACCOUNT_LIST_TYPE_TAX = "tax";

	private AccountListFactory() {
	}

	/**
	 * Checks if the current position of the XML reader is a start position of a booking account list.
	 *
	 * @param reader
	 * The XML stream reader.
	 * @return <code>true</code>, if a booking account list can be read from the current position, else
	 * <code>false</code>.
	 */
	public static boolean isBookingAccountList (javax.xml.stream.XMLStreamReader reader) {
		String type = XmlTools.getAttributeValue(reader, AccountList.XML_ACCOUNT_LIST_ACCOUNTS_ATT_TYPE);
		// A missing or empty type counts as a booking list, matching how writeToXml omits an empty
		// type.
		return type==null || type.isEmpty()|| type.equals(XML_ACCOUNT_LIST_TYPE_BOOKING);
	}

	/**
	 * Checks if the current position of the XML reader is a start position of a tax account list.
	 *
	 * @param reader
	 * The XML stream reader.
	 * @return <code>true</code>, if a tax account list can be read from the current position, else
	 * <code>false</code>.
	 */
	public static boolean isTaxAccountList (javax.xml.stream.XMLStreamReader reader) {
		String type = XmlTools.getAttributeValue(reader, AccountList.XML_ACCOUNT_LIST_ACCOUNTS_ATT_TYPE);
		// Constant first so a missing type gives false instead of throwing.
		return XML_ACCOUNT_LIST_TYPE_TAX.equals(type);
	}

	/**
	 * Reads an <code>AccountList</code> from an XML stream reader.
	 * @param xmlreader
	 * An XML stream reader with the current position being a start position of an account
	 * list. This means that a parent method already called the <code>next()</code> method of
	 * the XML input stream. See {@link #isBookingAccountList(XMLStreamReader)}.
	 * @return The resulting account list.
	 * @throws XMLStreamException
	 * A stream exception.
	 */
	@SuppressWarnings("unchecked")
	public static AccountList<BookingAccount> readBookingAccountListFromXML(XMLStreamReader xmlreader) throws XMLStreamException {
		AccountList<BookingAccount> result = new AccountList<>();

		XmlObjectBuilder<AccountList<BookingAccount>> builder = new XmlObjectBuilder<>();
		builder.putProcessor("accounts", (reader, accountlist) -> {
			String title = XmlTools.getAttributeValue(reader, AccountList.XML_ACCOUNT_LIST_ACCOUNTS_ATT_TITLE);
			if (title!=null) {
				accountlist.setAccountListTitle(title);
			}
		});

		builder.putProcessor(Account.XML_ACCOUNT_ACCOUNT, (reader, accountlist) -> {
			Logger logger = builder.getLogger();
			logger.finer("-> Found an account");
			BookingAccount newAccount = BookingAccount.readFromXML(reader);
			if (newAccount!=null) {
				if (logger.isLoggable(Level.FINEST)) {
					logger.finest("-> -> "+newAccount.toString());
				}
				// add() drops accounts whose number already appeared, so the first occurrence
				// wins.
				accountlist.add(newAccount);
			}
		});

		builder.putProcessor(AccountList.XML_ACCOUNT_LIST_DEPRECIATIONACCOUNT, (reader, accountlist) -> {
			Logger logger = builder.getLogger();
			logger.finer("-> Found default account information");
			Map<String, String> attributes = XmlTools.getAttributes(reader);
			String depreciationClassName = attributes.get(AccountList.XML_ACCOUNT_LIST_DEPRECIATIONACCOUNT_ATT_CLASS);
			if (depreciationClassName!=null) {
				try {
					Class<? extends DepreciationStub> clazz =
							(Class<? extends DepreciationStub>) Class.forName(depreciationClassName);
					// A missing or unparsable number becomes -1 and is skipped by the check below.
					int defaultAccount = Numbers.getIntFromString(attributes.get(AccountList.XML_ACCOUNT_LIST_DEPRECIATIONACCOUNT_ATT_DEFAULTACCOUNT), -1);
					// hasAccountNumber is checked first so getByAccountNumber does not create a
					// placeholder account for an unknown number.
					if (defaultAccount>0 && accountlist.hasAccountNumber(defaultAccount)) {
						accountlist.getDefaultAccountMap().putAccount(clazz,
								accountlist.getByAccountNumber(defaultAccount));
						logger.finer("-> Default account for "+depreciationClassName+" is "+defaultAccount);
					}
					int finalYearAccount = Numbers.getIntFromString(attributes.get(AccountList.XML_ACCOUNT_LIST_DEPRECIATIONACCOUNT_ATT_FINALYEARACCOUNT), -1);
					if (finalYearAccount>0 && accountlist.hasAccountNumber(finalYearAccount)) {
						accountlist.getFinalYearAccountMap().putAccount(clazz,
								accountlist.getByAccountNumber(finalYearAccount));
						logger.finer("-> Final year account for "+depreciationClassName+" is "+finalYearAccount);
					}
				} catch (ClassNotFoundException e) {
					logger.finer("-> Could not get class object for " + depreciationClassName);
					// Ignore mapping, nothing to do.
				}
			}
		});

		builder.setLogger(log);

		// Reading stops at the end of the accounts element, so depreciation entries must lie
		// inside it.
		builder.processReader(xmlreader, result, AccountList.XML_ACCOUNT_LIST_ACCOUNTS);
		// The builder is released after use; it is not reused.
		builder.dispose();
		return result;
	}

	/**
	 * Reads an <code>AccountList</code> from an XML stream reader.
	 * @param xmlreader
	 * An XML stream reader with the current position being a start position of an account
	 * list. This means that a parent method already called the <code>next()</code> method of
	 * the XML input stream. See {@link #isTaxAccountList(XMLStreamReader)}.
	 * @return The resulting account list.
	 * @throws XMLStreamException
	 * A stream exception.
	 */
	public static AccountList<TaxAccount> readTaxAccountListFromXML(XMLStreamReader xmlreader) throws XMLStreamException {
		AccountList<TaxAccount> result = new AccountList<>();

		XmlObjectBuilder<AccountList<TaxAccount>> builder = new XmlObjectBuilder<>();
		builder.putProcessor("accounts", (reader, accountlist) -> {
			String title = XmlTools.getAttributeValue(reader, AccountList.XML_ACCOUNT_LIST_ACCOUNTS_ATT_TITLE);
			if (title!=null) {
				accountlist.setAccountListTitle(title);
			}
		});

		builder.putProcessor(Account.XML_ACCOUNT_ACCOUNT, (reader, accountlist) -> {
			Logger logger = builder.getLogger();
			logger.finer("-> Found an account");
			TaxAccount newAccount = TaxAccount.readFromXML(reader);
			if (newAccount!=null) {
				if (logger.isLoggable(Level.FINEST)) {
					logger.finest("-> -> "+newAccount.toString());
				}
				accountlist.add(newAccount);
			}
		});

		builder.setLogger(log);

		builder.processReader(xmlreader, result, AccountList.XML_ACCOUNT_LIST_ACCOUNTS);
		builder.dispose();
		return result;
	}

	/**
	 * Gets the title of an account list. The XML reader has to be on accounts position.
	 *
	 * @param reader
	 * An XML reader of the stream containing the account list.
	 * @return The list title as a string.
	 */
	public static String readListTitleFromXML(XMLStreamReader reader) throws XMLStreamException {
		// Scans forward until an accounts element with a title; a titled list or the end of input
		// stops the loop.
		do {
			if (XmlTools.isStartElement(reader, AccountList.XML_ACCOUNT_LIST_ACCOUNTS)) {
				String title = XmlTools.getAttributeValue(reader, AccountList.XML_ACCOUNT_LIST_ACCOUNTS_ATT_TITLE);
				if (title != null) {
					return title;
				}
			}
			if (reader.hasNext()) {
				reader.next();
			}
		} while (reader.hasNext());

		// Reached when no accounts element with a title is found before the stream ends.
		return null;
	}
}
