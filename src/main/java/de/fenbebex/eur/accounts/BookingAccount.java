/*
 * Represents a booking account whose kind is a set of incoming, outgoing and tax flags, together
 * with the numbers of a related incoming and outgoing tax account, and converts it to and from an
 * account XML element. Writing emits the flags and related numbers as attributes and the number
 * and name as child elements. Reading takes the attributes first, then lets a shared static
 * builder fill number and name from the child elements. Reading also accepts older type spellings,
 * and it rejects records that lack a type, number or name.
 */
package de.fenbebex.eur.accounts;

import de.fenbebex.tools.Numbers;
import de.fenbebex.xmltools.XmlObjectBuilder;
import de.fenbebex.xmltools.XmlTools;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public class BookingAccount extends Account {
	private static final Logger log = Logger.getLogger(BookingAccount.class.getName());

	public static enum AccountType { INCOMING_ACCOUNT, OUTGOING_ACCOUNT, TAX_ACCOUNT };
	public final static String XML_ACCOUNT_ATT_TYPE = "type";
	public final static String XML_ACCOUNT_ATT_TAX_ACCOUNT = "taxaccount";
	public final static String XML_ACCOUNT_ATT_RELATED_TAX_ACCOUNT_INCOMING = "relatedtaxaccountincoming";
	public final static String XML_ACCOUNT_ATT_RELATED_TAX_ACCOUNT_OUTGOING = "relatedtaxaccountoutgoing";
	/**
	 * Shared by all reads; holds the child-element handlers registered in the static block below.
	 */
	private static final XmlObjectBuilder<BookingAccount> BUILDER = new XmlObjectBuilder<>();
	/**
	 * Older spellings are still accepted on read but never written.
	 */
	private static final String XML_ACCOUNT_ATT_TYPE_INCOMING_LEGACY = "income";
	private static final String XML_ACCOUNT_ATT_TYPE_INCOMING = "incoming";
	private static final String XML_ACCOUNT_ATT_TYPE_OUTGOING_LEGACY = "spending";
	private static final String XML_ACCOUNT_ATT_TYPE_OUTGOING = "outgoing";
	/**
	 * Read as a tax flag, but writeToXml never emits it; tax status is written through the
	 * taxaccount attribute instead.
	 */
	private static final String XML_ACCOUNT_ATT_TYPE_TAX = "tax";
	static {
		BUILDER.putProcessor("number", (reader, account) -> {
			// Unparsable text yields 0, which readFromXML then treats as a missing number, so it
			// rejects the account.
			int newAccountNumber = Numbers.getIntFromString(reader.getElementText(), 0);
			account.setAccountNumber(newAccountNumber);
		});
		BUILDER.putProcessor("name", (reader, account) -> {
			String newAccountName = reader.getElementText();
			account.setAccountName(newAccountName);
		});
	}

	/**
	 * Never null; empty until a setter runs, and an empty set makes readFromXML discard the
	 * account.
	 */
	private final Set<AccountType> accountType = EnumSet.noneOf(AccountType.class);
	/**
	 * 0 when unset; readFromXML also yields 0 when the attribute is absent or not a number.
	 */
	private int relatedIncomingTaxAccountNumber;
	private int relatedOutgoingTaxAccountNumber;

	/**
	 * Used only by readFromXML: number 0 and a null name stay until the builder fills them, so the
	 * final check can detect missing child elements.
	 */
	private BookingAccount() {
		super(0, null);
	}

	public BookingAccount(int number, String description) {
		super(number, description);
	}

	public BookingAccount(int number, String description, boolean visible) {
		this(number, description);
		setVisible(visible);
	}

	public BookingAccount(int number, String description, boolean visible, AccountType...type) {
		this(number, description, visible);
		setAccountType(type);
	}

	public BookingAccount(int number, String description, boolean visible, Set<AccountType> type) {
		this(number, description, visible);
		setAccountType(type);
	}

	public Set<AccountType> getAccountType() {
		// Returns a copy, so callers can't change this account's types through the returned set;
		// copyOf accepts the set here even when it is empty, because it is an EnumSet.
		return EnumSet.copyOf(accountType);
	}

	public boolean isIncomingAccount() {
		return accountType.contains(AccountType.INCOMING_ACCOUNT);
	}

	public boolean isOutgoingAccount() {
		return accountType.contains(AccountType.OUTGOING_ACCOUNT);
	}

	public boolean isTaxAccount() {
		return accountType.contains(AccountType.TAX_ACCOUNT);
	}

	/**
	 * Both setters are final because the constructors call them, so no subclass override can run
	 * on a partly built object. Existing types are replaced, not merged, and duplicates collapse
	 * in the set.
	 */
	public final void setAccountType(AccountType... accountType) {
		this.accountType.clear();
		for (AccountType t : accountType) {
			this.accountType.add(t);
		}
	}

	public final void setAccountType(Set<AccountType> accountType) {
		this.accountType.clear();
		this.accountType.addAll(accountType);
	}

	@Override
	public void writeToXml(XMLStreamWriter writer) throws XMLStreamException {
		if (log.isLoggable(Level.FINER)) {
			log.finer("Writing booking account no. " + getAccountNumber());
		}
		writer.writeStartElement("account");
		// Only one type attribute is written; an account flagged both incoming and outgoing is
		// written as incoming, as XML forbids duplicate attributes.
		if (isIncomingAccount()) {
			writer.writeAttribute(XML_ACCOUNT_ATT_TYPE, XML_ACCOUNT_ATT_TYPE_INCOMING);
		}
		else if (isOutgoingAccount()) {
			writer.writeAttribute(XML_ACCOUNT_ATT_TYPE, XML_ACCOUNT_ATT_TYPE_OUTGOING);
		}
		// The tax flag is always written as its own boolean attribute, independent of the type
		// attribute above.
		writer.writeAttribute(XML_ACCOUNT_ATT_TAX_ACCOUNT, Boolean.toString(isTaxAccount()));
		writer.writeAttribute(XML_ACCOUNT_ATT_RELATED_TAX_ACCOUNT_INCOMING, Integer.toString(relatedIncomingTaxAccountNumber));
		writer.writeAttribute(XML_ACCOUNT_ATT_RELATED_TAX_ACCOUNT_OUTGOING, Integer.toString(relatedOutgoingTaxAccountNumber));
		// Visibility is stored under the name inuse; readFromXML maps it back through setVisible.
		writer.writeAttribute("inuse", Boolean.toString(isVisible()));
		XmlTools.writeXmlElement(writer, "number", getAccountNumber());
		XmlTools.writeXmlElement(writer, "name", getAccountName());
		writer.writeEndElement();
	}
	
	public static BookingAccount readFromXML(XMLStreamReader reader) throws XMLStreamException {
		// Expects the reader to be positioned on the account start element; otherwise it returns
		// null.
		if (!XmlTools.isStartElement(reader, "account")) {
			return null;
		}
		Map<String, String> attributes = XmlTools.getAttributes(reader);

		// An absent inuse attribute makes the account hidden, while a present but unparsable one
		// falls back to visible.
		boolean newAccountInUse = false;
		if (attributes.containsKey("inuse")) {
			newAccountInUse = Numbers.getBooleanFromString(
					attributes.get("inuse"), true);
		}
		Set<AccountType> newAccountType = getAccountTypeFromAttributes(attributes);
		int newRelTaxAccountIncoming = getRelatedTaxAccountFromAttributes(attributes, XML_ACCOUNT_ATT_RELATED_TAX_ACCOUNT_INCOMING);
		int newRelTaxAccountOutgoing = getRelatedTaxAccountFromAttributes(attributes, XML_ACCOUNT_ATT_RELATED_TAX_ACCOUNT_OUTGOING);

		BookingAccount account = new BookingAccount();
		account.setVisible(newAccountInUse);
		account.setAccountType(newAccountType);
		account.setRelatedIncomingTaxAccount(newRelTaxAccountIncoming);
		account.setRelatedOutgoingTaxAccount(newRelTaxAccountOutgoing);
		// Attributes are taken from the reader before the builder processes the element's content.
		BUILDER.processReader(reader, account, "account");
		BUILDER.release();
		// Example: an element with type="spending" but no name child yields OUTGOING and a null
		// name, and so null here. An unknown type value with taxaccount="false" leaves the set
		// empty and is rejected too.
		if (newAccountType.isEmpty() || account.getAccountNumber() == 0 || account.getAccountName() == null) {
			return null;
		} else {
			return account;
		}
	}

	/**
	 * Absent and unparsable values both give 0.
	 */
	private static int getRelatedTaxAccountFromAttributes(Map<String, String> attributes, String key) {
		if (attributes.containsKey(key)) {
			String accountNumber = attributes.get(key);
			return Numbers.getIntFromString(accountNumber, 0);
		}
		return 0;
	}	

	@SuppressFBWarnings(value = "SF_SWITCH_NO_DEFAULT")
	private static Set<AccountType> getAccountTypeFromAttributes(Map<String, String> attr) {
		Set<AccountType> newAccountType = EnumSet.noneOf(AccountType.class);
		if (attr.containsKey(XML_ACCOUNT_ATT_TAX_ACCOUNT)) {
			if (Numbers.getBooleanFromString(attr.get(XML_ACCOUNT_ATT_TAX_ACCOUNT), false)) {
				newAccountType.add(AccountType.TAX_ACCOUNT);
			}
		}
		if (attr.containsKey(XML_ACCOUNT_ATT_TYPE)) {
			String type = attr.get(XML_ACCOUNT_ATT_TYPE);
			switch (type) {
			case XML_ACCOUNT_ATT_TYPE_INCOMING_LEGACY:
			case XML_ACCOUNT_ATT_TYPE_INCOMING:
				newAccountType.add(AccountType.INCOMING_ACCOUNT);
				break;
			case XML_ACCOUNT_ATT_TYPE_OUTGOING_LEGACY:
			case XML_ACCOUNT_ATT_TYPE_OUTGOING:
				newAccountType.add(AccountType.OUTGOING_ACCOUNT);
				break;
			case XML_ACCOUNT_ATT_TYPE_TAX:
				newAccountType.add(AccountType.TAX_ACCOUNT);
				break;
			}
		}
		return newAccountType;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((accountType == null) ? 0 : accountType.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		BookingAccount other = (BookingAccount) obj;
		if (getAccountName() == null) {
			if (other.getAccountName() != null)
				return false;
		} else if (!getAccountName().equals(other.getAccountName()))
			return false;
		if (getAccountNumber() != other.getAccountNumber())
			return false;
		if (accountType == null) {
			if (other.accountType != null)
				return false;
		} else if (!accountType.equals(other.accountType))
			return false;
		return true;
	}

	@Override
	public BookingAccount getCopy() {
		BookingAccount copy = new BookingAccount(getAccountNumber(), getAccountName(), isVisible(), getAccountType());
		copy.setRelatedIncomingTaxAccount(relatedIncomingTaxAccountNumber);
		copy.setRelatedOutgoingTaxAccount(relatedOutgoingTaxAccountNumber);
		return copy;
	}

	public int getRelatedIncomingTaxAccountNumber() {
		return relatedIncomingTaxAccountNumber;
	}

	public void setRelatedIncomingTaxAccount(int relatedIncomingTaxAccountNumber) {
		this.relatedIncomingTaxAccountNumber = relatedIncomingTaxAccountNumber;
	}

	public int getRelatedOutgoingTaxAccountNumber() {
		return relatedOutgoingTaxAccountNumber;
	}

	public void setRelatedOutgoingTaxAccount(int relatedOutgoingTaxAccountNumber) {
		this.relatedOutgoingTaxAccountNumber = relatedOutgoingTaxAccountNumber;
	}

}
