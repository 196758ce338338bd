package de.fenbebex.eur.receipt;

import de.fenbebex.eur.gui.TextPool;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * A {@link ReceiptSanityInfo} instance can contain different {@link ReceiptSanityState}s. This way
 * you can get different problems of a receipt displayed at the same time.
 */
public class ReceiptSanityInfo {

    /**
     * The available sanity values.
     */
    public enum ReceiptSanityState {
        /** All tests run successfully. */
        SANE,
        /** At least one account is used where tax should have been taxed but no tax account is set. */
        NO_TAX_ACCOUNT_SET,
        /** Outgoing tax is booked on an incoming receipt. */
        OUTGOING_TAX_ON_INCOMING_RECEIPT,
        /** Incoming tax is booked on an outgoing receipt. */
        INCOMING_TAX_ON_OUTGOING_RECEIPT,
        /** No payment text is set. */
        NO_PAYMENT_TEXT
    };

    private final EnumSet<ReceiptSanityState> stateSet;

    /**
     * Constructor creating an instance without any state.
     */
    public ReceiptSanityInfo() {
        // An empty set is neither sane nor flagged; isSane returns false until SANE or a problem
        // is added, unlike the state remove leaves behind.
        stateSet = EnumSet.noneOf(ReceiptSanityState.class);
    }

    /**
     * Returns a {@link ReceiptSanityInfo} of the given {@link ReceiptSanityState}.
     *
     * @param receiptSanityState The state to be represented
     * @return The resulting instance
     */
    public static ReceiptSanityInfo of(ReceiptSanityState receiptSanityState) {
        ReceiptSanityInfo result = new ReceiptSanityInfo();
        // Passing SANE yields a sane instance; passing a problem yields an instance that holds
        // only that problem.
        result.stateSet.add(receiptSanityState);
        return result;
    }

    /**
     * Returns a {@link ReceiptSanityInfo} instance with state <code>SANE</code>.
     *
     * @return The resulting sane instance
     */
    public static ReceiptSanityInfo sane() {
        return of(ReceiptSanityState.SANE);
    }

    /**
     * Adds the {@link ReceiptSanityState} to the current {@link ReceiptSanityInfo} instance.<br>
     * If <code>state</code> equals <code>SANE</code> then this instance will remain unchanged.<br>
     * If <code>state</code> doesn't equal <code>SANE</code> then the <code>SANE</code> state will
     * automatically be removed as an instance can't be sane and not sane at the same time.
     *
     * @param state The state to be added
     */
    public void add(ReceiptSanityState state) {
        // Adding SANE is ignored, so a flagged instance can't be marked sane again through add;
        // only remove can bring SANE back.
        if (state != ReceiptSanityState.SANE) {
            stateSet.remove(ReceiptSanityState.SANE);
            stateSet.add(state);
        }
    }

    /**
     * Adds all {@link ReceiptSanityState} objects from the given <code>sanityInfo</code> to this
     * instance.
     *
     * @param sanityInfo A sanity info containing states that should be added to this instance
     */
    public void addAll(ReceiptSanityInfo sanityInfo) {
        // This adds the states directly, bypassing add, so merging a sane info into a flagged one
        // yields both SANE and a problem; isSane then returns false because of the size check.
        sanityInfo.stateSet.forEach(state -> stateSet.add(state));
    }

    /**
     * Removes the given {@link ReceiptSanityState} from the current {@link ReceiptSanityInfo}
     * instance and adds {@link ReceiptSanityState#SANE} if the instance becomes empty as an
     * instance that has no {@link ReceiptSanityState}s contained should be interpreted as sane.
     *
     * @param state The state to be removed
     */
    public void remove(ReceiptSanityState state) {
        stateSet.remove(state);
        // Removing the last problem turns the instance sane again, so remove never leaves it
        // empty.
        if (stateSet.isEmpty()) {
            stateSet.add(ReceiptSanityState.SANE);
        }
    }

    /**
     * Returns <code>true</code> if the given {@link ReceiptSanityState} is part of the current
     * {@link ReceiptSanityInfo} and <code>false</code> otherwise.
     *
     * @param state The {@link ReceiptSanityState} to check
     * @return True if part of instance, false otherwise.
     */
    public boolean contains(ReceiptSanityState state) {
        return stateSet.contains(state);
    }

    /**
     * Returns a {@link List} of strings containing all sanity problems as human-readable text.
     *
     * @return The list with all sanity problems as strings
     */
    public List<String> getSanityList() {
        List<String> result = new ArrayList<String>();
        // An EnumSet iterates in declaration order, so messages always appear in enum order,
        // whatever order they were added in.
        for (ReceiptSanityState state : stateSet) {
            switch (state) {
                case NO_TAX_ACCOUNT_SET:
                    result.add(TextPool.getString("receiptStateNoTaxAccountSet"));
                    break;
                case OUTGOING_TAX_ON_INCOMING_RECEIPT:
                    result.add(TextPool.getString("receiptStateOutgoingTaxOnIncomingReceipt"));
                    break;
                case INCOMING_TAX_ON_OUTGOING_RECEIPT:
                    result.add(TextPool.getString("receiptStateIncomingTaxOnOutgoingReceipt"));
                    break;
                case NO_PAYMENT_TEXT:
                    result.add(TextPool.getString("receiptStateNoPaymentText"));
                    break;
                // SANE has no text, so a sane instance gives an empty list.
                default:

            }
        }
        return result;
    }

    /**
     * Returns <code>true</code> when the {@link ReceiptSanityInfo} represents a sane state and
     * <code>false</code> otherwise.
     *
     * @return True if sane, false otherwise
     */
    public boolean isSane() {
        // The size check is needed because addAll can leave SANE next to a problem state.
        return stateSet.contains(ReceiptSanityState.SANE) && stateSet.size() == 1;
    }

}
