package de.fenbebex.eur.calculation.plugins;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.eur.calculation.Pod;
import de.fenbebex.eur.receipt.Receipt;
import de.fenbebex.eur.receipt.builder.ReceiptProcessor;
import de.fenbebex.eur.receipt.payment.CheckablePayment;
import de.fenbebex.eur.receipt.payment.Payment;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A specialisation of {@link ReceiptProcessor} to interface with {@link Pod}s.
 * 
 */
public class PodsProcessor implements ReceiptProcessor {

	private final List<Pod> pods;

	private final Collection<Receipt> receiptsAmountNotProcessed = new HashSet<>();

	private final Collection<Receipt> receiptsTaxNotProcessed = new HashSet<>();

	private final BusinessYear businessYear;

	public PodsProcessor(BusinessYear businessYear, List<Pod> pods) {
		this.businessYear = businessYear;
		this.pods = pods;
	}

	@Override
	public void processReceipt(Receipt r) {
		Collection<Payment> payments = r.getSupplementedPayments(businessYear);

		// Wraps each payment so pods can mark amount and tax as used; the wrappers live only for
		// this receipt.
		Collection<CheckablePayment> checkablePayments = payments.stream()
				.map(p -> new CheckablePayment(p))
				.collect(Collectors.toList());

		// Ineligible receipts are neither calculated nor reported as unprocessed.
		if (r.isEligibleForCalculation()) {
			for (Pod pod : pods) {
				// Every pod sees the same wrappers, so any one pod marking a payment counts as
				// used.
				pod.processReceipt(businessYear, r, checkablePayments);
			}

			
			// A receipt is recorded once per set even if several of its payments are unused, since
			// the sets are hash sets.
			if (!checkablePayments.isEmpty()) {
				for (CheckablePayment payment : checkablePayments) {
					if (!payment.isAmountUsed()) {
						receiptsAmountNotProcessed.add(r);
					}
					if (!payment.isTaxUsed()) {
						receiptsTaxNotProcessed.add(r);
					}
				}
			}
		}
	}

	/**
	 * 
	 * @return A {@link Collection} of {@link Receipt}s with at least one payment
	 *         whose amount was not used by any {@link Pod}
	 */
	public Collection<Receipt> getReceiptsAmountNotProcessed() {
		// Returns the live set, which keeps growing as further receipts are processed.
		return receiptsAmountNotProcessed;
	}

	/**
	 * 
	 * @return A {@link Collection} of {@link Receipt}s with at least one payment
	 *         whose tax was not used by any {@link Pod}
	 */
	public Collection<Receipt> getReceiptsTaxNotProcessed() {
		return receiptsTaxNotProcessed;
	}
}
