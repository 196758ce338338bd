/*
 * Parses a tag of the form IGNOREBOOKINGACCOUNTS:list or IGNORETAXACCOUNTS:list into a set of
 * account numbers and marks matching payments as already used. It produces no value: the result is
 * null and the result string is empty. For each receipt it sets either the amount-used flag
 * (booking accounts) or the tax-used flag (tax accounts) on payments whose accounts are in the
 * set.
 */
package de.fenbebex.eur.calculation;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.eur.receipt.Receipt;
import de.fenbebex.eur.receipt.payment.CheckablePayment;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Pods are used in templates to calculate field values. Pods have the syntax <code>&lt;@
 * TAG:VALUE, ... @&gt;</code>. This class represents a pod of type {@code OTHER}.
 */
public class IgnoreAccountsPod implements Pod {

    /** The tag name for ignoring booking accounts. */
    public static final String TAGNAME_IGNOREBOOKINGACCOUNTS = "IGNOREBOOKINGACCOUNTS";

    /** The tag name for ignoring tax accounts. */
    public static final String TAGNAME_IGNORETAXACCOUNTS = "IGNORETAXACCOUNTS";

    /**
     * The pod tag.
     */
    private final String tag;

    /** The values. */
    private final Set<Integer> accounts = new HashSet<>();

    /**
     * Type enumeration.
     */
    private enum Type {
        BOOKING, TAX
    }

    /**
     * The saved accounts type.
     */
    private Type accountType;

    /**
     * Constructor.
     *
     * @param tag the tag
     * @throws PodTagFormatException if the tag does not have a valid syntax
     */
    IgnoreAccountsPod(final String tag) throws PodTagFormatException {
        Pods.checkTagFormat(tag);
        this.tag = tag;
        String dataString = Pods.getTagContents(tag);
        // The whole tag body is exactly one KEY:VALUE pair; there is no space-separated list as in
        // calculation tags.
        String[] split = Pods.COLON.split(dataString.trim());
        if (split.length != 2) {
            throw new PodTagFormatException("Missing or multiple colons: " + dataString.trim());
        }
        String left = split[0];
        String right = split[1];

        // The numbers are read before the key is checked, and duplicates collapse in the set.
        accounts.addAll(Pods.csvStringToIntegerList(right));

        // An unknown key throws, so accountType is always set on a constructed instance.
        switch (left) {
            case TAGNAME_IGNORETAXACCOUNTS:
                accountType = Type.TAX;
                break;
            case TAGNAME_IGNOREBOOKINGACCOUNTS:
                accountType = Type.BOOKING;
                break;
            default:
                throw new PodTagFormatException("Unknown calculation parameter: " + left);
        }
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public BigDecimal getResult() {
        return null;
    }

    @Override
    public String getResultString() {
        return "";
    }

    /**
     * The account set is fixed at construction, so there is nothing to clear between runs.
     */
    @Override
    public void reset() {
    }

    @Override
    public boolean isActionPod() {
        return false;
    }

    @Override
    public void processReceipt(final BusinessYear businessYear, final Receipt receipt, final Collection<CheckablePayment> payments) {
        for (CheckablePayment p : payments) {
            // Booking mode compares the payment's booking account number and marks only the amount
            // as used.
            switch (accountType) {
                case BOOKING:
                    if (accounts.contains(p.getBookingAccount().getAccountNumber())) {
                        p.setAmountUsed(true);
                    }
                    break;
                case TAX:
                    // Tax mode checks incoming and outgoing tax accounts separately, skipping
                    // absent ones; a match on either marks the tax as used.
                    if (p.getTaxAccountIncoming() != null) {
                        final Integer accountNumber = p.getTaxAccountIncoming().getAccountNumber();
                        if (accounts.contains(accountNumber)) {
                            p.setTaxUsed(true);
                        }
                    }
                    if (p.getTaxAccountOutgoing() != null) {
                        final Integer accountNumber = p.getTaxAccountOutgoing().getAccountNumber();
                        if (accounts.contains(accountNumber)) {
                            p.setTaxUsed(true);
                        }
                    }
                    break;
                default:
            }
        }
    }
}
