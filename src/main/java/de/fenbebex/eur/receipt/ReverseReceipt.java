/*
 * Represents a receipt that cancels another receipt by mirroring its figures with the opposite
 * sign. Most amount and info queries delegate to the original entry and negate the result, while
 * the incoming/outgoing flags and tax account sets are swapped. The original entry is either
 * passed to a constructor or looked up later by number in resolveDependentReceipts, which must run
 * before any delegating method; until then those methods throw. XML loading fills a bare instance
 * through a shared, lazily built XmlReceiptBuilder, and writeToXML stores the original's number in
 * the relnumber attribute so the link can be restored on load.
 */
package de.fenbebex.eur.receipt;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.datetools.Date;
import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.accounts.TaxAccount;
import de.fenbebex.eur.data.Attachment;
import de.fenbebex.eur.data.RecapitulativeStatementInfo;
import de.fenbebex.eur.data.date.History;
import de.fenbebex.eur.receipt.payment.Amount;
import de.fenbebex.eur.receipt.payment.Payment;
import de.fenbebex.eur.receipt.payment.PaymentFactory;
import de.fenbebex.eur.receipt.xml.XmlReceiptBuilder;
import de.fenbebex.tools.Numbers;
import de.fenbebex.tools.observer.Observable;
import de.fenbebex.tools.observer.Observer;
import de.fenbebex.xmltools.XmlTools;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.SortedSet;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * Class ReverseReceipt implements a receipt that is used to reverse
 * another entry
 *
 */
public class ReverseReceipt extends AbstractReceipt implements Observer {

    /**
     * Log records go to the logger named after SimpleReceipt, so level settings for that logger
     * also govern the output of this class.
     */
    private static final Logger log = Logger.getLogger(SimpleReceipt.class.getName());

    /**
     * Value of the "type" attribute that readFromXML requires and writeToXML writes, telling
     * reverse receipts apart from other receipt elements.
     */
    public static final String XML_RECEIPT_ATT_TYPE = "reverse";
    public static final String XML_RECEIPT_ATT_ORIGINAL_NUMBER = "relnumber";
    private static final String XML_RECEIPT_DESCRIPTION = "description";

    /**
     * Number used by resolveDependentReceipts to find the reversed receipt; readFromXML sets it to
     * -1 when relnumber is missing or unparsable, and the constructors taking an AbstractReceipt
     * leave it at 0.
     */
    private int originalEntryNumber;
    /**
     * Receipt being reversed; null until given to a constructor or resolved from a ReceiptGroup,
     * and the target of every delegating method.
     */
    private AbstractReceipt originalEntry;
    private String descripton;
    /**
     * Builder cache shared by every readFromXML call; the weak reference lets the garbage
     * collector drop the builder between loads, after which getReceiptBuilder builds a new one.
     */
    private static WeakReference<XmlReceiptBuilder<ReverseReceipt>> receiptbuilder;

    /**
     * Used only by readFromXML, which fills number, date and the other fields from the XML
     * afterwards.
     */
    private ReverseReceipt() {
        // Intentionally empty
    }

    /**
     * Stores only the original's number; the receipt cannot answer amount queries until
     * resolveDependentReceipts has looked the original up.
     */
    public ReverseReceipt(int number, Date date, int originalEntryNumber) {
        this.setNumber(number);
        this.setDate(date);
        this.originalEntryNumber = originalEntryNumber;
    }

    @Override
    public boolean addsToTax() {
        // Not negated: reversing a receipt that adds to tax still reports that it adds to tax.
        ensureOriginalEntry();
        return originalEntry.addsToTax();
    }

    public ReverseReceipt(int number, Date date, String id, AbstractReceipt originalEntry) {
        this.setNumber(number);
        this.setDate(date);
        this.setId(id);
        this.originalEntry = originalEntry;
    }

    public ReverseReceipt(int number, Date date, String id, String text, AbstractReceipt originalEntry) {
        this(number, date, id, originalEntry);
        this.setReceiptDescription(text);
    }

