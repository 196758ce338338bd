package de.fenbebex.eur.receipt;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.datetools.Date;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.gui.undo.SetReceiptPaidEdit;
import de.fenbebex.eur.gui.undo.SetReceiptUnpaidEdit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;

/**
 * This class contains some utility methods for {@link AbstractReceipt}s.
 */
public class Receipts {

    /**
     * For incoming receipts only outgoing tax is negated, while outgoing receipts also negate
     * their net and gross amounts, so summing both kinds nets income against expense.
     */
    private static final EnumSet<ReceiptInfo> NEGATE_AMOUNTS_INCOMING =
            EnumSet.of(ReceiptInfo.GET_INFO_RECEIPT_AMOUNT_TAX_OUTGOING);
    private static final EnumSet<ReceiptSliceInfo> NEGATE_SLICES_INCOMING =
            EnumSet.of(ReceiptSliceInfo.GET_INFO_RECEIPT_SLICE_TAX_OUTGOING);
    private static final EnumSet<ReceiptInfo> NEGATE_AMOUNTS_OUTGOING = EnumSet.of(
            ReceiptInfo.GET_INFO_RECEIPT_AMOUNT_EXCLUDING_TAX,
            ReceiptInfo.GET_INFO_RECEIPT_AMOUNT_INCLUDING_TAX,
            ReceiptInfo.GET_INFO_RECEIPT_AMOUNT_TAX_OUTGOING);
    private static final EnumSet<ReceiptSliceInfo> NEGATE_SLICES_OUTGOING = EnumSet.of(
            ReceiptSliceInfo.GET_INFO_RECEIPT_SLICE_EXCLUDING_TAX,
            ReceiptSliceInfo.GET_INFO_RECEIPT_SLICE_INCLUDING_TAX,
            ReceiptSliceInfo.GET_INFO_RECEIPT_SLICE_TAX_OUTGOING);

    /**
     * Private constructor due to this class only containing static methods.
     */
    private Receipts() {
        /* Nothing happens. */
    }

    /**
     * Determines if the amount of this receipt should be subtracted to correctly calculate mathematical
     * correct sums
     *
     * @param r The {@link Receipt} to use
     * @param info What kind of info is to be retrieved?
     * @return True if the sum should be subtracted, false otherwise
     */
    public static boolean subtractAmount(Receipt r, ReceiptInfo info) {
        // A receipt that is neither incoming nor outgoing is never subtracted.
        return (r.isOutgoingReceipt() && NEGATE_AMOUNTS_OUTGOING.contains(info))
                || (r.isIncomingReceipt() && NEGATE_AMOUNTS_INCOMING.contains(info));
    }

    /**
     * Determines if the amount of this receipt should be subtracted to correctly calculate mathematical
     * correct sums
     *
     * @param r The {@link Receipt} to use
     * @param info What kind of info is to be retrieved?
     * @return True if the sum should be subtracted, false otherwise
     */
    public static boolean subtractAmount(Receipt r, ReceiptSliceInfo info) {
        return (r.isOutgoingReceipt() && NEGATE_SLICES_OUTGOING.contains(info))
                || (r.isIncomingReceipt() && NEGATE_SLICES_INCOMING.contains(info));
    }

    /**
     * Returns the months in which a depreciation for the given {@link Receipt} should be
     * possible.
     *
     * @param businessYear The relevant business year
     * @param r The {@link Receipt} to use
     * @return The possible depreciation months
     */
    public static Collection<Integer> getDepreciationMonths(BusinessYear businessYear, Receipt r) {
        // With no depreciation strategy, the receipt's own month is the only choice.
        if (!r.hasDepreciationStrategy()) {
            Collection<Integer> result = new ArrayList<>();
            result.add(r.getDate().getMonth());
            return result;
        }
        Collection<Integer> result = new ArrayList<>();
        for (Date date : businessYear) {
            // Every business-year date on or after the receipt date adds its month; the business
            // year gives one date per month, so each month is added once.
            if (date.compareTo(r.getDate()) >= 0) {
                result.add(date.getMonth());
            }
        }
        return result;
    }

    /**
     * Marks the given receipt as paid on the given date and records an undoable edit. If the month
     * changes, the receipt is moved to the matching receipt group.
     *
     * @param dataCenter The {@link DataCenter} to use
     * @param receipt The receipt to be marked as paid
     * @param newDate The payment date
     */
    public static void setReceiptPaid(DataCenter dataCenter, AbstractReceipt receipt, Date newDate) {
        Date oldDate = receipt.getDate();
        // Groups are keyed by month, so the receipt must leave its group before the date changes
        // and join the new group afterwards; otherwise removal would search the wrong group.
        if (oldDate.getMonth() != newDate.getMonth()) {
            dataCenter.getReceiptGroupManager().remove(receipt);
            receipt.setDate(newDate);
            receipt.setPaid(true);
            dataCenter.getReceiptGroupManager().add(receipt);
        } else {
            receipt.setDate(newDate);
            receipt.setPaid(true);
        }
        // The old date is captured before it is overwritten so that undo can restore it.
        dataCenter.getUndoManager().addEdit(new SetReceiptPaidEdit(dataCenter, receipt, oldDate, newDate));
    }

    /**
     * Marks the given receipt as unpaid and records an undoable edit.
     *
     * @param dataCenter The {@link DataCenter} to use
     * @param receipt The receipt to be marked as unpaid
     */
    public static void setReceiptUnpaid(DataCenter dataCenter, AbstractReceipt receipt) {
        receipt.setPaid(false);
        // setPaid alone may not notify observers here, so the notification is sent explicitly;
        // setReceiptPaid relies on the group manager calls or setDate instead.
        receipt.notifyObservers();
        dataCenter.getUndoManager().addEdit(new SetReceiptUnpaidEdit(receipt));
    }

}
