/*
 * Models a receipt backed by one DefaultPayment: the constructors build or take that payment, and
 * nearly every amount, account and description query delegates to it, answering per-account
 * questions by asking whether the payment uses the given account number. Setters forward to the
 * payment and then call setChanged so the change is recorded. writeToXML emits a receipt element
 * typed "simple". readFromXML reverses this: it checks the type attribute, creates an empty
 * instance and hands child elements to a lazily built, weakly cached XmlReceiptBuilder whose
 * processors fill the fields. A read receipt is rejected when date, id or payment is missing, or
 * when its number is zero.
 */
package de.fenbebex.eur.receipt;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.datetools.Date;
import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.accounts.TaxAccount;
import de.fenbebex.eur.data.Attachment;
import de.fenbebex.eur.data.EurConstants;
import de.fenbebex.eur.data.RecapitulativeStatementInfo;
import de.fenbebex.eur.data.date.History;
import de.fenbebex.eur.depreciation.AbstractDepreciationStrategy;
import de.fenbebex.eur.depreciation.DepreciationFactory;
import de.fenbebex.eur.receipt.payment.DefaultPayment;
import de.fenbebex.eur.receipt.payment.Payment;
import de.fenbebex.eur.receipt.payment.PaymentFactory;
import de.fenbebex.eur.receipt.xml.XmlReceiptBuilder;
import de.fenbebex.tools.CollectionUtils;
import de.fenbebex.tools.Numbers;
import de.fenbebex.tools.ObjectUtils;
import de.fenbebex.xmltools.XmlTools;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * one receipt per booking. Supports incoming and outgoing receipts and holds exactly one payment with a booking
 * account and optional incoming and outgoing tax accounts.
 *
 */
public class SimpleReceipt extends AbstractReceipt {
    /**
     * Log levels used here: FINER for the receipt number being written, FINEST for write and read
     * progress, FINE for the reason an incomplete receipt was rejected.
     */
    private static final Logger log = Logger.getLogger(SimpleReceipt.class.getName());

    /**
     * the underlying data for the single payment of this receipt.
     */
    private DefaultPayment payment;

    /**
     * cached receipt builder, created on demand.
     */
    private static WeakReference<XmlReceiptBuilder<SimpleReceipt>> receiptbuilder;

    /**
     * the XML type attribute value to identify this type of receipt.
     */
    public static final String XML_RECEIPT_ATT_TYPE = "simple";

    /**
     * used in XML builder.
     */
    private SimpleReceipt() {
    }

    /**
     * Number, date and id are set first; then the payment is built by a factory picked by the net
     * amount. For example, amountExcludingTax 0 and amountTax 19 give a tax-only payment built
     * from 19. With a nonzero net amount, amountTax is not passed on at all, and only the net
     * amount reaches the factory.
     */
    protected SimpleReceipt(final int number, final Date date, final String id,
            final BookingAccount bookingAccount,
            final TaxAccount taxAccountIncoming,
            final TaxAccount taxAccountOutgoing,
            final BigDecimal amountExcludingTax,
            final BigDecimal amountTax,
            final String text) {
        setNumber(number);
        setDate(date);
        setId(id);
        if (Numbers.isZero(amountExcludingTax)) {
            payment = PaymentFactory.createPaymentFromTaxOnlyAmount(bookingAccount, taxAccountIncoming,
                    taxAccountOutgoing, amountTax, text);
        }
        else {
            payment = PaymentFactory.createPaymentFromAmountExcludingTax(bookingAccount, taxAccountIncoming,
                    taxAccountOutgoing, amountExcludingTax, text);
        }
    }

    /**
     * Stores the given payment reference itself, so later changes made through that object show up
     * in this receipt.
     */
    protected SimpleReceipt(final int number, final Date date, final String id, final DefaultPayment payment) {
        setNumber(number);
        setDate(date);
        setId(id);
        this.payment = payment;
    }

    @Override
    public boolean addsToTax() {
        // compareTo is used instead of equals so that values differing only in scale, such as 0.00
        // and 0, both count as zero. Only incoming tax counts: a receipt with outgoing tax alone
        // returns false.
        return payment.getAmountTaxIncoming().compareTo(EurConstants.ZERO) != 0;
    }