    // Info about this receipt

    private void ensureOriginalEntry() {
        // Throws NullPointerException naming the unresolved number, so calls made before
        // resolution fail with a clear message instead of a bare one.
        Objects.requireNonNull(originalEntry,
            () -> String.format("Original receipt for reverse receipt no. %d should be resolved", originalEntryNumber));
    }

    @Override
    public BigDecimal amountExcludingTaxAddedToBookingAccount(int account) {
        ensureOriginalEntry();
        // Example: if the original adds 100.00 to an account, this returns -100.00, so both
        // receipts together add zero to that account.
        return originalEntry.amountExcludingTaxAddedToBookingAccount(account).negate();
    }

    @Override
    public BigDecimal amountTaxAddedToAccount(int account) {
        ensureOriginalEntry();
        return originalEntry.amountTaxAddedToAccount(account).negate();
    }

    @Override
    public BigDecimal amountAddedToTaxAccount(int taxAccount) {
        ensureOriginalEntry();
        return originalEntry.amountAddedToTaxAccount(taxAccount).negate();
    }

    @Override
    public BigDecimal taxAddedToTaxAccount(int taxAccount) {
        ensureOriginalEntry();
        return originalEntry.taxAddedToTaxAccount(taxAccount).negate();
    }

    @Override
    public BigDecimal amountTotalExcludingTax() {
        ensureOriginalEntry();
        return originalEntry.amountTotalExcludingTax().negate();
    }

    @Override
    public BigDecimal amountTotalTaxIncoming() {
        ensureOriginalEntry();
        return originalEntry.amountTotalTaxIncoming().negate();
    }

    @Override
    public BigDecimal amountTotalTaxOutgoing() {
        ensureOriginalEntry();
        return originalEntry.amountTotalTaxOutgoing().negate();
    }

    @Override
    public String getReceiptDescription() {
        return this.descripton;
    }

    @Override
    public void setReceiptDescription(String text) {
        this.descripton = text;
    }


    @Override
    public Object getReceiptInfo(ReceiptInfo item) {

        // Runs before the switch, so even the date and number items, which do not use the
        // original, require it to be resolved.
        ensureOriginalEntry();

        switch (item) {
            case GET_INFO_BOOKING_ACCOUNT_NUMBERS_ADDED_TO:
                // Account numbers, ID and tax percentage come from the original unchanged; only
                // the amount items below are negated.
                return originalEntry.getReceiptInfo(ReceiptInfo.GET_INFO_BOOKING_ACCOUNT_NUMBERS_ADDED_TO);
            case GET_INFO_RECEIPT_ID:
                return originalEntry.getReceiptInfo(ReceiptInfo.GET_INFO_RECEIPT_ID);
            case GET_INFO_PAYMENTS:
                // A reverse receipt reverses all payments
                return getPayments();
            case GET_INFO_RECEIPT_AMOUNT_EXCLUDING_TAX:
            case GET_INFO_RECEIPT_AMOUNT_INCLUDING_TAX:
            case GET_INFO_RECEIPT_AMOUNT_TAX_INCOMING:
            case GET_INFO_RECEIPT_AMOUNT_TAX_OUTGOING:
                // The cast requires the original to answer these items with a BigDecimal; for
                // example an amount including tax of 119.00 is reported as -119.00.
                return ((BigDecimal)originalEntry.getReceiptInfo(item)).negate();
            case GET_INFO_RECEIPT_DATE:
                // Date, description and number are this receipt's own values, not the original's.
                return getDate();
            case GET_INFO_RECEIPT_DESCRIPTION:
                return getReceiptDescription();
            case GET_INFO_RECEIPT_NUMBER:
                return getNumber();
            case GET_INFO_RECEIPT_PERCENT_TAX:
                return originalEntry.getReceiptInfo(ReceiptInfo.GET_INFO_RECEIPT_PERCENT_TAX);
            default:
                // Any item not listed yields null.
                return null;

        }
    }

