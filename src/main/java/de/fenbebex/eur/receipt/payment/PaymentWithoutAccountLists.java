/*
 * Holds a payment as read from XML, keeping raw account numbers instead of account objects.
 * readFromXML scans the children of a payment element and returns one instance, or null if
 * required data is missing. getDefaultPayment later looks those numbers up in booking and tax
 * account lists and builds a DefaultPayment. Every Payment interface method throws
 * UnsupportedOperationException, so an instance is only useful between parsing and that
 * conversion.
 */
package de.fenbebex.eur.receipt.payment;

import de.fenbebex.eur.accounts.Account;
import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.accounts.TaxAccount;
import de.fenbebex.eur.receipt.ReceiptSanityInfo;
import de.fenbebex.tools.Numbers;
import de.fenbebex.xmltools.XmlTools;

import java.math.BigDecimal;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public class PaymentWithoutAccountLists implements Payment {
    /**
     * -1 means no tax account was given; getDefaultPayment skips the lookup for negative numbers.
     */
    private final int taxIncomingAccountNumber;
    private final int taxOutgoingAccountNumber;
    private final int bookingAccountNumber;
    private final Amount amount;
    private final String text;

    /**
     * Stores the values as given without checks; readFromXML applies the validity rules before
     * calling this.
     */
    public PaymentWithoutAccountLists(int bookingAccountNumber, int taxIncomingAccountNumber,
                                      int taxOutgoingAccountNumber, Amount amount, String text) {
        this.bookingAccountNumber = bookingAccountNumber;
        this.taxIncomingAccountNumber = taxIncomingAccountNumber;
        this.taxOutgoingAccountNumber = taxOutgoingAccountNumber;
        this.amount = amount;
        this.text = text;
    }

    @Override
    public Amount getAmount() {
        // Each Payment method here throws, so callers must convert with getDefaultPayment before
        // doing any calculation or output.
        throw new UnsupportedOperationException("Payment implementation not suitable for calculation");
    }

    @Override
    public BigDecimal getAmountExcludingTax() {
        throw new UnsupportedOperationException("Payment implementation not suitable for calculation");
    }

    @Override
    public BigDecimal getAmountIncludingTax() {
        throw new UnsupportedOperationException("Payment implementation not suitable for calculation");
    }

    @Override
    public BigDecimal getAmountIncludingTax(TaxAccount taxAccount) {
        throw new UnsupportedOperationException("Payment implementation not suitable for calculation");
    }

    @Override
    public BigDecimal getAmountTaxIncoming() {
        throw new UnsupportedOperationException("Payment implementation not suitable for calculation");
    }

    @Override
    public BigDecimal getAmountTaxOutgoing() {
        throw new UnsupportedOperationException("Payment implementation not suitable for calculation");
    }

    @Override
    public BigDecimal getAmountTax(TaxAccount taxAccount) {
        throw new UnsupportedOperationException("Payment implementation not suitable for calculation");
    }

    @Override
    public BigDecimal getPercentTaxIncoming(AccountList<TaxAccount> taxAccounts) {
        throw new UnsupportedOperationException("Payment implementation not suitable for calculation");
    }

    @Override
    public BigDecimal getPercentTaxOutgoing(AccountList<TaxAccount> taxAccounts) {
        throw new UnsupportedOperationException("Payment implementation not suitable for calculation");
    }

    @Override
    public BookingAccount getBookingAccount() {
        throw new UnsupportedOperationException("Payment implementation not suitable for calculation");
    }

    @Override
    public TaxAccount getTaxAccountIncoming() {
        throw new UnsupportedOperationException("Payment implementation not suitable for calculation");
    }

    @Override
    public TaxAccount getTaxAccountOutgoing() {
        throw new UnsupportedOperationException("Payment implementation not suitable for calculation");
    }

    @Override
    public String getText() {
        throw new UnsupportedOperationException("Payment implementation not suitable for calculation");
    }

    @Override
    public boolean usesBookingAccount(Account account) {
        throw new UnsupportedOperationException("Payment implementation not suitable for calculation");
    }

    @Override
    public boolean usesBookingAccount(int accountNumber) {
        throw new UnsupportedOperationException("Payment implementation not suitable for calculation");
    }

    @Override
    public boolean usesTaxAccount(Account account) {
        throw new UnsupportedOperationException("Payment implementation not suitable for calculation");
    }

    @Override
    public boolean usesTaxAccount(int accountNumber) {
        throw new UnsupportedOperationException("Payment implementation not suitable for calculation");
    }

    @Override
    public String getTaxInfoAsString() {
        throw new UnsupportedOperationException("Payment implementation not suitable for calculation");
    }

    @Override
    public ReceiptSanityInfo getSanityState() {
        throw new UnsupportedOperationException("Payment implementation not suitable for calculation");
    }

    @Override
    public void writeToXML(XMLStreamWriter xmlWriter) throws XMLStreamException {
        throw new UnsupportedOperationException("Payment implementation not suitable for XML creation");
    }

    /**
     * Expects the reader to be positioned on a payment start element; otherwise it returns null
     * without moving the reader. It consumes events up to the first payment end element or the end
     * of the stream.
     */
    public static PaymentWithoutAccountLists readFromXML(XMLStreamReader xmlReader, AccountList<BookingAccount> bookingAccounts,
                                                         AccountList<TaxAccount> taxAccounts) throws XMLStreamException {
        if (!XmlTools.isStartElement(xmlReader, "payment")) {
            return null;
        } else {
            // -1 is both the initial value and the fallback passed to getIntFromString, so a
            // missing or unparsable number looks the same.
            int bookingAccountNumber = -1;
            int taxIncomingAccountNumber = -1;
            int taxOutgoingAccountNumber = -1;
            Amount amount = null;
            String text = null;
            while (xmlReader.hasNext()) {
                // getElementText leaves the reader on a child's end tag, so this call moves on to
                // the next sibling event.
                xmlReader.next();
                if (XmlTools.isEndElement(xmlReader, "payment")) {
                    break;
                }
                // A repeated child element overwrites the value read earlier, so the last
                // occurrence wins.
                if (XmlTools.isStartElement(xmlReader, "account")) {
                    bookingAccountNumber = Numbers.getIntFromString(xmlReader.getElementText(), -1);
                }
                if (XmlTools.isStartElement(xmlReader, "taxaccountincoming")) {
                    taxIncomingAccountNumber = Numbers.getIntFromString(xmlReader.getElementText(), -1);
                }
                if (XmlTools.isStartElement(xmlReader, "taxaccountoutgoing")) {
                    taxOutgoingAccountNumber = Numbers.getIntFromString(xmlReader.getElementText(), -1);
                }
                if (XmlTools.isStartElement(xmlReader, "amount")) {
                    // Attributes must be read before getElementText, because that call moves the
                    // reader onto the end tag, where start-element attributes are no longer
                    // available.
                    Map<String, String> attr = XmlTools.getAttributes(xmlReader);
                    String amountText = xmlReader.getElementText();
                    BigDecimal amountValue = Numbers.getBigDecimalFromString(amountText, null);
                    // Missing tax attribute, unparsable text or an unknown type leaves amount
                    // unchanged; for example <amount tax="incl">119.00</amount> yields
                    // AmountInclTax(119.00).
                    if (amountValue != null && attr.containsKey("tax")) {
                        String type = attr.get("tax");
                        if (type.equals("excl")) {
                            amount = new AmountExclTax(amountValue);
                        } else if (type.equals("incl")) {
                            amount = new AmountInclTax(amountValue);
                        } else if (type.equals("tax")) {
                            amount = new AmountTax(amountValue);
                        }
                    }
                }
                if (XmlTools.isStartElement(xmlReader, "description")) {
                    text = xmlReader.getElementText();
                }
            }
            // Only the booking account must be positive; tax account numbers may stay -1. Booking
            // number 0, no usable amount or no description gives null.
            if (bookingAccountNumber > 0 && amount != null && text != null) {
                return new PaymentWithoutAccountLists(bookingAccountNumber, taxIncomingAccountNumber,
                        taxOutgoingAccountNumber, amount, text);
            } else {
                return null;
            }
        }
    }

    /**
     * Tax accounts are looked up only for numbers of 0 or more; -1 passes null to DefaultPayment.
     * The booking account lookup result is passed on as returned, without a check.
     */
    public DefaultPayment getDefaultPayment(AccountList<BookingAccount> bookingAccountList, AccountList<TaxAccount> taxAccountList) {
        BookingAccount bookingAccount = bookingAccountList.getByAccountNumber(bookingAccountNumber);
        TaxAccount taxIncomingAccount = null;
        TaxAccount taxOutgoingAccount = null;
        if (taxIncomingAccountNumber >= 0) {
            taxIncomingAccount = taxAccountList.getByAccountNumber(taxIncomingAccountNumber);
        }
        if (taxOutgoingAccountNumber >= 0) {
            taxOutgoingAccount = taxAccountList.getByAccountNumber(taxOutgoingAccountNumber);
        }
        return new DefaultPayment(bookingAccount, taxIncomingAccount, taxOutgoingAccount, amount, text);
    }
}