    @Override
    public BigDecimal amountExcludingTaxAddedToBookingAccount(final int account) {
        // With a single payment, a matching booking account receives the whole net amount, while
        // any other account number gets zero.
        if (payment.usesBookingAccount(account)) {
            return getAmountExcludingTax();
        }
        return EurConstants.ZERO;
    }

    @Override
    public BigDecimal amountTaxAddedToAccount(final int account) {
        // Only the incoming tax is reported for the booking account; outgoing tax is not included
        // here.
        if (payment.usesBookingAccount(account)) {
            return getAmountTaxIncoming();
        }
        return EurConstants.ZERO;
    }

    @Override
    public BigDecimal amountAddedToTaxAccount(final int taxAccount) {
        // For a matching tax account this returns the net base amount the tax was computed on, not
        // the tax itself; taxAddedToTaxAccount returns the tax.
        if (payment.usesTaxAccount(taxAccount)) {
            return payment.getAmountExcludingTax();
        }
        return EurConstants.ZERO;
    }

    @Override
    public BigDecimal taxAddedToTaxAccount(final int taxAccount) {
        // The incoming account is tested first, so when one account number serves as both incoming
        // and outgoing tax account, the incoming tax is returned. If the payment uses the account
        // but neither direction matches, control falls through to zero.
        if (payment.usesTaxAccount(taxAccount)) {
            //branch on direction
            if (getTaxAccountIncoming() != null && getTaxAccountIncoming().getAccountNumber() == taxAccount) {
                return payment.getAmountTaxIncoming();
            }
            if (getTaxAccountOutgoing() != null && getTaxAccountOutgoing().getAccountNumber() == taxAccount) {
                return payment.getAmountTaxOutgoing();
            }
        }
        return EurConstants.ZERO;
    }

    /**
     * @return amount excluding tax, without depreciations
     */
    public BigDecimal getAmountExcludingTax() {
        return payment.getAmountExcludingTax();
    }

    /**
     * @param amountWithoutTax amount without tax
     */
    public void setAmountExcludingTax(final BigDecimal amountWithoutTax) {
        // setChanged runs after the payment is updated, so the change is recorded only once the
        // new amount is in place.
        this.payment.setAmountExcludingTax(amountWithoutTax);
        setChanged();
    }

    /**
     * @return the amount including tax
     */
    public BigDecimal getAmountIncludingTax() {
        return payment.getAmountIncludingTax();
    }

    public BookingAccount getBookingAccount() {
        return payment.getBookingAccount();
    }

    public BigDecimal getAmountTaxIncoming() {
        return payment.getAmountTaxIncoming();
    }

    public BigDecimal getAmountTaxOutgoing() {
        return payment.getAmountTaxOutgoing();
    }

    public TaxAccount getTaxAccountIncoming() {
        return payment.getTaxAccountIncoming();
    }

    /**
     * @param account the incoming tax account, may be <code>null</code>
     */
    public void setTaxAccountIncoming(final TaxAccount account) {
         payment.setTaxAccountIncoming(account);
        setChanged();
    }

    public TaxAccount getTaxAccountOutgoing() {
        return payment.getTaxAccountOutgoing();
    }

    public void setTaxAccountOutgoing(final TaxAccount account) {
         payment.setTaxAccountOutgoing(account);
        setChanged();
    }

    @Override
    public String getReceiptDescription() {
        return payment.getText();
    }

    @Override
    public void setReceiptDescription(final String text) {
        payment.setText(text);
        setChanged();
    }

    /**
     * returns a list of length one containing the payment for this simple receipt.
     * @return a new list containing the payment, never <code>null</code>
     */
    @Override
    public Collection<Payment> getPayments() {
        // A new list is built on every call, so callers may change the list freely; the payment
        // inside it is the receipt's live object, though.
        List<Payment> result = new ArrayList<>(1);
        result.add(payment);
        return result;
    }