    @Override
    public Object getSliceInfo(BusinessYear businessYear, ReceiptSliceInfo item) {
            // Unlike most delegates this skips ensureOriginalEntry, so an unresolved original
            // gives a NullPointerException without the explanatory message; the slice value must
            // be a BigDecimal.
            return ((BigDecimal)originalEntry.getSliceInfo(businessYear, item)).negate();
    }


    @Override
    public SortedSet<Integer> getIncomingTaxAccountNumbers() {
        // Incoming and outgoing tax accounts are swapped, since the reversal moves tax in the
        // opposite direction; these two methods also skip ensureOriginalEntry.
        return originalEntry.getOutgoingTaxAccountNumbers();
    }

    @Override
    public SortedSet<Integer> getOutgoingTaxAccountNumbers() {
        return originalEntry.getIncomingTaxAccountNumbers();
    }

    /**
     * The receipt is an incoming receipt if it adds to the taxes to pay
     * @return true if and only if the receipt adds to the taxes to pay
     */
    @Override
    public boolean isIncomingReceipt() {
        ensureOriginalEntry();
        // Each direction flag is the inverse of the original's.
        return !originalEntry.isIncomingReceipt();
    }

    /**
     * The receipt is an outgoing receipt if it adds to the taxes to refund
     * @return true if and only if the receipt is an outgoing receipt.
     */
    @Override
    public boolean isOutgoingReceipt() {
        ensureOriginalEntry();
        return !originalEntry.isOutgoingReceipt();
    }

    @Override
    public boolean isPaid() {
        ensureOriginalEntry();
        // Paid state is shared rather than reversed: it is read from the original, and setPaid
        // below writes to the original, so marking this receipt paid marks the original paid.
        return originalEntry.isPaid();
    }

    @Override
    public void setPaid(boolean paid) {
        ensureOriginalEntry();
        originalEntry.setPaid(paid);
    }

    //------------------------------------------------------------------------------------------------------------------
    //
    // XML serialization
    //
    //------------------------------------------------------------------------------------------------------------------


    /**
     * Creates a new reverse receipt from its XML serialized form.
     *
     * @param reader the {@link XMLStreamReader} to the XML serialized form
     * @param bookingAccounts the booking accounts used by the new reverse receipt.
     * @param taxAccounts the tax accounts used by the new reverse receipt.
     * @return the new instance of ReverseReceipt, or null if the XML does not describe a valid reverse receipt
     * @throws XMLStreamException if an error occurs reading the XML event streams
     */
    public static ReverseReceipt readFromXML(XMLStreamReader reader, AccountList<BookingAccount> bookingAccounts, AccountList<TaxAccount> taxAccounts) throws XMLStreamException {

        // Returns null for anything other than a "receipt" start element with at least one
        // attribute.
        if ( !XmlTools.isStartElement(reader, "receipt") || reader.getAttributeCount() == 0) {
            return null;
        }

        Map<String, String> atts = XmlTools.getAttributes(reader);
        String type = atts.get("type");
        // Receipts of any other type fall through to the final return null.
        if ( type != null && XML_RECEIPT_ATT_TYPE.equals(type)) {
            // This is a reverse receipt
            String timestamp = atts.get("timestamp");
            String deleted = atts.get("deleted");
            String originalNumber = atts.get(XML_RECEIPT_ATT_ORIGINAL_NUMBER);
            log.finest("Reverse receipt confirmed by attribute");
            // A missing or unparsable "deleted" attribute counts as not deleted.
            boolean isDeleted = Numbers.getBooleanFromString(deleted, false);
            ReverseReceipt receipt = new ReverseReceipt();
            receipt.setDeleted(isDeleted);
            // -1 marks a missing or unparsable relnumber; resolution later fails with an exception
            // if no receipt carries that number.
            receipt.originalEntryNumber = Numbers.getIntFromString(originalNumber, -1);
            if (timestamp != null) {
                long value = Numbers.getLongFromString(timestamp, -1);
                // Negative or unparsable timestamps are ignored, leaving the receipt's default
                // timestamp.
                if (value >= 0) {
                    receipt.setTimestamp(value);
                }
            }
            // The accounts are stored on the shared builder because the "historical" processor
            // reads them back from it while the child elements are processed.
            XmlReceiptBuilder<ReverseReceipt> builder = getReceiptBuilder();
            builder.setBookingAccounts(bookingAccounts);
            builder.setTaxAccounts(taxAccounts);
            builder.processReader(reader, receipt, "receipt");
            // A number of 0 means the number element was missing or unparsable, since the number
            // processor defaults to 0. Example: a receipt without a date logs "missing date " and
            // the method returns null.
            if ( receipt.getDate() != null && receipt.getNumber() != 0) {
                return receipt;
            } else{
                String message = "Error reading receipt from XML: missing ";
                if ( receipt.getDate() == null) {
                    message += "date ";
                }
                if ( receipt.getNumber() == 0) {
                    message += "number ";
                }
                log.fine(message);
            }
        }
        return null;
    }

