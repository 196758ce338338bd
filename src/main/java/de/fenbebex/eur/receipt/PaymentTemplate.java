package de.fenbebex.eur.receipt;

import de.fenbebex.tools.Numbers;
import de.fenbebex.xmltools.XmlTools;

import java.math.BigDecimal;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * Payment templates are prepared blank receipts, so that the user doesn't need
 * to enter all details of a receipt.
 */
public class PaymentTemplate {
	/**
	 * The xml tag used for this class.
	 */
	public static final String XML_PAYMENT_TEMPLATE = "paymenttemplate";

	/**
	 * The xml tag for the account number of the payment template.
	 */
	private static final String XML_PAYMENT_TEMPLATE_ACCOUNT = "account";

	/**
	 * The xml tag for the description of the payment template.
	 */
	private static final String XML_PAYMENT_TEMPLATE_DESCRIPTION = "description";

	/**
	 * The xml tag for the amount of the payment template.
	 */
	private static final String XML_PAYMENT_TEMPLATE_AMOUNT = "amount";

	/**
	 * The xml tag for the tax id of the payment template.
	 */
	private static final String XML_PAYMENT_TEMPLATE_TAXID = "taxID";

	/**
	 * The xml tag for the type of the payment template (including or excluding
	 * tax).
	 */
	private static final String XML_PAYMENT_TEMPLATE_INCL_EXCL_TAX = "taxtype";

	/**
	 * The account number.
	 */
	private Integer accountNumber;

	/**
	 * The description of the payment template.
	 */
	private String description;

	/**
	 * The amount of the payment.
	 */
	private BigDecimal amount;

	/**
	 * The tax number of the payment.
	 */
	private Integer taxID;

	/**
	 * The including or excluding tax value of the payment template.
	 */
	private Integer includingExcludingTax;

	/**
	 * The empty constructor. Only used by method {@link #readFromXML(XMLStreamReader)}.
	 */
	private PaymentTemplate() {
		super();
	}

	/**
	 * The constructor.
	 * 
	 * @param desc the description of the payment template.
	 * @throws IllegalArgumentException if the description is <code>null</code> or empty.
	 */
	public PaymentTemplate(final String desc)
			throws IllegalArgumentException {
		super();
		// A description of only blanks counts as empty, so "  " is rejected just like null or "".
		if ((desc == null) || (desc.trim()
		                           .isEmpty())) {
			throw new IllegalArgumentException();
		}
		// Only the constructor trims; the stored description never has leading or trailing blanks,
		// while setDescription stores its argument as given.
		this.description = desc.trim();
	}

	/**
	 * Accessor.
	 */
	public Integer getAccountNumber() {
		return this.accountNumber;
	}

	/**
	 * Mutator.
	 */
	public void setAccountNumber(final Integer accNumber) {
		this.accountNumber = accNumber;
	}

	/**
	 * Accessor.
	 * 
	 * @return the description of the payment template.
	 */
	public String getDescription() {
		return this.description;
	}

	/**
	 * Mutator.
	 * 
	 * @param desc the new description of the payment template.
	 * @throws IllegalArgumentException if the description is <code>null</code> or empty.
	 */
	public void setDescription(final String desc)
			throws IllegalArgumentException {
		// Unlike the constructor this check does not trim, so "  " is accepted and kept with its
		// blanks.
		if ((desc == null) || (desc.isEmpty())) {
			throw new IllegalArgumentException();
		}
		this.description = desc;
	}

	/**
	 * Accessor.
	 */
	public BigDecimal getAmount() {
		return this.amount;
	}

	/**
	 * Mutator.
	 */
	public void setAmount(final BigDecimal newAmount) {
		this.amount = newAmount;
	}

	/**
	 * Accessor.
	 */
	public Integer getTaxID() {
		return this.taxID;
	}

	/**
	 * Mutator.
	 */
	public void setTaxID(final Integer newTaxID) {
		this.taxID = newTaxID;
	}

	/**
	 * Accessor.
	 */
	public Integer getIncludingExcludingTax() {
		return this.includingExcludingTax;
	}

	/**
	 * Mutator.
	 */
	public void setIncludingExcludingTax(final Integer newInclExclTax) {
		this.includingExcludingTax = newInclExclTax;
	}