    @Override
    public void setPayments(final Collection<Payment> payment) {
        // Only the single element that CollectionUtils.anyOf yields is kept. The cast requires a
        // DefaultPayment, so any other Payment type fails with a ClassCastException.
        this.payment = (DefaultPayment) CollectionUtils.anyOf(payment).get();
        setChanged();
    }

    @Override
    public BigDecimal amountTotalTaxIncoming() {
        return getAmountTaxIncoming();
    }

    @Override
    public BigDecimal amountTotalTaxOutgoing() {
        return getAmountTaxOutgoing();
    }

    @Override
    public BigDecimal amountTotalExcludingTax() {
        return payment.getAmountExcludingTax();
    }

    @Override
    public List<Payment> getSupplementedPayments(final de.fenbebex.datetools.BusinessYear currentBusinessYear) {
        // Copies the payments into a fresh mutable list and hands it to the superclass overload,
        // which extends it for the given business year.
        List<Payment> payments = new ArrayList<>(1);
        payments.addAll(getPayments());
        return super.getSupplementedPayments(currentBusinessYear, payments);
    }

    @Override
    public SortedSet<Integer> getAllBookingAccountNumbers() {
        SortedSet<Integer> accountNumbers = super.getAllBookingAccountNumbers();
        // Assumes the payment always has a booking account; a null one would throw here.
        accountNumbers.add(payment.getBookingAccount().getAccountNumber());
        return accountNumbers;
    }

    @Override
    public SortedSet<Integer> getAllTaxAccountNumbers() {
        SortedSet<Integer> accountNumbers = super.getAllTaxAccountNumbers();
        // Tax accounts are optional on a payment, so each direction is null-checked before its
        // number is added.
        if (payment.getTaxAccountIncoming() != null) {
            accountNumbers.add(payment.getTaxAccountIncoming().getAccountNumber());
        }
        if (payment.getTaxAccountOutgoing() != null) {
            accountNumbers.add(payment.getTaxAccountOutgoing().getAccountNumber());
        }
        return accountNumbers;
    }

    @Override
    public SortedSet<Integer> getIncomingTaxAccountNumbers() {
        SortedSet<Integer> accountNumbers = super.getAllTaxAccountNumbers();
        // Only the incoming tax account of the payment is added here.
        if (payment.getTaxAccountIncoming() != null) {
            accountNumbers.add(payment.getTaxAccountIncoming().getAccountNumber());
        }
        return accountNumbers;
    }

    @Override
    public SortedSet<Integer> getOutgoingTaxAccountNumbers() {
            SortedSet<Integer> accountNumbers = super.getAllTaxAccountNumbers();
        // Only the outgoing tax account of the payment is added here.
        if (payment.getTaxAccountOutgoing() != null) {
            accountNumbers.add(payment.getTaxAccountOutgoing().getAccountNumber());
        }
        return accountNumbers;
    }

    @Override
    public Object getReceiptInfo(final ReceiptInfo item) {
        // Maps each info key to the matching receipt value; keys not handled here fall through to
        // null.
        switch (item) {
            case GET_INFO_RECEIPT_NUMBER:
                return getNumber();
            case GET_INFO_RECEIPT_DATE:
                return getDate();
            case GET_INFO_RECEIPT_ID:
                return getId();
            case GET_INFO_RECEIPT_AMOUNT_INCLUDING_TAX:
                return getAmountIncludingTax();
            case GET_INFO_RECEIPT_AMOUNT_EXCLUDING_TAX:
                return getAmountExcludingTax();             //general meaning w/o depreciations
            case GET_INFO_RECEIPT_AMOUNT_TAX_INCOMING:
                return getAmountTaxIncoming();
            case GET_INFO_RECEIPT_AMOUNT_TAX_OUTGOING:
                return getAmountTaxOutgoing();
            case GET_INFO_RECEIPT_PERCENT_TAX: {
                // A sorted set removes duplicate rates, so incoming and outgoing accounts at 19
                // percent each give a one-element set. With no tax accounts the set is empty.
                TreeSet<BigDecimal> taxes = new TreeSet<>();
                if (payment.getTaxAccountIncoming() != null) {
                    taxes.add(payment.getTaxAccountIncoming().getPercent());
                }
                if (payment.getTaxAccountOutgoing() != null) {
                    taxes.add(payment.getTaxAccountOutgoing().getPercent());
                }
                return taxes;
            }
            case GET_INFO_RECEIPT_DESCRIPTION:
                return getReceiptDescription();
            case GET_INFO_BOOKING_ACCOUNT_NUMBERS_ADDED_TO:
                return getAllBookingAccountNumbers();
            case GET_INFO_PAYMENTS:
                return new ArrayList<>(getPayments()); //return a COPY to stay safe
            default:
                // Callers get null, not an exception, for info keys this receipt type does not
                // handle.
                return null;
        }
    }