    @Override
    public void writeToXML(XMLStreamWriter writer) throws XMLStreamException {

        if (log.isLoggable(Level.FINER)) {
            log.finer("Writing No. " + getNumber());
        }

        //-----------------------------------------------------------------------------------------------------
        //
        // Now write the receipt to XML
        //
        //-----------------------------------------------------------------------------------------------------

        writer.writeStartElement("receipt");
        // Add the receipt type to distinguish this from an ordinary receipt
        writer.writeAttribute("type", XML_RECEIPT_ATT_TYPE);
        // Taken from the resolved original rather than from originalEntryNumber, so writing needs
        // a resolved original; the date below must be set as well.
        writer.writeAttribute(XML_RECEIPT_ATT_ORIGINAL_NUMBER, String.valueOf(originalEntry.getNumber()));

        if (descripton != null) {
            writer.writeStartElement(XML_RECEIPT_DESCRIPTION);
            // The description is written only when it was set. A null description is left out.
            writer.writeCharacters(descripton);
            // Close the XML_RECEIPT_DESCRIPTION element
            writer.writeEndElement();
        }

        // The number of the receipt
        XmlTools.writeXmlElement(writer, "number", getNumber());

        getDate().writeToXml(writer);

        XmlTools.writeXmlElement(writer, "id", getId());

        writeCommonDataToXml(writer);

        log.finest("Done.");
        // Close the receipt element
        writer.writeEndElement();
    }

    //------------------------------------------------------------------------------------------------------------------
    //
    // Observer interface implementation
    //
    //------------------------------------------------------------------------------------------------------------------

    @Override
    public void update(Observable o, Object arg) {
        // Re-broadcasts any change notification to this receipt's own observers, dropping the
        // argument.
        setChanged();
        notifyObservers();
    }

    //------------------------------------------------------------------------------------------------------------------
    //
    // Static helper methods
    //
    //------------------------------------------------------------------------------------------------------------------

