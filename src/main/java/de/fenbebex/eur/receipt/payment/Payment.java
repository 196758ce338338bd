package de.fenbebex.eur.receipt.payment;

import de.fenbebex.eur.accounts.Account;
import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.accounts.TaxAccount;
import de.fenbebex.eur.receipt.ReceiptSanityInfo;

import java.math.BigDecimal;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * This interface specifies the methods for a payment within a receipt.
 * The payment has a unified object for the amount payed,
 * regardless whether it is giving an incoming or outgoing tax amount.
 * It consists of an amount and text, a reference to a booking
 * account and optional tax accounts.
 */
public interface Payment extends Comparable<Payment> {

	/**
	 * Returns the amount object of this payment.
	 * @return
	 */
	public abstract Amount getAmount();
	
	/**
	 * Method for receipt calculations, gives back the amount excluding the
	 * tax that was set in the amount.
	 * @return
	 */
	public abstract BigDecimal getAmountExcludingTax();

	/**
	 * Method to calculate including incoming or outgoing tax. If both or
	 * none are given, it gives the plain amount.
	 * @return
	 */
	public abstract BigDecimal getAmountIncludingTax();

	/**
	 * Method to give amount including the tax of the given tax account.
	 * @param taxAccount
	 * @return
	 */
	public abstract BigDecimal getAmountIncludingTax(TaxAccount taxAccount);

	/**
	 * Returns the incoming tax either absolute or rounded or however. There
	 * should be no rounded returns here.
	 * @return incoming tax of the single payment
	 */
	public abstract BigDecimal getAmountTaxIncoming();
	
	
	/**
	 * Returns the outgoing tax either absolute or rounded or however. There
	 * should be no rounded returns here.
	 * @return outgoing tax of the single payment
	 */
	public abstract BigDecimal getAmountTaxOutgoing();

	/**
	 * Returns the tax amount of the given account. 
	 * @param taxAccount The given tax account.
	 * @return Tax amount of the given account
	 */
	public abstract BigDecimal getAmountTax(TaxAccount taxAccount);
	
	
	/**
	 * Returns the rate of the payment's incoming tax account, or zero if none is set.
	 */
	public abstract BigDecimal getPercentTaxIncoming(AccountList<TaxAccount> taxAccounts);

	public BigDecimal getPercentTaxOutgoing(AccountList<TaxAccount> taxAccounts);

	
	/**
	 * Returns the account for on-screen-updates. If no account has been
	 * set, returns NULL
	 * @return
	 */
	public abstract BookingAccount getBookingAccount();

	
	/**
	 * Getter-Method for the tax account for incoming tax.
	 * @return
	 */
	public abstract TaxAccount getTaxAccountIncoming();
	
	
	/***
	 * Getter-Method for the tax account for outgoing tax.
	 * @return
	 */
	public abstract TaxAccount getTaxAccountOutgoing();
	
	/**
	 * Getter-Method for the text of this payment.
	 * @return
	 */
	public abstract String getText();
	
	
	/**
	 * Returns, whether the given account is used in this receipt as 
	 * booking account.
	 * @param account
	 * @return
	 */
	public abstract boolean usesBookingAccount(Account account);
	
	
	/**
	 * Returns, whether the given booking account is used in this receipt as 
	 * booking account.
	 * @param accountNumber
	 * @return
	 */
	public abstract boolean usesBookingAccount(int accountNumber);
	
	
	/**
	 * Returns, whether the given tax account is used by this receipt.
	 * @param account
	 * @return
	 */
	public abstract boolean usesTaxAccount(Account account);

	
	/**
	 * Returns, whether the given tax account is used by this receipt.
	 * @param accountNumber
	 * @return
	 */
	public abstract boolean usesTaxAccount(int accountNumber);
	
	
	/**
	 * Human-readable list of the tax rates of the assigned tax accounts.
	 */
	public abstract String getTaxInfoAsString();

	
	/**
	 * Returns sanity state of this payment.
	 * @return sanity info collecting all problems found.
	 */
	public abstract ReceiptSanityInfo getSanityState();
	
	
	/**
	 * Writes the payment data to XML.
	 * @param writer
	 * @throws XMLStreamException
	 */
	public abstract void  writeToXML(XMLStreamWriter writer) throws XMLStreamException;		
	
	
	/**
	 * Compares two payments. 
	 * @param other The payment to compare to.
	 * @return -1, 0 or +1, depending on whether the amount of this
	 * payment is smaller, equal or greater.
	 */
	@Override
	public default int compareTo(Payment other) {
		
		// Payments are ordered by their gross amount only, so two different payments with equal
		// gross values compare as 0.
		return this.getAmountIncludingTax().compareTo(other.getAmountIncludingTax());
	}	
	

}
