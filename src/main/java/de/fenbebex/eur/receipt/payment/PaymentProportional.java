/*
 * Wraps another Payment and scales its money values, either by a fixed factor or by the ratio of
 * effective days to days, while passing everything else through unchanged. Each constructor builds
 * one calcStrategy function. Every BigDecimal amount getter reads the value from the wrapped
 * payment and sends it through that function. getAmount, percentages, accounts, text, sanity state
 * and XML output come straight from the wrapped payment, unscaled.
 */
package de.fenbebex.eur.receipt.payment;

import de.fenbebex.eur.accounts.Account;
import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.accounts.TaxAccount;
import de.fenbebex.eur.receipt.ReceiptSanityInfo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.function.Function;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class PaymentProportional implements Payment {
    private final Payment originalPayment;
    /**
     * Fixed at construction and applied separately to each amount getter, so rounding happens per
     * value.
     */
    private final Function<BigDecimal, BigDecimal> calcStrategy;

    public PaymentProportional(Payment originalPayment, BigDecimal factor) {
        this.originalPayment = originalPayment;
        // Multiplies, then rounds to two decimals HALF_UP; for example factor 0.5 on 10.05 gives
        // 5.025, rounded to 5.03.
        this.calcStrategy = amount -> amount.multiply(factor).setScale(2, RoundingMode.HALF_UP);
    }

    public PaymentProportional(Payment originalPayment, int days, int effectiveDays) {
        this.originalPayment = originalPayment;
        // Equal day counts use the identity, so values keep their own scale and are not rounded.
        // With unequal counts and days of 0, the division throws ArithmeticException on first use,
        // not here.
        if (days != effectiveDays) {
            // setScale(4) on a whole number only appends zeros, so it cannot need rounding or
            // throw.
            BigDecimal daysAsBigDecimal0004 = new BigDecimal(days).setScale(4);
            BigDecimal effectiveDaysAsBigDecimal0004 = new BigDecimal(effectiveDays).setScale(4);
            // Multiplies before dividing to keep precision: 90.00 with days 30 and effectiveDays
            // 10 gives 900.000000 / 30.0000 = 30.00, rounded HALF_UP at two decimals.
            this.calcStrategy = amount -> amount.multiply(effectiveDaysAsBigDecimal0004)
                                                .divide(daysAsBigDecimal0004, 2, RoundingMode.HALF_UP);
        } else {
            this.calcStrategy = amount -> amount;
        }
    }

    @Override
    public Amount getAmount() {
        return originalPayment.getAmount(); // no proportional translation here
    }

    @Override
    public BigDecimal getAmountExcludingTax() {
        // Rounding each amount separately means the parts need not add up. With factor 0.5,
        // excluding tax 0.01 becomes 0.01 and tax 0.01 becomes 0.01, but including tax 0.02
        // becomes 0.01.
        return calcStrategy.apply(originalPayment.getAmountExcludingTax());
    }

    @Override
    public BigDecimal getAmountIncludingTax() {
        return calcStrategy.apply(originalPayment.getAmountIncludingTax());
    }

    @Override
    public BigDecimal getAmountIncludingTax(TaxAccount taxAccount) {
        return calcStrategy.apply(originalPayment.getAmountIncludingTax(taxAccount));
    }

    @Override
    public BigDecimal getAmountTaxIncoming() {
        return calcStrategy.apply(originalPayment.getAmountTaxIncoming());
    }

    @Override
    public BigDecimal getAmountTaxOutgoing() {
        return calcStrategy.apply(originalPayment.getAmountTaxOutgoing());
    }

    @Override
    public BigDecimal getAmountTax(TaxAccount taxAccount) {
        return calcStrategy.apply(originalPayment.getAmountTax(taxAccount));
    }

    @Override
    public BigDecimal getPercentTaxIncoming(AccountList<TaxAccount> taxAccounts) {
        // Percentages are rates, so they are taken from the wrapped payment unscaled.
        return originalPayment.getPercentTaxIncoming(taxAccounts);
    }

    @Override
    public BigDecimal getPercentTaxOutgoing(AccountList<TaxAccount> taxAccounts) {
        return originalPayment.getPercentTaxOutgoing(taxAccounts);
    }

    @Override
    public BookingAccount getBookingAccount() {
        return originalPayment.getBookingAccount();
    }

    @Override
    public TaxAccount getTaxAccountIncoming() {
        return originalPayment.getTaxAccountIncoming();
    }

    @Override
    public TaxAccount getTaxAccountOutgoing() {
        return originalPayment.getTaxAccountOutgoing();
    }

    @Override
    public String getText() {
        return originalPayment.getText();
    }

    @Override
    public boolean usesBookingAccount(Account account) {
        return originalPayment.usesBookingAccount(account);
    }

    @Override
    public boolean usesBookingAccount(int accountNumber) {
        return originalPayment.usesBookingAccount(accountNumber);
    }

    @Override
    public boolean usesTaxAccount(Account account) {
        return originalPayment.usesTaxAccount(account);
    }

    @Override
    public boolean usesTaxAccount(int accountNumber) {
        return originalPayment.usesTaxAccount(accountNumber);
    }

    @Override
    public String getTaxInfoAsString() {
        return originalPayment.getTaxInfoAsString();
    }

    @Override
    public ReceiptSanityInfo getSanityState() {
        return originalPayment.getSanityState();
    }

    @Override
    public void writeToXML(XMLStreamWriter xmlWriter) throws XMLStreamException {
        // Serializes the wrapped payment, so the scaling is not stored in the XML.
        originalPayment.writeToXML(xmlWriter);
    }
}