    @SuppressFBWarnings("LI_LAZY_INIT_STATIC")
    private static XmlReceiptBuilder<ReverseReceipt> getReceiptBuilder() {
        // Reuses the cached builder while the weak reference still holds it; otherwise builds and
        // caches a new one.
        XmlReceiptBuilder<ReverseReceipt> currentbuilder = null;
        if (receiptbuilder != null) {
            currentbuilder = receiptbuilder.get();
        }
        if (currentbuilder == null) {
            XmlReceiptBuilder<ReverseReceipt> builder = new XmlReceiptBuilder<>();
            builder.putProcessor("date", (reader, receipt) -> {
                Date receiptDate = Date.readFromXml(reader);
                receipt.setDate(receiptDate);
            });
            builder.putProcessor(XML_RECEIPT_DESCRIPTION, (reader, receipt) -> {
                String receiptDescription = reader.getElementText();
                receipt.setReceiptDescription(receiptDescription);
            });
            builder.putProcessor("id", (reader, receipt) -> {
                String receiptId = reader.getElementText();
                receipt.setId(receiptId);
            });
            builder.putProcessor("number", (reader, receipt) -> {
                String receiptNumberText = reader.getElementText();
                // Unparsable numbers become 0, which readFromXML then rejects as a missing number.
                int receiptNumber = Numbers.getIntFromString(receiptNumberText, 0);
                receipt.setNumber(receiptNumber);
            });
            builder.putProcessor("attachment", (reader, receipt) -> {
                Attachment attachment = readAttachmentFromXml(reader);
                if (attachment != null) {
                    receipt.addAttachment(attachment);
                }
            });
            builder.putProcessor("taglist", (reader, receipt) -> {
                List<String> taglist = readTaglistFromXML(reader);
                receipt.setTags(taglist);
            });
            builder.putProcessor("recapstatement", (reader, receipt) -> {
                RecapitulativeStatementInfo recapitulativeStatementInfo = readRecapitulativeStatementInfoFromXML(reader);
                receipt.setRecapitulativeStatementInfo(recapitulativeStatementInfo);
            });
            builder.putProcessor("history", (reader, receipt) -> {
                History history = readHistoryFromXml(reader);
                // A null history is replaced by new History(false), so the receipt never holds a
                // null history after this element.
                receipt.setHistory(history != null ? history : new History(false));
            });
            builder.putProcessor("historical", (reader, receipt) -> {
                // Uses the accounts that readFromXML set on this builder just before processing.
                List<AbstractReceipt> historical = readHistoricalFromXml(reader, builder.getBookingAccounts(), builder.getTaxAccounts());
                receipt.setHistorical(historical);
            });
            // Only a weak reference is kept, so a builder that is no longer used can be collected.
            receiptbuilder = new WeakReference<>(builder);
            return builder;
        } else {
            return currentbuilder;
        }
    }

    @Override
    public Collection<Payment> getPayments() {
        // Each payment of the original comes back as a negated copy; the original's own payment
        // objects are not modified.
        Collection<Payment> originalPayments = (Collection<Payment>) originalEntry.getReceiptInfo(ReceiptInfo.GET_INFO_PAYMENTS);
        Collection<Payment> reversePayments = getNegativePayments(originalPayments);
        return reversePayments;
    }

    @Override
    public void setPayments(Collection<Payment> payments) {
        // The given payments are negated before being stored on the original, so getPayments
        // negates them again. Example: setting +50.00 stores -50.00 on the original, and
        // getPayments then returns +50.00.
        Collection<Payment> reversePayments = getNegativePayments(payments);
        originalEntry.setPayments(reversePayments);
    }

    private Collection<Payment> getNegativePayments(Collection<Payment> payments) {
        // Each copy keeps the booking account, both tax accounts and the text; only the amount is
        // negated, and the list keeps the input order.
        return payments.stream().map(p -> {
            Amount amount = p.getAmount();
            return PaymentFactory.createPaymentFromAmount(p.getBookingAccount(), p.getTaxAccountIncoming(), p.getTaxAccountOutgoing(), amount.negate(), p.getText());
        }).collect(Collectors.toList());
    }

    @Override
    public void resolveDependentReceipts( ReceiptGroup receiptGroup) {
        // Runs only while no original is set, so repeated calls and receipts built with an
        // original are left unchanged; a number not found in the group throws
        // NullPointerException.
        if (this.originalEntry == null) {
            originalEntry = receiptGroup.getByNumber(originalEntryNumber);
            Objects.requireNonNull(originalEntry,
                () -> String.format(
                    "Receipt %d is a reverse receipt but connected receipt no. %d could not be resolved",
                    getNumber(), originalEntryNumber));
        }
    }
}
