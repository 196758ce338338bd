/*
 * Models a tax account and stores it as XML. On top of the account number, name and visibility
 * kept by Account, it holds a percent rate, an incoming or outgoing type, a double-tax flag and a
 * rounding strategy. writeToXml emits an "account" element: type, inuse, doubletaxallowed and
 * rounding go in attributes, and number, name and percent go in child elements. readFromXML reads
 * the attributes itself and then hands the child elements to the shared static BUILDER, whose
 * processors are registered once in the static block. readFromXML returns null if the reader is
 * not at an account start element, or if type, number, name or percent end up missing.
 */
package de.fenbebex.eur.accounts;

import de.fenbebex.eur.data.RoundingStrategy;
import de.fenbebex.tools.Numbers;
import de.fenbebex.xmltools.XmlObjectBuilder;
import de.fenbebex.xmltools.XmlTools;

import java.math.BigDecimal;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public class TaxAccount extends Account {

	private static final Logger log = Logger.getLogger(TaxAccount.class.getName());

	/**
	 * XML Element for percent value
	 */
	public static final String XML_ACCOUNT_PERCENT = "percent";

	/**
	 * XML Attribute for type
	 */
	public static final String XML_ACCOUNT_ATT_TYPE = "type";

	/**
	 * XML Attribute for doubletaxallowed
	 */
	public static final String XML_ACCOUNT_ATT_DOUBLE_TAX_ALLOWED = "doubletaxallowed";

	/**
	 * XML Attribute for rounding
	 */
	public static final String XML_ACCOUNT_ATT_ROUNDING_STRATEGY = "rounding";

	/**
	 * Enumeration to describe the account's type.
	 *
	 */
	public static enum AccountType {

		/**
		 * Indicates an account meant for incoming amounts.
		 */
		INCOMING_TAX,

		/**
		 * Indicates an account meant for outgoing amounts.
		 */
		OUTGOING_TAX

	}

	/**
	 * XML Object Builder for this class
	 */
	private final static XmlObjectBuilder<TaxAccount> BUILDER = new XmlObjectBuilder<>();

	/**
	 * XML Attribute's value for incoming
	 */
	private static final String XML_ACCOUNT_ATT_TYPE_INCOMING = "incoming";

	/**
	 * XML Attribute's value for outgoing
	 */
	private static final String XML_ACCOUNT_ATT_TYPE_OUTGOING = "outgoing";

	/**
	 * Static constructor
	 */
	static {
		// Text that cannot be parsed becomes 0 here. readFromXML treats number 0 as missing and
		// discards the account.
		BUILDER.putProcessor("number",
				(reader, account) -> {
					int newAccountNumber = Numbers.getIntFromString(reader.getElementText(), 0);
					account.setAccountNumber(newAccountNumber);
				});
		BUILDER.putProcessor("name",
				(reader, account) -> {
					String newAccountName = reader.getElementText();
					account.setAccountName(newAccountName);
				});
		// An unparsable percent becomes null. readFromXML then rejects the account, so no tax
		// account is built without a rate.
		BUILDER.putProcessor(XML_ACCOUNT_PERCENT,
				(reader, account) -> {
					String percent = reader.getElementText();
					BigDecimal newAccountPercent = Numbers.getBigDecimalFromString(percent, null);
					account.setPercent(newAccountPercent);
				});
	}

	/**
	 * The rate is kept as a BigDecimal. writeToXml writes it with toPlainString, so a value like
	 * 1.9E+1 is stored as "19" rather than in exponent form.
	 */
	private BigDecimal							percent;
	/**
	 * Stays null when a constructor without a type is used. Then isIncomingTax and isOutgoingTax
	 * are both false, and writeToXml writes no type attribute.
	 */
	private AccountType							accountType;
	private boolean								doubleTaxAllowed;
	private RoundingStrategy					roundingStrategy;

	/**
	 * Used only by readFromXML. The number 0 and the null name are placeholders that the BUILDER
	 * processors must overwrite, or the account is rejected.
	 */
	private TaxAccount() {
		super(0, null);
	}

	public TaxAccount(int number, String description, BigDecimal percent, RoundingStrategy roundingStrategy) {
		super(number, description);
		this.percent = percent;
		this.roundingStrategy = roundingStrategy;
	}

	public TaxAccount(int number, String description, BigDecimal percent, RoundingStrategy roundingStrategy, boolean visible) {
		this(number, description, percent, roundingStrategy);
		setVisible(visible);
	}

	public TaxAccount(int number, String description, BigDecimal percent, RoundingStrategy roundingStrategy, boolean visible, AccountType type) {
		// The double-tax flag defaults to false when this overload is used.
		this(number, description, percent, roundingStrategy, visible, type, false);
	}

	public TaxAccount(int number, String description, BigDecimal percent, RoundingStrategy roundingStrategy, boolean visible, AccountType type, boolean doubleTaxAllowed) {
		this(number, description, percent, roundingStrategy, visible);
		this.accountType = type;
		this.doubleTaxAllowed = doubleTaxAllowed;
	}

	public boolean isIncomingTax() {
		return accountType == AccountType.INCOMING_TAX;
	}

	public boolean isOutgoingTax() {
		return accountType == AccountType.OUTGOING_TAX;
	}

	@Override
	public void writeToXml(XMLStreamWriter writer) throws XMLStreamException {
		if (log.isLoggable(Level.FINER)) {
			log.finer("Writing tax account no. " + getAccountNumber());
		}
		writer.writeStartElement("account");
		if (isIncomingTax()) {
			writer.writeAttribute(XML_ACCOUNT_ATT_TYPE, XML_ACCOUNT_ATT_TYPE_INCOMING);
		}
		if (isOutgoingTax()) {
			writer.writeAttribute(XML_ACCOUNT_ATT_TYPE, XML_ACCOUNT_ATT_TYPE_OUTGOING);
		}
		writer.writeAttribute("inuse", Boolean.toString(isVisible()));
		writer.writeAttribute(XML_ACCOUNT_ATT_DOUBLE_TAX_ALLOWED, Boolean.toString(isDoubleTaxAllowed()));
		writer.writeAttribute(XML_ACCOUNT_ATT_ROUNDING_STRATEGY, roundingStrategy.getXmlAttValue());
		XmlTools.writeXmlElement(writer, "number", getAccountNumber());
		XmlTools.writeXmlElement(writer, "name", getAccountName());
		XmlTools.writeXmlElement(writer, XML_ACCOUNT_PERCENT, percent.toPlainString());
		writer.writeEndElement();
	}

	/**
	 * Attribute defaults: with no inuse attribute the account is hidden. A present inuse value is
	 * parsed with true passed as the fallback. Double tax defaults to false and rounding defaults
	 * to NONE.
	 */
	public static TaxAccount readFromXML(XMLStreamReader reader) throws XMLStreamException {
		if (!XmlTools.isStartElement(reader, "account")) {
			return null;
		}

		boolean newAccountInUse = false;
		AccountType newAccountType = null;
		boolean newAccountDoubleTaxAllowed = false;
		RoundingStrategy newRoundingStrategy = RoundingStrategy.NONE;

		Map<String, String> attr = XmlTools.getAttributes(reader);
		if (attr.containsKey("inuse")) {
			newAccountInUse = Numbers.getBooleanFromString(attr.get("inuse"), true);
		}
		if (attr.containsKey(XML_ACCOUNT_ATT_TYPE)) {
			String type = attr.get(XML_ACCOUNT_ATT_TYPE);
			// Only "incoming" and "outgoing" are recognised. Any other value leaves the type null,
			// and the account is rejected below.
			if (type.equals(XML_ACCOUNT_ATT_TYPE_INCOMING)) {
				newAccountType = AccountType.INCOMING_TAX;
			}
			if (type.equals(XML_ACCOUNT_ATT_TYPE_OUTGOING)) {
				newAccountType = AccountType.OUTGOING_TAX;
			}
		}
		if (attr.containsKey(XML_ACCOUNT_ATT_DOUBLE_TAX_ALLOWED)) {
			newAccountDoubleTaxAllowed = Numbers.getBooleanFromString(attr.get(XML_ACCOUNT_ATT_DOUBLE_TAX_ALLOWED), false);
		}
		if (attr.containsKey(XML_ACCOUNT_ATT_ROUNDING_STRATEGY)) {
			newRoundingStrategy = RoundingStrategy.getFromXmlAttribute(attr.get(XML_ACCOUNT_ATT_ROUNDING_STRATEGY));
		}

		TaxAccount account = new TaxAccount();
		account.setVisible(newAccountInUse);
		account.setAccountType(newAccountType);
		account.setDoubleTaxAllowed(newAccountDoubleTaxAllowed);
		account.setRoundingStrategy(newRoundingStrategy);

		// processReader walks the children of the account element and fills the new object through
		// the processors registered for number, name and percent. release is called right after,
		// once per parse of the shared static builder.
		BUILDER.processReader(reader, account, "account");
		BUILDER.release();
		// Example: an element with type="outgoing" but number "abc" parses number as 0, so null is
		// returned even though name and percent are present.
		if ((newAccountType == null) || (account.getAccountNumber() == 0) || (account.getAccountName() == null) || account.getPercent() == null) {
			return null;
		}
		return account;
	}

	public void setRoundingStrategy(RoundingStrategy roundingStrategy) {
		this.roundingStrategy = roundingStrategy;
	}

	public RoundingStrategy getRoundingStrategy() {
		return roundingStrategy;
	}

	public AccountType getAccountType() {
		return accountType;
	}

	public void setAccountType(AccountType type) {
		this.accountType = type;
	}

	public BigDecimal getPercent() {
		return percent;
	}

	public void setPercent(BigDecimal percent) {
		this.percent = percent;
	}

	public boolean isDoubleTaxAllowed() {
		return doubleTaxAllowed;
	}

	public void setDoubleTaxAllowed(boolean doubleTaxAllowed) {
		this.doubleTaxAllowed = doubleTaxAllowed;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((accountType == null) ? 0 : accountType.hashCode());
		result = prime * result + ((percent == null) ? 0 : percent.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		TaxAccount other = (TaxAccount) obj;
		if (getAccountName() == null) {
			if (other.getAccountName() != null) {
				return false;
			}
		} else if (!getAccountName().equals(other.getAccountName())) {
			return false;
		}
		if (getAccountNumber() != other.getAccountNumber()) {
			return false;
		}
		if (accountType == null) {
			if (other.accountType != null) {
				return false;
			}
		} else if (!accountType.equals(other.accountType)) {
			return false;
		}
		if (percent == null) {
			if (other.percent != null) {
				return false;
			}
		} else if (other.percent == null || percent.compareTo(other.percent) != 0) {
			return false;
		}
		return true;
	}

	@Override
	public TaxAccount getCopy() {
		TaxAccount copy = new TaxAccount(getAccountNumber(),
				getAccountName(),
				getPercent(),
				getRoundingStrategy(),
				isVisible(),
				getAccountType(),
				isDoubleTaxAllowed());
		return copy;
	}

}
