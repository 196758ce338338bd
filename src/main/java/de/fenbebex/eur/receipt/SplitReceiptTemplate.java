package de.fenbebex.eur.receipt;

import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.accounts.TaxAccount;
import de.fenbebex.eur.receipt.payment.Payment;
import de.fenbebex.eur.receipt.payment.PaymentFactory;
import de.fenbebex.eur.receipt.payment.PaymentWithoutAccountLists;
import de.fenbebex.tools.Numbers;
import de.fenbebex.xmltools.XmlObjectBuilder;
import de.fenbebex.xmltools.XmlTools;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * A type of templates that contain a set of payments.
 */
public class SplitReceiptTemplate extends ReceiptTemplate {

    /**
     * The XML attribute marking the template as one where the user is
     * asked for the amounts when applying the template.
     */
    public static final String XML_PAYMENT_TEMPLATE_ATT_ASK = "ask";

    private static final String XML_PAYMENT_TEMPLATE_PAID = "paid";
    private static final String XML_PAYMENT_TEMPLATE_RECEIPTID = "receiptid";
    private static final String XML_PAYMENT_TEMPLATE_TAGLIST = "taglist";
    private static final String XML_PAYMENT_TEMPLATE_TAG = "tag";

    private List<Payment> payments = new ArrayList<>();
    private boolean askForAmounts;
    private List<String> taglist;
    private Boolean paid;
    private String receiptID;

    private SplitReceiptTemplate() {
        super();
    }

    /**
     * Creates a new receiptTemplate with the given description.
     *
     * @param description the description for this receiptTemplate
     */
    public SplitReceiptTemplate(final String description) {
        super(description);
    }

    @Override
    public void writeToXML(final XMLStreamWriter writer) throws XMLStreamException {
        writer.writeStartElement("paymenttemplate");
        writer.writeAttribute("type", "split");
        writer.writeAttribute("version", "2");
        writer.writeAttribute("default", Boolean.toString(this.isDefault()));
        // The ask flag is always written, while paid, receiptid and the tag list are written only
        // when set.
        writer.writeAttribute(XML_PAYMENT_TEMPLATE_ATT_ASK, Boolean.toString(this.askForAmounts));
        XmlTools.writeXmlElement(writer, "description", this.getDescription());
        if (this.paid != null) {
            XmlTools.writeXmlElement(writer, XML_PAYMENT_TEMPLATE_PAID, this.paid.toString());
        }
        if (this.receiptID != null) {
            XmlTools.writeXmlElement(writer, XML_PAYMENT_TEMPLATE_RECEIPTID, this.receiptID);
        }
        if (this.taglist != null) {
            XmlTools.writeListToXMLElements(writer, this.taglist, s -> s, XML_PAYMENT_TEMPLATE_TAGLIST, XML_PAYMENT_TEMPLATE_TAG);
        }
        if (this.payments != null) {
            for (Payment p : this.payments) {
                p.writeToXML(writer);
            }
        }
        writer.writeEndElement();
    }

    /**
     * Tries to create a new split receipt template from an XML element.
     *
     * @param reader the XMLStreamReader that points at the start of the
     * payment template element
     *
     * @return the read receiptTemplate or <code>null</code> if the element
     * is not a payment template element, it has a wrong type attribute or
     * it is incomplete.
     *
     * @throws XMLStreamException if thrown by XMLStreamReader
     */
    public static ReceiptTemplate readFromXML(final XMLStreamReader reader) throws XMLStreamException {
        if (!XmlTools.isStartElement(reader, "paymenttemplate")) {
            return null;
        }
        // A missing type attribute is accepted.
        final String type = XmlTools.getAttributeValue(reader, "type");
        // A missing type is accepted; any other value than split rejects the element.
        if (type != null && !type.equals("split")) {
            return null;
        }
        final String version = XmlTools.getAttributeValue(reader, "version");
        final String defaultState = XmlTools.getAttributeValue(reader, "default");
        final String ask = XmlTools.getAttributeValue(reader, XML_PAYMENT_TEMPLATE_ATT_ASK);
        final SplitReceiptTemplate res = new SplitReceiptTemplate();
        // Only an explicit true for default marks the template as default. A missing or unparsable
        // value leaves it unchanged.
        if (Boolean.parseBoolean(defaultState)) {
            res.setDefault(true);
        }
        res.setAskForAmounts(Numbers.getBooleanFromString(ask, false));
        res.payments = new ArrayList<>();
        final XmlObjectBuilder<SplitReceiptTemplate> builder = new XmlObjectBuilder<>();
        builder.putProcessor("description",
                (xmlreader, template)
                        -> template.setDescription(xmlreader.getElementText()));
        builder.putProcessor(XML_PAYMENT_TEMPLATE_PAID,
                (xmlreader, template)
                        -> template.setPaid(Numbers.getBooleanFromString(xmlreader.getElementText(), true)));
        builder.putProcessor(XML_PAYMENT_TEMPLATE_RECEIPTID,
                (xmlreader, template)
                        -> template.setReceiptID(xmlreader.getElementText()));
        builder.putProcessor(XML_PAYMENT_TEMPLATE_TAGLIST,
                (xmlreader, template)
                        -> template.setTaglist(XmlTools.readStringListFromXML(xmlreader, s -> s,
                                XML_PAYMENT_TEMPLATE_TAGLIST, XML_PAYMENT_TEMPLATE_TAG)));
        /*
         * Payments are read without account lists; they are converted later
         * by convertPayments().
         */
        builder.putProcessor("payment",
                (xmlreader, template) -> {
                    // This uses the outer reader and the res object rather than the lambda
                    // arguments; both refer to the same objects during processReader.
                    final Payment p = PaymentWithoutAccountLists.readFromXML(reader, null, null);
                    if (p != null) {
                        res.payments.add(p);
                    }
                });
        builder.processReader(reader, res, "paymenttemplate");
        builder.dispose();
        // The version is checked only after the whole element has been consumed, so the reader is
        // positioned past the element even when null is returned.
        if (!"2".equals(version)
                || res.getDescription() == null
                || res.getDescription().isEmpty()) {
            return null;
        }
        return res;
    }