    /**
     * returns the requested amount for the given business year - either amortized via a depreciation plan or as
     * total amount.
     * @param businessYear year to check
     * @param item which item to get
     * @return the requested amount, or <code>null</code> for unknown items
     */
    @Override
    public Object getSliceInfo(final BusinessYear businessYear, final ReceiptSliceInfo item) {
        // For each slice key, a receipt with a depreciation strategy returns the share for the
        // given business year. Without one, the full amount is returned whatever year is asked
        // for, so for a non-depreciated receipt every year reports the same total.
        switch (item) {
            case GET_INFO_RECEIPT_SLICE_INCLUDING_TAX: {
                if (hasDepreciationStrategy()) {
                    return getSliceIncludingTax(businessYear);
                } else {
                    return getAmountIncludingTax();
                }
            }
            case GET_INFO_RECEIPT_SLICE_EXCLUDING_TAX: {
                if (hasDepreciationStrategy()) {
                    return getSliceExcludingTax(businessYear);
                } else {
                    return getAmountExcludingTax();
                }
            }
            case GET_INFO_RECEIPT_SLICE_TAX_INCOMING: {
                if (hasDepreciationStrategy()) {
                    return getSliceTaxIncoming(businessYear);
                } else {
                    return getAmountTaxIncoming();
                }
            }
            case GET_INFO_RECEIPT_SLICE_TAX_OUTGOING: {
                if (hasDepreciationStrategy()) {
                    return getSliceTaxOutgoing(businessYear);
                } else {
                    return getAmountTaxOutgoing();
                }
            }
            default:
                return null;
        }
    }

    @Override
    public void writeToXML(final XMLStreamWriter writer) throws XMLStreamException {
        // The level check keeps the message string from being built when FINER logging is off.
        if (log.isLoggable(Level.FINER)) {
            log.finer("Writing No. " + getNumber());
        }
        writer.writeStartElement("receipt");
        writer.writeAttribute("type", XML_RECEIPT_ATT_TYPE);
        // The timestamp is written only when present, and "deleted" only when true, while "paid"
        // is always written. readFromXML reads a missing "deleted" as false and a missing "paid"
        // as true, matching these choices.
        if (getTimestamp() != null) {
            writer.writeAttribute("timestamp", getTimestamp().getStringValue());
        }
        if (isDeleted()) {
            writer.writeAttribute("deleted", Boolean.TRUE.toString());
        }
        writer.writeAttribute("paid", Boolean.toString(isPaid()));
        XmlTools.writeXmlElement(writer, "number", getNumber());
        getDate().writeToXml(writer);
        XmlTools.writeXmlElement(writer, "id", getId());
        this.payment.writeToXML(writer);
        // A depreciation plan is written only when a strategy is set; readFromXML reads it back
        // through the "depreciationplan" processor.
        if (hasDepreciationStrategy()) {
            log.finest("Writing depreciation info...");
            getDepreciationStrategy().writeToXml(writer);
        }
        writeCommonDataToXml(writer);
        log.finest("Done.");
        writer.writeEndElement();
    }

