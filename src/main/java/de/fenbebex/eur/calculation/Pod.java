package de.fenbebex.eur.calculation;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.eur.receipt.Receipt;
import de.fenbebex.eur.receipt.payment.CheckablePayment;

import java.util.Collection;

/**
 * Pods are used in templates to calculate field values. Pods have the syntax <code>&lt;@
 * TAG:VALUE, ... @&gt;</code>.
 */
public interface Pod {

    /**
     * Reset any internal values.
     */
    void reset();

    /**
     * Inform the pod about a new processable receipt.
     *
     * @param businessYear The current business year
     * @param receipt      the receipt
     * @param payments     the payments (can be empty but not {@code null})
     */
    void processReceipt(BusinessYear businessYear, Receipt receipt, Collection<CheckablePayment> payments);

    /**
     * Is this an action pod?
     *
     * @return {@code true}, if this pod is an action pod type, otherwise {@code false}
     */
    boolean isActionPod();

    /**
     * Get the tag for this pod.
     *
     * @return the tag
     */
    String getTag();

    /**
     * Get the result of the bookings. The object type may depend on the pod type.
     *
     * @return the result
     */
    Object getResult();

    /**
     * Get the result as string.
     *
     * @return the result as string
     */
    String getResultString();

}
