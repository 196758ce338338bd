/*
 * Holds a receipt template whose booking values are all optional, and stores it as a
 * "paymenttemplate" XML element. writeToXML writes only the fields that are set, and readFromXML
 * reads them back through one XmlObjectBuilder processor per child element. readFromXML accepts
 * the result only when the version is "2" and the description is not empty. getCopy builds an
 * independent template, giving the copy its own tag list and a copy of the recap statement info.
 */
package de.fenbebex.eur.receipt;

import de.fenbebex.eur.accounts.TaxAccount;
import de.fenbebex.eur.data.EurConstants;
import de.fenbebex.eur.data.RecapitulativeStatementInfo;
import de.fenbebex.tools.Numbers;
import de.fenbebex.xmltools.XmlObjectBuilder;
import de.fenbebex.xmltools.XmlTools;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * Every field may be null, which means the template leaves that value unset; isRealTemplate and
 * writeToXML both depend on this.
 */
public class SimpleReceiptTemplate extends ReceiptTemplate {

	private static final String XML_PAYMENT_TEMPLATE_BOOKING_ACCOUNT = "account";
	private static final String XML_PAYMENT_TEMPLATE_AMOUNT = "amount";
	private static final String XML_PAYMENT_TEMPLATE_TAX_ACCOUNT_INCOMING = "taxaccountincoming";
	private static final String XML_PAYMENT_TEMPLATE_TAX_ACCOUNT_OUTGOING = "taxaccountoutgoing";
	private static final String XML_PAYMENT_TEMPLATE_INCL_EXCL_TAX = "taxtype";
	private static final String XML_PAYMENT_TEMPLATE_TAGLIST = "taglist";
	private static final String XML_PAYMENT_TEMPLATE_TAG = "tag";
	private static final String XML_PAYMENT_TEMPLATE_PAID = "paid";
	private static final String XML_PAYMENT_TEMPLATE_RECEIPTID = "receiptid";

	private Integer                     bookingAccountNumber;
	private BigDecimal                  amount;
	private Integer                     incomingTaxAccountNumber;
	private Integer                     outgoingTaxAccountNumber;
	private Integer                     includingExcludingTax;
	private List<String>                taglist;
	private RecapitulativeStatementInfo recapStmtInfo;
	private Boolean                     paid;
	private String                      receiptID;

	/**
	 * Used only by readFromXML, where the description is filled in later by the "description"
	 * processor.
	 */
	private SimpleReceiptTemplate() {
		// default: no configuration
	}

	public SimpleReceiptTemplate(String description) {
		super(description);
	}

	public Integer getBookingAccountNumber() {
		return bookingAccountNumber;
	}

