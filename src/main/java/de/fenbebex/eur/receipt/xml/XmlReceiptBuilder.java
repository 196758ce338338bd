/*
 * Extends the generic XML object builder with the booking and tax account lists that receipt
 * processors read back and pass on when building receipts from XML. The lists come from the
 * constructor or the setters, and release drops them after calling the base release.
 */
package de.fenbebex.eur.receipt.xml;

import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.accounts.TaxAccount;
import de.fenbebex.xmltools.XmlObjectBuilder;

public class XmlReceiptBuilder<T> extends XmlObjectBuilder<T> {

    private AccountList<TaxAccount> taxAccounts;
    private AccountList<BookingAccount> bookingAccounts;

    /**
     * Both account lists stay null until the setters are called.
     */
    public XmlReceiptBuilder() {
        super();
    }

    public XmlReceiptBuilder(AccountList<BookingAccount> bookingAccounts, AccountList<TaxAccount> taxAccounts) {
        this.bookingAccounts = bookingAccounts;
        this.taxAccounts = taxAccounts;
    }

    public AccountList<TaxAccount> getTaxAccounts() {
        return taxAccounts;
    }

    public void setTaxAccounts(AccountList<TaxAccount> taxAccounts) {
        this.taxAccounts = taxAccounts;
    }

    public AccountList<BookingAccount> getBookingAccounts() {
        return bookingAccounts;
    }

    public void setBookingAccounts(AccountList<BookingAccount> bookingAccounts) {
        this.bookingAccounts = bookingAccounts;
    }

    @Override
    public void release() {
        // The base release runs first, and only then are the account list references cleared.
        super.release();
        taxAccounts = null;
        bookingAccounts = null;
    }
}