    /**
     * only for <code>simple</code> values of the XML type tag.
     * @param reader the stream to read from
     * @param bookingAccounts the account list to use
     * @param taxAccounts the tax account list to use
     * @return an initialized instance, or <code>null</code> if reading failed
     * @throws XMLStreamException on XML errors
     */
    public static SimpleReceipt readFromXML(final XMLStreamReader reader,
            final AccountList<BookingAccount> bookingAccounts, final AccountList<TaxAccount> taxAccounts)
            throws XMLStreamException {
        // A receipt without attributes cannot carry the required type attribute, so it is rejected
        // before the attributes are parsed.
        if (!XmlTools.isStartElement(reader, "receipt") || reader.getAttributeCount() == 0) {
            return null;
        }
        //has attributes
        Map<String, String> atts = XmlTools.getAttributes(reader);
        final String type = atts.get("type");
        // Returning null lets a caller try another receipt type on the same element.
        if (type == null || !XML_RECEIPT_ATT_TYPE.equals(type)) {
            return null; //error: wrong type or missing identifier
        }
        //first bit is OK
        final String timestamp = atts.get("timestamp");
        final String deleted = atts.get("deleted");
        final String paid = atts.get("paid");
        log.finest("Simple receipt confirmed by attribute");
        //a missing "deleted" attribute means not deleted, a missing "paid" attribute means paid
        boolean isDeleted = Numbers.getBooleanFromString(deleted, false);
        boolean isPaid = Numbers.getBooleanFromString(paid, true);
        SimpleReceipt receipt = new SimpleReceipt();
        receipt.setDeleted(isDeleted);
        receipt.setPaid(isPaid);
        if (timestamp != null) {
            // An unparsable timestamp yields -1 through the default value, so both malformed and
            // negative values are ignored and the receipt keeps its unset timestamp.
            long value = Numbers.getLongFromString(timestamp, -1L);
            if (value >= 0) {
                receipt.setTimestamp(value);
            }
        }
        //read contents
        XmlReceiptBuilder<SimpleReceipt> builder = getReceiptBuilder();
        // The builder is shared, so the account lists must be set on it before processReader runs.
        // The payment, depreciation and historical processors read them from the builder when each
        // element is handled.
        builder.setBookingAccounts(bookingAccounts);
        builder.setTaxAccounts(taxAccounts);
        // Child elements are dispatched to the registered processors until the closing "receipt"
        // element is reached.
        builder.processReader(reader, receipt, "receipt");
        //just to be sure...
        if (ObjectUtils.anyIsNull(receipt.getDate(), receipt.getId(), receipt.payment) || receipt.getNumber() == 0) {
            String message = "Error reading receipt from XML: missing ";
            if (receipt.getDate() == null) {
                message += "date ";
            }
            if (receipt.getNumber() == 0) {
                message += "number ";
            }
            if (receipt.getId() == null) {
                message += "id ";
            }
            if (receipt.payment == null) {
                message += "payment";
            }
            // The message names each missing part, for example "missing date number " when both
            // the date and the number are absent.
            log.fine(message);
            return null; //incomplete receipt
        }
        return receipt;
    }

    /**
     * Lets a caller pick this class from a receipt element's type attribute before calling
     * readFromXML.
     */
    public static boolean hasXmlTypeAttribute(final String attribute) {
        return XML_RECEIPT_ATT_TYPE.equals(attribute);
    }

    /**
     * helper method returning the types of this receipt.
     *
     * @return the account types of the booking account
     */
    private Set<BookingAccount.AccountType> getAccountType() {
        // Depends on the payment having a booking account, as the incoming and outgoing checks
        // below do.
        return payment.getBookingAccount().getAccountType();
    }

    @Override
    public boolean isIncomingReceipt() {
        // The incoming and outgoing checks are independent: a type set holding both values makes
        // both true, and a set holding neither makes both false.
        return getAccountType().contains(BookingAccount.AccountType.INCOMING_ACCOUNT);
    }

