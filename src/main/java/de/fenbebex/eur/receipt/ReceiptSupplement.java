package de.fenbebex.eur.receipt;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.eur.receipt.payment.Payment;

import java.util.Collection;
import java.util.Set;

/**
 * This interface can be used by a class that wants to serve a {@link Receipt} instance with
 * additional data.
 */
public interface ReceiptSupplement {

    /**
     * Sets the additional {@link Payment}s that belong to the given {@link BusinessYear} for a
     * {@link Receipt}.
     *
     * @param businessYear The business year for which the {@link Payment}s are relevant
     * @param payments The {@link Collection} of additional {@link Payment}s
     */
    public void supplementPayments(BusinessYear businessYear, Collection<Payment> payments);

    /**
     * Sets additional account numbers to be added to the {@link Receipt} instance.
     *
     * @param accountNumbers The {@link Set} if additional account numbers
     */
    public void supplementAccountNumbers(Set<Integer> accountNumbers);

}