	/**
	 * This method checks if this is really a template and not for example
	 * just a template for the description, i.e. if at least one value besides
	 * the description is set.
	 */
	public boolean isRealTemplate() {
		// The description alone does not make a real template; any one of the four other fields
		// being non-null does.
		if ((this.accountNumber == null) && (this.amount == null) && (this.taxID == null)
				&& (this.includingExcludingTax == null)) {
			return false;
		}
		return true;
	}

	/**
	 * Writes this object to XML.
	 * 
	 * @param writer the {@link XMLStreamWriter}.
	 * @throws XMLStreamException
	 */
	public void writeToXML(XMLStreamWriter writer)
			throws XMLStreamException {
		writer.writeStartElement(XML_PAYMENT_TEMPLATE);
		// The description is always written, since every instance built through the public
		// constructor has one; the other fields are written only when set, so reading leaves
		// absent ones null.
		XmlTools.writeXmlElement(writer, XML_PAYMENT_TEMPLATE_DESCRIPTION, this.description, null);
		if (this.accountNumber != null) {
			XmlTools.writeXmlElement(writer, XML_PAYMENT_TEMPLATE_ACCOUNT, this.accountNumber.toString(), null);
		}
		if (this.amount != null) {
			// toPlainString keeps the value free of exponent notation, so an amount such as 1E+3
			// is written as "1000".
			XmlTools.writeXmlElement(writer, XML_PAYMENT_TEMPLATE_AMOUNT, this.amount.toPlainString(), null);
		}
		if (this.taxID != null) {
			XmlTools.writeXmlElement(writer, XML_PAYMENT_TEMPLATE_TAXID, this.taxID.toString(), null);
		}
		if (this.includingExcludingTax != null) {
			XmlTools.writeXmlElement(writer, XML_PAYMENT_TEMPLATE_INCL_EXCL_TAX, this.includingExcludingTax.toString(),
					null);
		}
		writer.writeEndElement();
	}

	/**
	 * Reads the content of a {@link PaymentTemplate} from XML.
	 * 
	 * @param reader the {@link XMLStreamReader}.
	 * @throws XMLStreamException
	 */
	public static PaymentTemplate readFromXML(XMLStreamReader reader)
			throws XMLStreamException {
		// Check if we are on the correct element
		if (!XmlTools.isStartElement(reader, XML_PAYMENT_TEMPLATE)) {
			// Returning null when the reader is not on the template start tag lets callers skip
			// non-template elements without an exception.
			return null;
		}
		PaymentTemplate res = new PaymentTemplate();
		// Loop until we get the end element
		while (reader.hasNext()) {
			reader.next();
			// Check if we are at the end of this element
			if (XmlTools.isEndElement(reader, XML_PAYMENT_TEMPLATE)) {
				break;
			}
			if (XmlTools.isStartElement(reader, XML_PAYMENT_TEMPLATE_DESCRIPTION)) {
				// Each field is matched by tag name, so elements may come in any order; a repeated
				// element overwrites the earlier value.
				res.setDescription(reader.getElementText());
			}
			if (XmlTools.isStartElement(reader, XML_PAYMENT_TEMPLATE_ACCOUNT)) {
				// A non-numeric account, tax id or tax type text makes Integer.parseInt throw
				// NumberFormatException, which is not caught here.
				res.setAccountNumber(Integer.parseInt(reader.getElementText()));
			}
			if (XmlTools.isStartElement(reader, XML_PAYMENT_TEMPLATE_AMOUNT)) {
				// Unlike the integer fields, an unreadable amount does not throw but falls back to
				// the zero default passed here.
				res.setAmount(Numbers.getBigDecimalFromString(reader.getElementText(), Numbers.BIG_DECIMAL_ZERO));
			}
			if (XmlTools.isStartElement(reader, XML_PAYMENT_TEMPLATE_TAXID)) {
				res.setTaxID(Integer.parseInt(reader.getElementText()));
			}
			if (XmlTools.isStartElement(reader, XML_PAYMENT_TEMPLATE_INCL_EXCL_TAX)) {
				res.setIncludingExcludingTax(Integer.parseInt(reader.getElementText()));
			}
		}
		// A template whose description element was missing or empty is dropped, so readers never
		// receive one without a description.
		if ((res.description == null) || (res.description.isEmpty())) {
			return null;
		}
		return res;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return this.description;
	}

}
