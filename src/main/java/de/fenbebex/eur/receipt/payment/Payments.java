package de.fenbebex.eur.receipt.payment;

import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.accounts.TaxAccount;
import de.fenbebex.eur.data.EurConstants;
import de.fenbebex.tools.Numbers;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public final class Payments {

    /**
     * set all booking accounts of all payments to the given one
     *
     * @param originalPayments original payment list
     * @param account the new booking account for the payments
     * @return a new payment list that doesn't contain the original payment objects
     */
    public static Collection<Payment> setBookingAccount(Collection<Payment> originalPayments, BookingAccount account) {
        // Copies each payment first, so the originals keep their booking account.
        return originalPayments
                .stream()
                .map(PaymentFactory::createPaymentFromPayment)
                .peek(p -> p.setBookingAccount(account))
                .collect(Collectors.toList());
    }

    /**
     * A missing tax account counts as zero percent, so a payment with no tax accounts is a zero
     * tax payment.
     */
    public static boolean isZeroTaxPayment(Payment payment) {
        TaxAccount incoming = payment.getTaxAccountIncoming();
        TaxAccount outgoing = payment.getTaxAccountOutgoing();
        BigDecimal incomingTax = incoming != null ? incoming.getPercent() : EurConstants.ZERO;
        BigDecimal outgoingTax = outgoing != null ? outgoing.getPercent() : EurConstants.ZERO;
        return Numbers.isZero(incomingTax) && Numbers.isZero(outgoingTax);
    }

    /**
     * calculate Tax amount from given amount (part can be removed)
     *
     * @param amountIncludingTax amount that should be taxed
     * @param taxPercent percentage of tax that should be calculated
     * @return the amount of tax (not incl. amount without tax)
     */
    public static BigDecimal taxAmountFromAmountIncludingTax(BigDecimal amountIncludingTax, BigDecimal taxPercent) {
        // Net = gross * 100 / (1 + percent / 100), then scaled back by 10^-2; tax = gross - net,
        // rounded half-up to two decimals. E.g. 119.00 at 19 gives 119.00 - 100.00 = 19.00.
        return amountIncludingTax.subtract(
                amountIncludingTax.multiply(EurConstants.ONEHUNDRED)
                                  .divide(EurConstants.ONE.add(
                                                  taxPercent.scaleByPowerOfTen(-2)), RoundingMode.HALF_UP)
                                  .scaleByPowerOfTen(-2)).setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * calculate Tax amount from given amount (part can be added)
     *
     * @param amountExcludingTax amount excluding tax
     * @param taxPercent percentage of tax that should be calculated
     * @return the amount of tax (not incl. amount without tax)
     */
    public static BigDecimal taxAmountFromAmountExcludingTax(BigDecimal amountExcludingTax, BigDecimal taxPercent) {
        // E.g. 100.00 at 19 percent gives 1900.00 * 10^-2 = 19.00.
        return amountExcludingTax.multiply(taxPercent).scaleByPowerOfTen(-2).setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * convert Payments to Payments for Tax Slices
     *
     * @param payments collection of payment to calculate the tax slices for
     * @return Collection of Payments that represent only the tax (no separation of incoming/outgoing)
     */
    public static Collection<Payment> getTaxSlicesFromPayments(Collection<Payment> payments) {
        // Capacity for two entries per payment.
        List<Payment> result = new ArrayList<>(payments.size() << 1);
        for (Payment p : payments) {
            // Each tax account of a payment gives its own slice; payments with neither are
            // dropped.
            if (p.getTaxAccountIncoming() != null) {
                DefaultPayment newPayment = PaymentFactory.createPaymentFromAmount(p.getBookingAccount(),
                        p.getTaxAccountIncoming(), null,
                        new AmountTax(p.getAmountTax(p.getTaxAccountIncoming())), p.getText());
                result.add(newPayment);
            }
            if (p.getTaxAccountOutgoing() != null) {
                DefaultPayment newPayment = PaymentFactory.createPaymentFromAmount(p.getBookingAccount(),
                        null, p.getTaxAccountOutgoing(),
                        new AmountTax(p.getAmountTax(p.getTaxAccountOutgoing())), p.getText());
                result.add(newPayment);
            }
        }
        return result;
    }
}
