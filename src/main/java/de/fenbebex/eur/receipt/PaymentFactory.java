/*
 * Builds payments from whichever amounts are known: net amount with percent, gross amount with
 * percent, net amount with an explicit tax amount, or another payment to copy. Each route ends in
 * Payment's package-private constructor, which sets the gross amount to net plus tax.
 */
package de.fenbebex.eur.receipt;

import java.math.BigDecimal;

public class PaymentFactory {

  private PaymentFactory() {
  }

  public static Payment createPaymentFromAmountExcludingTaxAndTaxPercent(
      final int account, final BigDecimal amountExcludingTax, final BigDecimal taxPercent,
      final String taxKey, final String text) {
    BigDecimal amountTax = Payment.taxAmountFromAmountExcludingTax(amountExcludingTax, taxPercent);
    return new Payment(account, amountExcludingTax, amountTax, taxPercent, taxKey, text);
  }

  public static Payment createPaymentFromAmountIncludingTaxAndTaxPercent(
      final int account, final BigDecimal amountIncludingTax, final BigDecimal taxPercent,
      final String taxKey, final String text) {
    BigDecimal amountTax = Payment.taxAmountFromAmountIncludingTax(amountIncludingTax, taxPercent);
    // The net part is the gross minus the rounded tax, so net plus tax rebuilds the gross exactly:
    // 119.00 − 19.00 = 100.00.
    BigDecimal amountExcludingTax = amountIncludingTax.subtract(amountTax);
    return new Payment(account, amountExcludingTax, amountTax, taxPercent, taxKey, text);
  }

  public static Payment createPaymentFromAmountExcludingTaxAndTaxAmount(
      final int account, final BigDecimal amountExcludingTax, final BigDecimal amountTax,
      final BigDecimal taxPercent, final String taxKey, final String text) {
    return new Payment(account, amountExcludingTax, amountTax, taxPercent, taxKey, text);
  }

  /**
   * The copy's gross amount is recomputed from net and tax rather than taken from p.
   */
  public static Payment createPaymentFromPayment(Payment p) {
    return new Payment(p.getAccount(), p.getAmountExcludingTax(), p.getAmountTax(),
        p.getPercentTax(), p.getTaxKey(), p.getText());
  }

}
