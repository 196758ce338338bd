package de.fenbebex.eur.receipt.payment;

import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.accounts.TaxAccount;

import java.math.BigDecimal;

/**
 * Static creation helpers for DefaultPayment; each one passes through the constructor's check
 * against combining both tax accounts with a non-net amount.
 */
public class PaymentFactory {

	private PaymentFactory() {
		// private empty constructor
	}
	
	public static DefaultPayment createPaymentFromAmount(
			BookingAccount bookingAccount,
			TaxAccount taxAccountIncoming,
			TaxAccount taxAccountOutgoing,
			Amount amount, 
			String paymentText) {
		// Throws IllegalTaxException when both tax accounts are given and the amount is not net.
		return new DefaultPayment(bookingAccount, taxAccountIncoming, taxAccountOutgoing, amount, paymentText);
	}

	
	public static DefaultPayment createPaymentFromAmountExcludingTax(
			BookingAccount bookingAccount,
			TaxAccount taxAccountIncoming,
			TaxAccount taxAccountOutgoing,
			BigDecimal amountExclTax, 
			String paymentText) {
		return new DefaultPayment(bookingAccount, taxAccountIncoming, taxAccountOutgoing, new AmountExclTax(amountExclTax), paymentText);
	}

	
	public static DefaultPayment createPaymentFromAmountIncludingTax(
			BookingAccount bookingAccount,
			TaxAccount taxAccountIncoming,
			TaxAccount taxAccountOutgoing,
			BigDecimal amountInclTax, 
			String paymentText) {
		return new DefaultPayment(bookingAccount, taxAccountIncoming, taxAccountOutgoing, new AmountInclTax(amountInclTax), paymentText);
	}

	public static DefaultPayment createPaymentFromTaxOnlyAmount(
			BookingAccount bookingAccount,
			TaxAccount taxAccountIncoming,
			TaxAccount taxAccountOutgoing,
			BigDecimal taxOnlyAmount,
			String paymentText) {
		// A tax-only amount with both tax accounts is rejected by the constructor.
		return new DefaultPayment(bookingAccount, taxAccountIncoming, taxAccountOutgoing, new AmountTax(taxOnlyAmount), paymentText);
	}
	
	public static DefaultPayment createPaymentFromPayment(
			Payment p) {
		// Fields are taken over as returned by the getters, so the amount and account objects are
		// shared with the source payment.
		return new DefaultPayment(p.getBookingAccount(),
				p.getTaxAccountIncoming(), 
				p.getTaxAccountOutgoing(), 
				p.getAmount(), 
				p.getText());
	}
	
	public static DefaultPayment createPaymentFromPaymentAndNewTaxAccounts(
			Payment p,
			TaxAccount newTaxAccountIncoming,
			TaxAccount newTaxAccountOutgoing) {
		String paymentText = p.getText();
		Amount amount = p.getAmount();
		BookingAccount bookingAccount = p.getBookingAccount();
		TaxAccount taxAccountIncoming = p.getTaxAccountIncoming();
		TaxAccount taxAccountOutgoing = p.getTaxAccountOutgoing();
		// For a gross or tax-only amount a new account on one side replaces the other side. When both new
		// accounts are given, the outgoing one is applied last and clears the incoming one, so
		// only the outgoing account remains.
		if (newTaxAccountIncoming != null) {
			taxAccountIncoming = newTaxAccountIncoming;
			if (!amount.taxIsExcludedInOriginalAmount()) {
				taxAccountOutgoing = null;
			}
		}
		if (newTaxAccountOutgoing != null) {
			taxAccountOutgoing = newTaxAccountOutgoing;
			// For net amounts the other side is kept, since the constructor accepts both
			// accounts there.
			if (!amount.taxIsExcludedInOriginalAmount()) {
				taxAccountIncoming = null;
			}
		}
		return createPaymentFromAmount(bookingAccount, taxAccountIncoming, taxAccountOutgoing, amount, paymentText);
	}

	
}