    @Override
    public boolean isOutgoingReceipt() {
        return getAccountType().contains(BookingAccount.AccountType.OUTGOING_ACCOUNT);
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    public ReceiptSanityInfo getSanityState() {
        return payment.getSanityState();
    }

    /**
     * returns a builder with default setup for this class only.
     *
     * @return a previously initialized instance
     */
    @SuppressFBWarnings("LI_LAZY_INIT_STATIC")
    private static XmlReceiptBuilder<SimpleReceipt> getReceiptBuilder() {
        XmlReceiptBuilder<SimpleReceipt> currentbuilder = null;

        // The weak reference may have been cleared by the garbage collector, so a null result from
        // get means the builder must be rebuilt.
        if (receiptbuilder != null) {
            currentbuilder = receiptbuilder.get();
        }
        if (currentbuilder == null) {
            XmlReceiptBuilder<SimpleReceipt> builder = new XmlReceiptBuilder<>();

            //setup
            //date element:
            builder.putProcessor("date", (XMLStreamReader reader, SimpleReceipt receipt) -> {
                Date receiptDate = Date.readFromXml(reader);
                receipt.setDate(receiptDate);
            });
            //payment tag
            builder.putProcessor("payment", (XMLStreamReader reader, SimpleReceipt receipt) -> {
                // The lambda captures the builder itself, so it uses whatever account lists
                // readFromXML set on it for the current read.
                DefaultPayment receiptPayment = DefaultPayment.readFromXML(reader, builder.getBookingAccounts(),
                        builder.getTaxAccounts());
                receipt.payment = receiptPayment;
            });
            //number tag
            builder.putProcessor("number", (XMLStreamReader reader, SimpleReceipt receipt) -> {
                String receiptNumberText = reader.getElementText();
                // A non-numeric number element becomes 0 through the default value.
                int receiptNumber = Numbers.getIntFromString(receiptNumberText, 0);
                receipt.setNumber(receiptNumber); //0 will fail the final test
            });
            //id tag
            builder.putProcessor("id", (XMLStreamReader reader, SimpleReceipt receipt) -> {
                String receiptId = reader.getElementText();
                receipt.setId(receiptId); //null will fail the final test
            });
            //depreciation plan
            builder.putProcessor("depreciationplan", (XMLStreamReader reader, SimpleReceipt receipt) -> {
                //interpret the attribute "type"
                String depreciationType = XmlTools.getAttributeValue(reader, "type");
                // A depreciation plan without a type attribute is skipped, and the receipt keeps
                // no strategy.
                if (depreciationType != null) {
                    AbstractDepreciationStrategy strategy = DepreciationFactory.readFromXml(reader,
                            depreciationType, builder.getBookingAccounts());
                    receipt.setDepreciationStrategy(strategy);
                }
            });
            //an attachment. May have multiple elements
            builder.putProcessor("attachment", (XMLStreamReader reader, SimpleReceipt receipt) -> {
                // Called once per attachment element, so several attachments add up; a null result
                // is skipped.
                Attachment attachment = readAttachmentFromXml(reader);
                if (attachment != null) {
                    receipt.addAttachment(attachment);
                }
            });
            //taglist
            builder.putProcessor("taglist", (XMLStreamReader reader, SimpleReceipt receipt) -> {
                // The tag list replaces any tags set before rather than being merged with them.
                List<String> taglist = readTaglistFromXML(reader);
                receipt.setTags(taglist);
            });
            //recapitulative statement info
            builder.putProcessor("recapstatement", (XMLStreamReader reader, SimpleReceipt receipt) -> {
                RecapitulativeStatementInfo recapitulativeStatementInfo =
                        readRecapitulativeStatementInfoFromXML(reader);
                receipt.setRecapitulativeStatementInfo(recapitulativeStatementInfo);
            });
            //history data
            builder.putProcessor("history", (XMLStreamReader reader, SimpleReceipt receipt) -> {
                History history = readHistoryFromXml(reader);
                //replace a missing history by an empty History object
                receipt.setHistory(history != null ? history : new History(false));
            });
            //historical data
            builder.putProcessor("historical", (XMLStreamReader reader, SimpleReceipt receipt) -> {
                // Historical receipts are read with the same account lists as the receipt that
                // contains them.
                List<AbstractReceipt> historical = readHistoricalFromXml(reader, builder.getBookingAccounts(),
                        builder.getTaxAccounts());
                receipt.setHistorical(historical);
            });
            // Caches the fully set-up builder weakly, so repeated reads reuse it while memory
            // allows and rebuild it once it has been collected.
            receiptbuilder = new WeakReference<>(builder);
            return builder;
        } else {
            return currentbuilder;
        }
    }
}
