/*
 * Models a receipt that is split into several payments, each with its own booking account, tax
 * accounts and amounts, and works out every receipt total by summing over that one payment list.
 * The list is filled by the constructors, addPayment, setPayments or XML parsing, and addPayment,
 * setPayments and the XML payment processor skip null payments. Queries for totals, account
 * numbers, tax percents, sanity and per-year slices all stream over the same list. writeToXML and
 * readFromXML form a round trip: readFromXML checks the type attribute, lets a weakly cached
 * XmlReceiptBuilder fill a blank receipt from the child elements, and then rejects results lacking
 * date, number, description or payments.
 */
package de.fenbebex.eur.receipt;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.datetools.Date;
import de.fenbebex.eur.accounts.Account;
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
import de.fenbebex.eur.receipt.xml.XmlReceiptBuilder;
import de.fenbebex.tools.Numbers;
import de.fenbebex.tools.ObjectUtils;
import de.fenbebex.xmltools.XmlTools;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * A receipt containing multiple payments.
 */
public class SplitReceipt extends AbstractReceipt {

    private static final Logger log = Logger.getLogger(SplitReceipt.class
            .getName());

    /**
     * The type string for a XML element containing a receipt with multiple
     * payments.
     */
    public static final String XML_RECEIPT_ATT_TYPE = "split";

    /**
     * Holds the payments in insertion order and is the single source for every amount and account
     * query below; getPayments hands out this list itself, not a copy.
     */
    private final List<Payment> payments = new ArrayList<Payment>();

    /**
     * Description of the receipt, returned by getReceiptDescription; readFromXML rejects a receipt
     * whose description stays null.
     */
    private String text;

    /**
     * Used only by readFromXML, which starts from an empty receipt and fills it field by field
     * through the builder processors.
     */
    private SplitReceipt() {
        super();
    }

    /**
     * Creates a new SplitReceipt with the given parameters.
     *
     * @param number the number of the receipt
     *
     * @param d the date of the receipt
     *
     * @param recOffice the id of the receipt
     *
     * @param payments the payments of the receipt
     *
     * @param text the description of the receipt
     */
    protected SplitReceipt(final int number, final Date d,
                           final String recOffice,
                           final List<Payment> payments,
                           final String text) {
        super();
        // Payments are added first, then the description, date, id and number, so the receipt is
        // complete before the constructor returns; addPayments also marks the receipt changed.
        this.addPayments(payments);
        this.text = text;
        this.setDate(d);
        this.setId(recOffice);
        this.setNumber(number);
    }

    /**
     * Creates a new SplitReceipt with the given parameters.
     *
     * @param number the number of the receipt
     *
     * @param d the date of the receipt
     *
     * @param recOffice the id of the receipt
     *
     * @param payments the payments of the receipt
     *
     * @param text the description of the receipt
     */
    protected SplitReceipt(final int number, final Date d,
                           final String recOffice,
                           final Payment[] payments,
                           final String text) {
        super();
        // The array goes through List.of and then the collection overload, so the same null filter
        // applies as for a list.
        this.addPayments(payments);
        this.text = text;
        this.setDate(d);
        this.setId(recOffice);
        this.setNumber(number);
    }

    /**
     * Adds a payment to the receipt.
     * @param p the payment to add
     */
    public void addPayment(final Payment p) {
        // A null payment is ignored and leaves the changed state untouched.
        if (p != null) {
            this.payments.add(p);
            this.setChanged();
        }
    }

    @Override
    public void setPayments(final Collection<Payment> payments) {
        // Clearing first makes this a replacement rather than an append; null entries in the new
        // collection are dropped by addPayments.
        this.payments.clear();
        this.addPayments(payments);
        this.setChanged();
    }

    private void addPayments(final Collection<Payment> payments) {
        // Only non-null entries are appended, in the order of the given collection.
        payments.stream().filter((p) -> p != null)
                .forEach(this.payments::add);
        this.setChanged();
    }

    private void addPayments(final Payment[] payments) {
        this.addPayments(List.of(payments));
    }