	public void setBookingAccountNumber(Integer accountNumber) {
		this.bookingAccountNumber = accountNumber;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public Integer getIncomingTaxAccount() {
		return incomingTaxAccountNumber;
	}

	/**
	 * The TaxAccount is dereferenced, so it must not be null; only its account number is kept.
	 */
	public void setIncomingTaxAccount(TaxAccount taxAccount) {
		setIncomingTaxAccount(taxAccount.getAccountNumber());
	}

	public void setIncomingTaxAccount(int taxAccountNumber) {
		this.incomingTaxAccountNumber = taxAccountNumber;
	}

	/**
	 * The int setters cannot store null, so these reset methods are the only way to clear a tax
	 * account.
	 */
	public void resetIncomingTaxAccount() {
		this.incomingTaxAccountNumber = null;
	}

	public Integer getOutgoingTaxAccount() {
		return outgoingTaxAccountNumber;
	}

	public void setOutgoingTaxAccount(TaxAccount taxAccount) {
		setOutgoingTaxAccount(taxAccount.getAccountNumber());
	}

	public void setOutgoingTaxAccount(int taxAccountNumber) {
		this.outgoingTaxAccountNumber = taxAccountNumber;
	}

	public void resetOutgoingTaxAccount() {
		this.outgoingTaxAccountNumber = null;
	}

	public Integer getIncludingExcludingTax() {
		return includingExcludingTax;
	}

	public void setIncludingExcludingTax(Integer includingExcludingTax) {
		this.includingExcludingTax = includingExcludingTax;
	}

	public List<String> getTaglist() {
		return taglist;
	}

	public void setTaglist(List<String> taglist) {
		this.taglist = taglist;
	}

	public RecapitulativeStatementInfo getRecapStmtInfo() {
		return recapStmtInfo;
	}

	public void setRecapStmtInfo(RecapitulativeStatementInfo recapStmtInfo) {
		this.recapStmtInfo = recapStmtInfo;
	}

	public String getReceiptID() {
		return receiptID;
	}

	public void setReceiptID(String receiptID) {
		this.receiptID = receiptID;
	}

	/**
	 * Counts only six fields; a template with just tags, recap statement info, a paid flag or a
	 * description returns false.
	 */
	public boolean isRealTemplate() {
		return (bookingAccountNumber != null ||
				amount != null ||
				incomingTaxAccountNumber != null ||
				outgoingTaxAccountNumber != null ||
				includingExcludingTax != null ||
				receiptID != null);
	}

	@Override
	public void writeToXML(XMLStreamWriter writer) throws XMLStreamException {
		writer.writeStartElement("paymenttemplate");
		writer.writeAttribute("type", "simple");
		// Must stay "2", because readFromXML rejects any other version.
		writer.writeAttribute("version", "2");
		writer.writeAttribute("default", Boolean.toString(isDefault()));
		XmlTools.writeXmlElement(writer, "description", getDescription());
		if (bookingAccountNumber != null) {
			XmlTools.writeXmlElement(writer, XML_PAYMENT_TEMPLATE_BOOKING_ACCOUNT, bookingAccountNumber.toString());
		}
		if (amount != null) {
			// toPlainString avoids exponent notation, so a value of 1E+3 is written as "1000".
			XmlTools.writeXmlElement(writer, XML_PAYMENT_TEMPLATE_AMOUNT, amount.toPlainString());
		}
		if (incomingTaxAccountNumber != null) {
			XmlTools.writeXmlElement(writer, XML_PAYMENT_TEMPLATE_TAX_ACCOUNT_INCOMING, incomingTaxAccountNumber.toString());
		}
		if (outgoingTaxAccountNumber != null) {
			XmlTools.writeXmlElement(writer, XML_PAYMENT_TEMPLATE_TAX_ACCOUNT_OUTGOING, outgoingTaxAccountNumber.toString());
		}
		if (includingExcludingTax != null) {
			XmlTools.writeXmlElement(writer, XML_PAYMENT_TEMPLATE_INCL_EXCL_TAX, includingExcludingTax.toString());
		}
		if (receiptID != null) {
			XmlTools.writeXmlElement(writer, XML_PAYMENT_TEMPLATE_RECEIPTID, receiptID);
		}
		if (taglist != null) {
			// Writes a "taglist" wrapper element with one "tag" child for each string, matching
			// the reader's readStringListFromXML call.
			XmlTools.writeListToXMLElements(writer, taglist, s -> s, XML_PAYMENT_TEMPLATE_TAGLIST, XML_PAYMENT_TEMPLATE_TAG);
		}
		if (recapStmtInfo != null) {
			recapStmtInfo.writeToXml(writer);
		}
		if (paid != null) {
			XmlTools.writeXmlElement(writer, XML_PAYMENT_TEMPLATE_PAID, paid.toString());
		}
		writer.writeEndElement();
	}

	/**
	 * Returns null if the reader is not at a "paymenttemplate" start, the type is not "simple",
	 * the version is not "2", or the description is missing or empty.
	 */
	public static ReceiptTemplate readFromXML(XMLStreamReader reader) throws XMLStreamException {
		if (!XmlTools.isStartElement(reader, "paymenttemplate")) {
			return null;
		}
		var type = XmlTools.getAttributeValue(reader, "type");
		// A missing type attribute is treated as "simple".
		if ((type == null) || type.equals("simple")) {
			var 	version      = XmlTools.getAttributeValue(reader, "version");
			var		defaultState = XmlTools.getAttributeValue(reader, "default");
			var		res    = new SimpleReceiptTemplate();
			// parseBoolean gives false for null, so a missing "default" attribute leaves the
			// template non-default.
			if (Boolean.parseBoolean(defaultState)) {
				res.setDefault(true);
			}
			var builder = new XmlObjectBuilder<SimpleReceiptTemplate>();
			builder.putProcessor("description",
								 (x, r) -> r.setDescription(x.getElementText()));
			builder.putProcessor(XML_PAYMENT_TEMPLATE_BOOKING_ACCOUNT,
								 (x, r) -> r.setBookingAccountNumber(Integer.parseInt(x.getElementText())));
			builder.putProcessor(XML_PAYMENT_TEMPLATE_AMOUNT,
								 (x, t) -> t.setAmount(Numbers.getBigDecimalFromString(x.getElementText(), EurConstants.ZERO)));
			builder.putProcessor(XML_PAYMENT_TEMPLATE_TAX_ACCOUNT_INCOMING,
								 (x, t) -> {
									 var taxAccountNumber = Integer.parseInt(x.getElementText());
									 // A value of zero or below is skipped, so "0" leaves the tax
									 // account null rather than storing account 0.
									 if (taxAccountNumber > 0) {
										 t.setIncomingTaxAccount(taxAccountNumber);
									 }
								 });
			builder.putProcessor(XML_PAYMENT_TEMPLATE_TAX_ACCOUNT_OUTGOING,
								 (x, t) -> {
									 var taxAccountNumber = Integer.parseInt(x.getElementText());
									 if (taxAccountNumber > 0) {
										 t.setOutgoingTaxAccount(taxAccountNumber);
									 }
								 });
			builder.putProcessor(XML_PAYMENT_TEMPLATE_INCL_EXCL_TAX,
								 (x, t) -> t.setIncludingExcludingTax(Integer.parseInt(x.getElementText())));
			builder.putProcessor(XML_PAYMENT_TEMPLATE_TAGLIST,
								 (x, t) -> {
									 // Reads the whole "taglist" element into a fresh list, which
									 // replaces any earlier list.
									 var taglist = XmlTools.readStringListFromXML(x, s->s, XML_PAYMENT_TEMPLATE_TAGLIST, XML_PAYMENT_TEMPLATE_TAG);
									 t.setTaglist(taglist);
								 });
			builder.putProcessor("recapstatement",
							(x, t) -> {
								RecapitulativeStatementInfo recapStmtInfo = RecapitulativeStatementInfo.readFromXML(x);
								// A null result leaves any previously set info in place.
								if (recapStmtInfo != null) {
									t.setRecapStmtInfo(recapStmtInfo);
								}
							});
			builder.putProcessor(XML_PAYMENT_TEMPLATE_PAID,
								 (x, t) -> t.setPaid(Numbers.getBooleanFromString(x.getElementText(), true)));
			builder.putProcessor(XML_PAYMENT_TEMPLATE_RECEIPTID,
								 (x, t) -> t.setReceiptID(x.getElementText()));
			// The element is read to its end first, and only then checked, so a rejected template
			// has still been consumed from the reader.
			builder.processReader(reader, res, "paymenttemplate");
			builder.dispose();
			if ("2".equals(version) &&				// support only the expected version number
					(res.getDescription() != null && !res.getDescription().isEmpty())) {	// description is mandatory
				return res;
			}
		}
		return null;
	}

	@Override
	public SimpleReceiptTemplate getCopy() {
		// Integer, BigDecimal, String and Boolean are immutable, so those fields can be shared
		// between the original and the copy.
		var result = new SimpleReceiptTemplate(getDescription());
		result.setDefault(isDefault());
		result.amount                   = this.amount;
		result.bookingAccountNumber     = this.bookingAccountNumber;
		result.includingExcludingTax    = this.includingExcludingTax;
		result.incomingTaxAccountNumber = this.incomingTaxAccountNumber;
		result.outgoingTaxAccountNumber = this.outgoingTaxAccountNumber;
		// A null recap info stays null in the copy.
		if (recapStmtInfo != null) {
			result.recapStmtInfo = recapStmtInfo.getCopy();
		}
		if (taglist != null) {
			// A new list means adding or removing tags on the copy leaves the original unchanged,
			// although the strings themselves are shared.
			result.taglist = new ArrayList<>(this.taglist);
		}
		result.paid = this.paid;
		result.receiptID = this.receiptID;
		return result;
	}

	/**
	 * A null paid flag means unset, and writeToXML then omits the "paid" element.
	 */
	public Boolean getPaid() {
		return paid;
	}

	public void setPaid(Boolean paid) {
		this.paid = paid;
	}
}
