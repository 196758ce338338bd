package de.fenbebex.eur.gui.extimport;

import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.accounts.TaxAccount;

/**
 * Container class to store the four default accounts.
 */
public class DefaultAccountSet {

    /** Default book account for outgoing receipts */
    private final BookingAccount defaultBookingAccountOutgoing;

    /** Default book account for incoming receipts */
    private final BookingAccount defaultBookingAccountIncoming;

    /** Default tax account for outgoing receipts */
    private final TaxAccount defaultTaxAccountOutgoing;

    /** Default tax account for incoming receipts */
    private final TaxAccount defaultTaxAccountIncoming;

    /**
     * Constructor, initializes the four default accounts.
     * @param defaultBookingAccountOutgoing book account for outgoing receipts
     * @param defaultBookingAccountIncoming book account for incoming receipts
     * @param defaultTaxAccountOutgoing tax account for outgoing receipts
     * @param defaultTaxAccountIncoming tax account for incoming receipts
     */
    public DefaultAccountSet(BookingAccount defaultBookingAccountOutgoing, BookingAccount defaultBookingAccountIncoming,
                             TaxAccount defaultTaxAccountOutgoing, TaxAccount defaultTaxAccountIncoming) {
        // Any of the four accounts may be null: the dialog passes whatever is selected, including
        // no selection. Callers must handle null for each direction.
        this.defaultBookingAccountOutgoing = defaultBookingAccountOutgoing;
        this.defaultBookingAccountIncoming = defaultBookingAccountIncoming;
        this.defaultTaxAccountOutgoing = defaultTaxAccountOutgoing;
        this.defaultTaxAccountIncoming = defaultTaxAccountIncoming;
    }

    /**
     * Getter for default booking account for outgoing receipts
     * @return book account
     */
    public BookingAccount getDefaultBookingAccountOutgoing() {
        return defaultBookingAccountOutgoing;
    }

    /**
     * Getter for default booking account for incoming receipts
     * @return book account
     */
    public BookingAccount getDefaultBookingAccountIncoming() {
        return defaultBookingAccountIncoming;
    }

    /**
     * Getter for default tax account for outgoing receipts
     * @return tax account
     */
    public TaxAccount getDefaultTaxAccountOutgoing() {
        return defaultTaxAccountOutgoing;
    }

    /**
     * Getter for default tax account for incoming receipts
     * @return tax account
     */
    public TaxAccount getDefaultTaxAccountIncoming() {
        return defaultTaxAccountIncoming;
    }
}
