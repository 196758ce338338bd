package de.fenbebex.eur.receipt;

/**
 * This enum type represents the different data that can be queried from a @link {@link Receipt}.
 */
public enum ReceiptInfo {

    /** The receipt's receipt number. */
    GET_INFO_RECEIPT_NUMBER,
    /** The receipt's date. */
    GET_INFO_RECEIPT_DATE,
    /** The receipt's unique identifier. */
    GET_INFO_RECEIPT_ID,
    /** The receipt's incl. tax amount. */
    GET_INFO_RECEIPT_AMOUNT_INCLUDING_TAX,
    /** The receipt's excl. tax amount. */
    GET_INFO_RECEIPT_AMOUNT_EXCLUDING_TAX,
    /** The receipt's incoming tax amount. */
    GET_INFO_RECEIPT_AMOUNT_TAX_INCOMING,
    /** The receipt's outgoing tax amount. */
    GET_INFO_RECEIPT_AMOUNT_TAX_OUTGOING,
    /** The receipt's tax percentage. */
    GET_INFO_RECEIPT_PERCENT_TAX,
    /** The receipt's description. */
    GET_INFO_RECEIPT_DESCRIPTION,
    /** The receipt's account numbers that were partly or completely added to. */
    GET_INFO_BOOKING_ACCOUNT_NUMBERS_ADDED_TO,
    /** The receipt's payments which were associated with this receipt. */
    GET_INFO_PAYMENTS

}