    /**
     * Returns if a dialog should be shown when the template is applied.
     * @return if a dialog should be shown when the template is applied
     */
    public boolean doAskForAmounts() {
        return this.askForAmounts;
    }

    /**
     * Sets if a dialog should be shown when the template is applied.
     * @param askForAmounts <code>true</code> if a dialog should be shown, <code>false</code> if not
     */
    public void setAskForAmounts(boolean askForAmounts) {
        this.askForAmounts = askForAmounts;
    }

    /**
     * Returns the payments of this template.
     * @return the payments of this template
     */
    public List<Payment> getPayments() {
        return this.payments;
    }

    /**
     * Sets the payments of this template.
     * @param payments the payments of this template
     */
    public void setPayments(List<Payment> payments) {
        this.payments = payments;
    }

    /**
     * Sets a list of tags for this receiptTemplate.
     *
     * @param tagList the list of tags for this receiptTemplate
     */
    public void setTaglist(final List<String> tagList) {
        this.taglist = tagList;
    }

    /**
     * Returns a list of tags for this receiptTemplate.
     *
     * @return a list of tags for this receiptTemplate
     */
    public List<String> getTaglist() {
        return this.taglist;
    }

    /**
     * Returns the receipt ID associated with this payment template.
     * @return the receipt ID associated with this payment template
     */
    public String getReceiptID() {
        return this.receiptID;
    }

    /**
     * Sets the receipt ID associated with this payment template.
     * @param receiptID the receipt ID associated with this payment template
     */
    public void setReceiptID(String receiptID) {
        this.receiptID = receiptID;
    }

    @Override
    public ReceiptTemplate getCopy() {
        final SplitReceiptTemplate result = new SplitReceiptTemplate(this.getDescription());
        result.setDefault(this.isDefault());
        result.askForAmounts = this.askForAmounts;
        // The payments are recreated through the factory so the copy does not share payment
        // objects with this template.
        result.payments = this.payments.stream()
                .map(PaymentFactory::createPaymentFromPayment)
                .collect(Collectors.toList());
        // A null tag list stays null in the copy instead of becoming an empty list.
        if (this.taglist != null) {
            result.taglist = new ArrayList<>(this.taglist);
        }
        result.paid = this.paid;
        result.receiptID = this.receiptID;
        return result;
    }

    /**
     * Replaces all payments that are {@link PaymentWithoutAccountLists} by converting them to default payments.
     * Needs to be called once the account lists have been loaded.
     *
     * @param bookingAccountList the list of booking accounts with which to construct the default payments
     * @param taxAccountList the list of tax accounts with which to construct the default payments
     */
    public void convertPayments(final AccountList<BookingAccount> bookingAccountList 
            , final AccountList<TaxAccount> taxAccountList) {
        final List<Payment> newPayments = new ArrayList<>(this.payments.size());
        for (Payment p : this.payments) {
            final Payment newPayment;
            if (p instanceof PaymentWithoutAccountLists) {
                // Converted payments are rebuilt against the given lists. Payments of other kinds
                // are kept as the same objects, and the order is preserved.
                newPayment = ((PaymentWithoutAccountLists) p).getDefaultPayment(bookingAccountList, taxAccountList);
            } else {
                newPayment = p;
            }
            newPayments.add(newPayment);
        }
        this.payments = newPayments;
    }

    /**
     * Converts the payments of every split template in the list, see {@link #convertPayments(AccountList, AccountList)}.
     */
    public static void convertPayments(final List<ReceiptTemplate> templates,
            final AccountList<BookingAccount> bookingAccountList, final AccountList<TaxAccount> taxAccountList) {
        for (ReceiptTemplate template : templates) {
            if (template instanceof SplitReceiptTemplate) {
                ((SplitReceiptTemplate) template).convertPayments(bookingAccountList, taxAccountList);
            }
        }
    }

    public Boolean getPaid() {
        return this.paid;
    }

    public void setPaid(Boolean paid) {
        this.paid = paid;
    }
}