    @Override
    public boolean addsToTax() {
        // Stops at the first payment with a non-zero incoming or outgoing tax; an empty payment
        // list yields false.
        for (Payment p : this.payments) {
            if (!Numbers.isZero(p.getAmountTaxIncoming())
                || !Numbers.isZero(p.getAmountTaxOutgoing())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public BigDecimal amountExcludingTaxAddedToBookingAccount(final int account) {
        // Sums net amounts of the payments whose booking account has the given number, e.g. two
        // payments of 100 and 50 on account 4400 give 150; with no match the result is
        // EurConstants.ZERO.
        return this.payments.stream().filter((p) -> p.getBookingAccount().getAccountNumber() == account)
                .map(Payment::getAmountExcludingTax)
                .reduce(EurConstants.ZERO, BigDecimal::add);
    }

    @Override
    public BigDecimal amountTaxAddedToAccount(final int account) {
        // Matches on the booking account number, like the method above, but sums each matching
        // payment's incoming tax amount.
        return this.payments.stream().filter((p) -> p.getBookingAccount().getAccountNumber() == account)
                .map(Payment::getAmountTaxIncoming)
                .reduce(EurConstants.ZERO, BigDecimal::add);
    }

    @Override
    public String getReceiptDescription() {
        return this.text;
    }

    @Override
    public void setReceiptDescription(final String text) {
        this.text = text;
    }

    @Override
    public BigDecimal amountTotalTaxIncoming() {
        // Sums the incoming tax of all payments; with no payments the result is EurConstants.ZERO.
        return this.payments.stream()
                .map(Payment::getAmountTaxIncoming)
                .reduce(EurConstants.ZERO, BigDecimal::add);
    }

    @Override
    public BigDecimal amountTotalTaxOutgoing() {
        return this.payments.stream()
                .map(Payment::getAmountTaxOutgoing)
                .reduce(EurConstants.ZERO, BigDecimal::add);
    }

    @Override
    public BigDecimal amountTotalExcludingTax() {
        return this.payments.stream()
                .map(Payment::getAmountExcludingTax)
                .reduce(EurConstants.ZERO, BigDecimal::add);
    }

    @Override
    public BigDecimal amountAddedToTaxAccount(final int account) {
        // Selection is left to Payment.usesTaxAccount, and the net amounts of the selected
        // payments are summed.
        return this.payments.stream()
                .filter((p) -> p.usesTaxAccount(account))
                .map(Payment::getAmountExcludingTax)
                .reduce(EurConstants.ZERO, BigDecimal::add);
    }

    @Override
    public BigDecimal taxAddedToTaxAccount(final int account) {
        BigDecimal result = EurConstants.ZERO;
        // Each payment is checked on both sides, so a payment whose incoming and outgoing tax
        // accounts both carry the given number adds both tax amounts.
        for (Payment p : this.payments) {
            if (p.getTaxAccountIncoming() != null
                && p.getTaxAccountIncoming().getAccountNumber() == account) {
                result = result.add(p.getAmountTaxIncoming());
            }
            if (p.getTaxAccountOutgoing() != null
                && p.getTaxAccountOutgoing().getAccountNumber() == account) {
                result = result.add(p.getAmountTaxOutgoing());
            }
        }
        return result;
    }

    @Override
    public List<Payment> getPayments() {
        return this.payments;
    }

    @Override
    public List<Payment> getSupplementedPayments(final BusinessYear currentBusinessYear) {
        // Passes a copy of the payment list, so the superclass works on the copy and never on
        // this.payments itself.
        final List<Payment> payments = new ArrayList<>(this.payments.size());
        payments.addAll(this.payments);
        return super.getSupplementedPayments(currentBusinessYear, payments);
    }

    @Override
    public SortedSet<Integer> getAllBookingAccountNumbers() {
        // Collecting into a TreeSet sorts the numbers and merges duplicates; the numbers from the
        // superclass are merged into the same set.
        final SortedSet<Integer> accountNumbers = this.payments.stream().map((p) -> p.getBookingAccount().getAccountNumber())
                .collect(Collectors.toCollection(TreeSet::new));
        accountNumbers.addAll(super.getAllBookingAccountNumbers());
        return accountNumbers;
    }

    @Override
    public SortedSet<Integer> getAllTaxAccountNumbers() {
        // Takes both tax accounts of each payment, drops absent ones and returns their sorted,
        // distinct numbers, without adding anything from the superclass.
        return this.payments.stream()
                .flatMap((p) -> Stream.of(p.getTaxAccountIncoming(), p.getTaxAccountOutgoing()))
                .filter((account) -> account != null)
                .map(Account::getAccountNumber)
                .collect(Collectors.toCollection(TreeSet::new));
    }

    @Override
    public SortedSet<Integer> getIncomingTaxAccountNumbers() {
        // Only the incoming tax accounts of the payments are collected here, after which the
        // superclass's tax account numbers are merged into the set.
        final SortedSet<Integer> accountNumbers = this.payments.stream()
                .map(Payment::getTaxAccountIncoming)
                .filter((account) -> account != null)
                .map(Account::getAccountNumber)
                .collect(Collectors.toCollection(TreeSet::new));
        accountNumbers.addAll(super.getAllTaxAccountNumbers());
        return accountNumbers;
    }

    @Override
    public SortedSet<Integer> getOutgoingTaxAccountNumbers() {
        // Mirrors the incoming variant with the outgoing tax accounts, then merges the
        // superclass's tax account numbers.
        final SortedSet<Integer> accountNumbers = this.payments.stream()
                .map(Payment::getTaxAccountOutgoing)
                .filter((account) -> account != null)
                .map(Account::getAccountNumber)
                .collect(Collectors.toCollection(TreeSet::new));
        accountNumbers.addAll(super.getAllTaxAccountNumbers());
        return accountNumbers;
    }

    private BigDecimal getTotalAmountTax() {
        // A payment's tax counts here only when exactly one tax account is set. Example: 19 on a
        // payment with only an incoming account and 7 on one with only an outgoing account give
        // 26; a payment with both accounts set adds nothing.
        BigDecimal result = EurConstants.ZERO;
        for (Payment p : this.payments) {
            if (p.getTaxAccountIncoming() != null
                && p.getTaxAccountOutgoing() == null) {
                result = result.add(p.getAmountTaxIncoming());
            }
            if (p.getTaxAccountOutgoing() != null
                && p.getTaxAccountIncoming() == null) {
                result = result.add(p.getAmountTaxOutgoing());
            }
        }
        return result;
    }

    @Override
    public Object getReceiptInfo(final ReceiptInfo item) {
        switch (item) {
        case GET_INFO_RECEIPT_NUMBER:
            return this.getNumber();

        case GET_INFO_RECEIPT_DATE:
            return this.getDate();

        case GET_INFO_RECEIPT_ID:
            return this.getId();

        case GET_INFO_RECEIPT_AMOUNT_INCLUDING_TAX:
            // Gross amount is the net total plus getTotalAmountTax, e.g. net 100 and 50 with taxes
            // 19 and 7 on single-account payments give 176.
            return this.amountTotalExcludingTax().add(this.getTotalAmountTax());


        case GET_INFO_RECEIPT_AMOUNT_EXCLUDING_TAX:
            return this.amountTotalExcludingTax();

        case GET_INFO_RECEIPT_AMOUNT_TAX_INCOMING:
            return this.amountTotalTaxIncoming();

        case GET_INFO_RECEIPT_AMOUNT_TAX_OUTGOING:
            return this.amountTotalTaxOutgoing();

        case GET_INFO_RECEIPT_PERCENT_TAX:
            // Returns a Set of the percents of every incoming and outgoing tax account in use, so
            // equal percents on several payments appear once.
            return this.payments.stream().flatMap((p) -> Stream.of(p.getTaxAccountIncoming(), p.getTaxAccountOutgoing()))
                    .filter((account) -> account != null).map(TaxAccount::getPercent).collect(Collectors.toSet());

        case GET_INFO_RECEIPT_DESCRIPTION:
            return this.getReceiptDescription();

        case GET_INFO_BOOKING_ACCOUNT_NUMBERS_ADDED_TO:
            return this.getAllBookingAccountNumbers();

        case GET_INFO_PAYMENTS:
            // Wraps the payments in a new list, so callers of this info item cannot change the
            // receipt's own list.
            return new ArrayList<>(this.getPayments());

        default:
            // Any other info item yields null.
            return null;
        }
    }

    @Override
    public Object getSliceInfo(BusinessYear businessYear, ReceiptSliceInfo item) {
        switch (item) {
        case GET_INFO_RECEIPT_SLICE_INCLUDING_TAX:
            // With a depreciation strategy each value is the slice for the given business year;
            // without one the full totals are returned whatever the year.
            if (this.hasDepreciationStrategy()) {
                return this.getSliceIncludingTax(businessYear);
            } else {
                // Same gross formula as the receipt info, based on getTotalAmountTax.
                return this.amountTotalExcludingTax().add(this.getTotalAmountTax());
            }

        case GET_INFO_RECEIPT_SLICE_EXCLUDING_TAX:
            if (this.hasDepreciationStrategy()) {
                return this.getSliceExcludingTax(businessYear);
            } else {
                return this.amountTotalExcludingTax();
            }

        case GET_INFO_RECEIPT_SLICE_TAX_INCOMING:
            if (this.hasDepreciationStrategy()) {
                return this.getSliceTaxIncoming(businessYear);
            } else {
                return this.amountTotalTaxIncoming();
            }

        case GET_INFO_RECEIPT_SLICE_TAX_OUTGOING:
            if (this.hasDepreciationStrategy()) {
                return this.getSliceTaxOutgoing(businessYear);
            } else {
                return this.amountTotalTaxOutgoing();
            }

        default:
            return null;
        }
    }

    @Override
    public void writeToXML(final XMLStreamWriter writer) throws XMLStreamException {
        if (log.isLoggable(Level.FINER)) {
            log.finer("Writing No. " + this.getNumber());
        }
        // Writes attributes first, then number, date, id, description, each payment, the optional
        // depreciation plan and the common data; readFromXML and the builder processors read the
        // same element names back.
        writer.writeStartElement("receipt");
        writer.writeAttribute("type", XML_RECEIPT_ATT_TYPE);
        if (this.getTimestamp() != null) {
            writer.writeAttribute("timestamp", this.getTimestamp().getStringValue());
        }
        if (this.isDeleted()) {
            // The deleted attribute is written only when true, while paid is always written;
            // readFromXML defaults a missing deleted to false.
            writer.writeAttribute("deleted", Boolean.TRUE.toString());
        }
        writer.writeAttribute("paid", Boolean.toString(this.isPaid()));
        XmlTools.writeXmlElement(writer, "number",
                this.getNumber());
        this.getDate().writeToXml(writer);
        XmlTools.writeXmlElement(writer, "id", this.getId());
        XmlTools.writeXmlElement(writer, "description",
                this.getReceiptDescription());
        for (Payment p : this.payments) {
            p.writeToXML(writer);
        }
        if (this.hasDepreciationStrategy()) {
            log.finest("Writing depreciation info...");
            this.getDepreciationStrategy().writeToXml(writer);
        }
        this.writeCommonDataToXml(writer);
        log.finest("Done.");
        writer.writeEndElement();
    }

    /**
     * Tries to create a new split receipt from an XML element.
     *
     * @param reader the XMLStreamReader that points at the start of the
     * receipt element
     *
     * @param bookingAccounts the AccountList for looking up BookingAccounts
     * for the Receipt
     *
     * @param taxAccounts the AccountList for looking up TaxAccounts for the
     * Receipt
     *
     * @return the new receipt containing the data from XML or
     * <code>null</code> if the element does not describe a valid split receipt
     *
     * @throws XMLStreamException if thrown by XMLStreamReader
     */
    public static SplitReceipt readFromXML(final XMLStreamReader reader,
                                       final AccountList<BookingAccount> bookingAccounts,
                                       final AccountList<TaxAccount> taxAccounts) throws XMLStreamException {
        // The element must be a receipt start element with at least one attribute, and its type
        // must be the split marker; anything else returns null so other receipt readers can try.
        if (!XmlTools.isStartElement(reader, "receipt")
            || reader.getAttributeCount() == 0) {
            return null;
        }
        Map<String, String> atts = XmlTools.getAttributes(reader);
        final String type = atts.get("type");
        if (type == null || !XML_RECEIPT_ATT_TYPE.equals(type)) {
            return null;
        }
        final String timestamp = atts.get("timestamp");
        final String deleted = atts.get("deleted");
        final String paid = atts.get("paid");
        log.finest("Split receipt confirmed by attribute");
        // An absent or unparsable deleted value falls back to false.
        final boolean isDeleted = Numbers.getBooleanFromString(deleted, false);

        // A missing paid attribute defaults to paid.
        final boolean isPaid = Numbers.getBooleanFromString(paid, true);
        final SplitReceipt receipt = new SplitReceipt();
        receipt.setDeleted(isDeleted);
        receipt.setPaid(isPaid);
        if (timestamp != null) {
            // An unparsable timestamp becomes -1 and, like any negative value, is not stored, e.g.
            // "abc" leaves the timestamp unset.
            final long value = Numbers.getLongFromString(timestamp, -1);
            if (value >= 0) {
                receipt.setTimestamp(value);
            }
        }
        // The account lists must be set on the shared builder before processReader, because the
        // payment, depreciation and historical processors read them from the builder while
        // parsing.
        final XmlReceiptBuilder<SplitReceipt> builder = getReceiptBuilder();
        builder.setBookingAccounts(bookingAccounts);
        builder.setTaxAccounts(taxAccounts);
        builder.processReader(reader, receipt, "receipt");
        // A number of 0 counts as missing, which also covers non-numeric text, since the number
        // processor falls back to 0.
        if (ObjectUtils.anyIsNull(receipt.getDate(), receipt.getReceiptDescription())
                || receipt.getNumber() == 0
                || receipt.getPayments().isEmpty()) {
            // Names every missing part in one message, e.g. a receipt without date and payments
            // logs "missing date payments".
            String message = "Error reading receipt from XML: missing ";
            if (receipt.getDate() == null) {
                message += "date ";
            }
            if (receipt.getNumber() == 0) {
                message += "number ";
            }
            if (receipt.getReceiptDescription() == null) {
                message += "description ";
            }
            if (receipt.getPayments().isEmpty()) {
                message += "payments";
            }
            log.fine(message);
            return null;
        }
        return receipt;
    }

    /**
     * Test if a given String is the value of a type attribute for a split
     * receipt.
     *
     * @param attribute the String to test
     * @return <code>true</code> if, and only if, the String marks a split
     * receipt
     */
    public static boolean hasXmlTypeAttribute(final String attribute) {
        return XML_RECEIPT_ATT_TYPE.equals(attribute);
    }

    private Set<BookingAccount.AccountType> getAccountType() {
        // Returns the account type set of a single payment's booking account, the one findAny
        // picks, rather than a union over all payments; no payments or only null booking accounts
        // give an empty set.
        return this.payments.stream()
                .map(Payment::getBookingAccount)
                .filter((account) -> account != null)
                .map(BookingAccount::getAccountType)
                .findAny()
                .orElse(EnumSet.noneOf(BookingAccount.AccountType.class));
    }

    @Override
    public boolean isIncomingReceipt() {
        final Set<BookingAccount.AccountType> accountType = this.getAccountType();
        // Depends on getAccountType, so the answer comes from one payment's booking account.
        return accountType.contains(BookingAccount.AccountType.INCOMING_ACCOUNT);
    }

    @Override
    public boolean isOutgoingReceipt() {
        final Set<BookingAccount.AccountType> accountType = this.getAccountType();
        return accountType.contains(BookingAccount.AccountType.OUTGOING_ACCOUNT);
    }

    /**
     * Split receipts are always editable.
     */
    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    public ReceiptSanityInfo getSanityState() {
        // Starts from a sane state and merges in the state of every payment, so a receipt without
        // payments reports sane.
        final ReceiptSanityInfo result = ReceiptSanityInfo.sane();
        this.payments.forEach((p) -> result.addAll(p.getSanityState()));
        return result;
    }

    /* *******************/
    /** XML object parsing stuff */
    
    private static WeakReference<XmlReceiptBuilder<SplitReceipt>> receiptbuilder;

    /*
     * The builder is cached weakly and rebuilt when it has been collected.
     */
    @SuppressFBWarnings("LI_LAZY_INIT_STATIC")
    private static XmlReceiptBuilder<SplitReceipt> getReceiptBuilder() {
        // The referent is read once into a local, so a collection between the null check and the
        // return cannot hand back null.
        XmlReceiptBuilder<SplitReceipt> currentbuilder = null;
        if(receiptbuilder != null)
            currentbuilder = receiptbuilder.get();
        if(currentbuilder == null) {
            final XmlReceiptBuilder<SplitReceipt> builder = new XmlReceiptBuilder<>();
            builder.putProcessor("date", (reader,receipt) -> {
                // Date.readFromXml consumes the date element; a null result leaves the date unset
                // and readFromXML then rejects the receipt.
                final Date receiptDate = Date.readFromXml(reader);
                receipt.setDate(receiptDate);
            });
            builder.putProcessor("payment", 
                    (reader,receipt) -> {
                        // Reads each payment element with the account lists stored on the builder;
                        // payments that cannot be read are skipped and go straight into the list
                        // without setChanged.
                        final DefaultPayment receiptPayment = DefaultPayment.readFromXML(reader,
                                builder.getBookingAccounts(), builder.getTaxAccounts());
                        if (receiptPayment != null) {
                            receipt.payments.add(receiptPayment);
                        }
                    });
            builder.putProcessor("number",
                    (reader, receipt) -> {
                        final String receiptNumberText = reader.getElementText();
                        // Missing or unparsable number text becomes 0, which readFromXML treats as
                        // a missing number.
                        final int receiptNumber = Numbers.getIntFromString(receiptNumberText, 0);
                        receipt.setNumber(receiptNumber);
                    });
            builder.putProcessor("id",
                    (reader, receipt) -> {
                        final String receiptId = reader.getElementText();
                        receipt.setId(receiptId);
                    });
            builder.putProcessor("description",
                    (reader, receipt) -> {
                        final String receiptDesc = reader.getElementText();
                        receipt.setReceiptDescription(receiptDesc);
                    });
            builder.putProcessor("depreciationplan",
                    (reader, receipt) -> {
                        // Without a type attribute the depreciation plan is ignored and the
                        // receipt keeps no strategy, so slices fall back to full totals.
                        final String depreciationType = XmlTools.getAttributeValue(reader, "type");
                        if (depreciationType != null) {
                            final AbstractDepreciationStrategy strategy = DepreciationFactory.readFromXml(reader, 
                                    depreciationType, builder.getBookingAccounts());
                            receipt.setDepreciationStrategy(strategy);
                        }
                    });
            builder.putProcessor("attachment",
                    (reader, receipt) -> {
                        final Attachment attachment = AbstractReceipt.readAttachmentFromXml(reader);
                        /*
                         * unreadable attachments are silently skipped
                         */
                        if (attachment != null) {
                            receipt.addAttachment(attachment);
                        }
                    });
            builder.putProcessor("taglist", 
                    (reader, receipt) -> {
                        // Replaces the receipt's tags with the list read from the taglist element.
                        final List<String> taglist = readTaglistFromXML(reader);
                        receipt.setTags(taglist);
                    });
            builder.putProcessor("recapstatement",
                    (reader, receipt) -> {
                        final RecapitulativeStatementInfo recapitulativeStatementInfo = AbstractReceipt.readRecapitulativeStatementInfoFromXML(reader);
                        receipt.setRecapitulativeStatementInfo(recapitulativeStatementInfo);
                    });
            builder.putProcessor("history",
                    (reader, receipt) -> {
                        final History history = AbstractReceipt.readHistoryFromXml(reader);
                        // A history that cannot be read is replaced by new History(false), so this
                        // element always leaves a history set.
                        receipt.setHistory(history != null ? history : new History(false));
                    });
            builder.putProcessor("historical", (xmlreader, receipt) -> {
                // Earlier receipt versions are read with the same account lists as the receipt
                // itself.
                final List<AbstractReceipt> historical = AbstractReceipt.readHistoricalFromXml(xmlreader, 
                        builder.getBookingAccounts(), builder.getTaxAccounts());
                receipt.setHistorical(historical);
            });
            // Only a weak reference is kept, so the builder and its processors can be collected
            // when no parse is running and are rebuilt on the next call.
            receiptbuilder = new WeakReference<>(builder);
            return builder;
        } else
            return currentbuilder;
    }

    /* *******************/
    /** /XML object parsing stuff */

}
