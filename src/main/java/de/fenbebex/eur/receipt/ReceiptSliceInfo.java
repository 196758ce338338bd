package de.fenbebex.eur.receipt;

/**
 * This enum type represents the different types of slices that can be queried from a
 * @link {@link Receipt}.
 */
public enum ReceiptSliceInfo {

    /** The receipt slice's incl. tax amount. */
    GET_INFO_RECEIPT_SLICE_INCLUDING_TAX,
    /** The receipt slice's excl. tax amount. */
    GET_INFO_RECEIPT_SLICE_EXCLUDING_TAX,
    /** The receipt slice's incoming tax amount. */
    GET_INFO_RECEIPT_SLICE_TAX_INCOMING,
    /** The receipt slice's outgoing tax amount. */
    GET_INFO_RECEIPT_SLICE_TAX_OUTGOING

}
