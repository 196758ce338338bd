package de.fenbebex.eur.receipt.payment;

import de.fenbebex.eur.accounts.Account;
import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.accounts.AccountListFilterTaxAccountsByType;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.accounts.TaxAccount;
import de.fenbebex.eur.data.EurConstants;
import de.fenbebex.eur.data.RoundingStrategy;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.ReceiptSanityInfo;
import de.fenbebex.eur.receipt.ReceiptSanityInfo.ReceiptSanityState;
import de.fenbebex.tools.Numbers;
import de.fenbebex.tools.ObjectUtils;
import de.fenbebex.xmltools.XmlTools;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Objects;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * This class combines a payment amount (with or without tax), a booking account
 * (its number and name) and tax account (its number and tax data).
 */
public class DefaultPayment implements Payment {

	/**
	 * Identifier used in xml file for payment element
	 */
	public static final String XML_PAYMENT_PAYMENT = "payment";
	
	/**
	 * Identifier used in xml file for tax percent
	 */
	static final String XML_PAYMENT_TAX_PERCENT = "percent";
	
	/**
	 * Identifier used in xml file for account of incoming tax 
	 */
	static final String XML_PAYMENT_TAX_ACCOUNT_INCOMING = "taxaccountincoming";
	
	/**
	 * Identifier used in xml file for account of outgoing tax 
	 */
	static final String XML_PAYMENT_TAX_ACCOUNT_OUTGOING = "taxaccountoutgoing";
	
	/**
	 * Identifier used in xml file for accounting account 
	 */
	static final String XML_PAYMENT_ACCOUNT = "account";
	
	/**
	 * Identifier used in xml file for the payment description
	 */
	static final String XML_PAYMENT_DESC = "description";
	

	private Amount amount;
	
	private BookingAccount bookingAccount;

	private TaxAccount taxAccountIncoming;
	
	private TaxAccount taxAccountOutgoing;
	
	/**
	 * Description of the payment
	 */
	private String text;

	
	/**
	 * Creates a payment with the amount excluding tax and without tax accounts.
	 * @param account expense / income account assigned to this payment 
	 * @param amountExcludingTax  amount to be paid excluding tax
	 * @param amountTax  unused
	 * @param percentTax  unused
	 * @param taxKey  unused
	 * @param text  description of the payment
	 */
	@Deprecated
	DefaultPayment(
			BookingAccount account,
			BigDecimal amountExcludingTax,
			BigDecimal amountTax,
			BigDecimal percentTax,
			String taxKey,
			String text) {
		// The deprecated form keeps only the net amount. The tax arguments are ignored and both
		// tax accounts stay null.
		this.bookingAccount = account;
		this.amount = new AmountExclTax(amountExcludingTax);
		this.text = text;
	}
	
	/**
	 * Creates a payment with the given amount and optional tax accounts.
	 * @param account expense / income account assigned to this payment 
	 * @param taxAccountIncoming account of incoming tax, may be null
	 * @param taxAccountOutgoing account of outgoing tax, may be null
	 * @param amount amount to be paid plus translation to excluding and including tax
	 * @param text  description of the payment
	 * @throws IllegalTaxException if both tax accounts are given and the amount includes tax
	 */
	DefaultPayment(
			BookingAccount account,
			TaxAccount taxAccountIncoming,
			TaxAccount taxAccountOutgoing,
			Amount amount,
			String text) {
		// Tax can only be added on top of a net amount once. With both tax accounts set, a gross
		// or tax-only amount cannot be split, so this combination is rejected before any field is
		// assigned.
		if (taxAccountIncoming != null && taxAccountOutgoing != null && !amount.taxIsExcludedInOriginalAmount()) {
			throw new IllegalTaxException ("Payments with incoming and outgoing tax accounts may not include tax!");
		}
		this.bookingAccount = account;
		this.taxAccountIncoming = taxAccountIncoming;
		this.taxAccountOutgoing = taxAccountOutgoing;
		this.amount = amount;
		this.text = text;
	}

	
	@Override
	public Amount getAmount() {
		return amount;
	}

	@Override
	public BigDecimal getAmountExcludingTax() {
		// When both tax accounts are set, the incoming rate is used for the net value. The
		// constructor only allows that combination for net amounts, so the result is the stored
		// amount either way.
		if (taxAccountIncoming != null) {
			return getAmountExcludingTax(taxAccountIncoming);
		} else if (taxAccountOutgoing != null){
			return getAmountExcludingTax(taxAccountOutgoing);
		}
		
		// Without a tax account no rate is known, so the raw stored value is returned whatever
		// kind of amount it is.
		return amount.amount;
	}

	
	/**
	 * Amount excluding tax, calculated with the tax rate of the given tax account.
	 * @param taxAccount The account to calculate the tax rate of
	 * @return The amount excluding tax using the given tax account
	 */
	private BigDecimal getAmountExcludingTax(TaxAccount taxAccount) {
		return amount.getAmountExcludingTax(taxAccount.getPercent());
	}

	/**
	 * Replaces the amount by the given amount excluding tax.
	 * @param amount The new amount excluding tax
	 */
	public void setAmountExcludingTax(BigDecimal amount) {
		this.amount = new AmountExclTax(amount);
	}
	
	/**
	 * Only exactly one tax account gives a rate. With two accounts the stored net amount carries
	 * two taxes, so no single gross value is computed.
	 */
	@Override
	public BigDecimal getAmountIncludingTax() {
		// with both or no tax accounts the plain amount is returned
		if (taxAccountIncoming != null && taxAccountOutgoing == null) {
			return getAmountIncludingTax(taxAccountIncoming);
		} else if (taxAccountIncoming == null && taxAccountOutgoing != null) {
			return getAmountIncludingTax(taxAccountOutgoing);
		}
		
		return amount.amount;
	}

	@Override
	public BigDecimal getAmountIncludingTax(TaxAccount taxAccount) {
		return amount.getAmountIncludingTax(taxAccount.getPercent());
	}

	
	/**
	 * Replaces the amount by the given amount including tax.
	 * @param amount The new amount including tax
	 */
	void setAmountIncludingTax(BigDecimal amount) {
		this.amount = new AmountInclTax(amount);
	}

	@Override
	public BigDecimal getAmountTaxIncoming() {
		if (taxAccountIncoming != null) {
			return getAmountTax(taxAccountIncoming);
		}
		return EurConstants.ZERO;
	}
	
	@Override
	public BigDecimal getAmountTaxOutgoing() {
		if (taxAccountOutgoing != null) {
			return getAmountTax(taxAccountOutgoing);
		}
		return EurConstants.ZERO;
	}	
	
	@Override
	public BigDecimal getAmountTax(TaxAccount taxAccount) {
		// A null account yields zero instead of failing, which lets callers pass an unset incoming
		// or outgoing account directly.
		if (taxAccount == null) return EurConstants.ZERO;
		return amount.getAmountTax(taxAccount.getPercent());
	}	

	
	/**
	 * Replaces the amount by the given tax-only amount.
	 * @param taxAmount The new tax amount
	 */
	void setAmountTax(BigDecimal taxAmount) {
		this.amount = new AmountTax(taxAmount);
	}

	@Override
	public BigDecimal getPercentTaxIncoming(AccountList<TaxAccount> taxAccounts) {
		
		// The list argument is not consulted; the rate comes only from the account already
		// assigned.
		if (taxAccountIncoming == null) {
			return Numbers.BIG_DECIMAL_ZERO;
		}
		
		return taxAccountIncoming.getPercent();
	}

	@Override
	public BigDecimal getPercentTaxOutgoing(AccountList<TaxAccount> taxAccounts) {
		
		// The list argument is not consulted here either; no outgoing account means a rate of
		// zero.
		if (taxAccountOutgoing == null) {
			return Numbers.BIG_DECIMAL_ZERO;
		}
		
		return taxAccountOutgoing.getPercent();
	}

	@Override
	public BookingAccount getBookingAccount() {
		return bookingAccount;
	}

	
	/**
	 * Setter method for the booking account. The parameter allows
	 * only booking accounts and no tax accounts to prevent errors.
	 * @param account The new account for this payment, must not be null
	 */
	public void setBookingAccount(BookingAccount account) {
		// A null account is refused because writeToXML, toString and the booking-account lookups
		// dereference it.
		Objects.requireNonNull(account, "Account reference should not be null");
		this.bookingAccount = account;
	}


	@Override
	public TaxAccount getTaxAccountIncoming() {
		return taxAccountIncoming;
	}


	/**
	 * Setter-method for the incoming tax account to be used.
	 * @param taxAccount The new incoming tax account, may be null
	 */
	public void setTaxAccountIncoming(TaxAccount taxAccount) {
		this.taxAccountIncoming = taxAccount;
	}

	@Override
	public TaxAccount getTaxAccountOutgoing() {
		return taxAccountOutgoing;
	}

	
	/**
	 * Setter-method for the outgoing tax account to be used.
	 * @param taxAccount The new outgoing tax account, may be null
	 */
	public void setTaxAccountOutgoing(TaxAccount taxAccount) {
		this.taxAccountOutgoing = taxAccount;
	}


	@Override
	public String getText() {
		return text;
	}


	/**
	 * Setter-method for the description text.
	 * @param text The new description
	 */
	public void setText(String text) {
		this.text = text;
	}


	@Override
	public boolean usesBookingAccount(Account account) {
		// This compares references, not account numbers, so an equal but separate account object
		// does not count as used.
		return this.bookingAccount == account;
	}


	@Override
	public boolean usesBookingAccount(int accountNumber) {
		// Matching by number works across different account objects and tolerates an unset booking
		// account.
		return this.bookingAccount != null && this.bookingAccount.getAccountNumber() == accountNumber;
	}

	
	@Override
	public boolean usesTaxAccount(Account account) {
		// Reference comparison, as for booking accounts. A null argument matches whenever either
		// tax account is unset.
		return this.taxAccountIncoming == account
			|| this.taxAccountOutgoing == account;
	}


	@Override
	public boolean usesTaxAccount(int accountNumber) {
		return (this.taxAccountIncoming != null && this.taxAccountIncoming.getAccountNumber() == accountNumber)
			|| (this.taxAccountOutgoing != null && this.taxAccountOutgoing.getAccountNumber() == accountNumber);
	}
	
	@Override
	public void writeToXML(XMLStreamWriter writer) throws XMLStreamException {
		
		writer.writeStartElement(XML_PAYMENT_PAYMENT);
		
		// Account and some value
		XmlTools.writeXmlElement(writer, XML_PAYMENT_ACCOUNT, bookingAccount.getAccountNumber());
		
		// write tax account key
		if (taxAccountIncoming != null) {
			XmlTools.writeXmlElement(writer, XML_PAYMENT_TAX_ACCOUNT_INCOMING, taxAccountIncoming.getAccountNumber());
		}
		if (taxAccountOutgoing != null) {
			XmlTools.writeXmlElement(writer, XML_PAYMENT_TAX_ACCOUNT_OUTGOING, taxAccountOutgoing.getAccountNumber());
		}
		
		// Description / text
		XmlTools.writeXmlElement(writer, XML_PAYMENT_DESC, this.text);
		
		// write the amount
		amount.writeToXml(writer);
		
		writer.writeEndElement();
	}

	

	/**
	 * Static method creating a payment from an xml stream.
	 * Start element for payment has to be reached before calling this method.
	 * Missing tax accounts for a given tax percentage are added to the tax account list.
	 * @param reader The xml stream reader
	 * @param bookingAccounts Booking accounts to look up the account number
	 * @param taxAccounts Tax accounts to look up the tax account numbers
	 * @return The payment read, or null if data is missing
	 * @throws XMLStreamException
	 */
	public static DefaultPayment readFromXML(XMLStreamReader reader, 
			AccountList<BookingAccount> bookingAccounts, 
			AccountList<TaxAccount> taxAccounts) 
					throws XMLStreamException {
		
		// Without the payment start element nothing is consumed and null is returned.
		if (!XmlTools.isStartElement(reader, XML_PAYMENT_PAYMENT)) {
			return null;
		}
		
		// these will be read from the xml file
		int taxIncomingAccountNumber = -1;
		// -1 marks an absent or unparsable account number; only numbers >= 0 are looked up later.
		int taxOutgoingAccountNumber = -1;
		BookingAccount bookingAccount = null;
		
		// these will be tax accounts to be added to payment
		TaxAccount taxIncomingAccount = null;
		TaxAccount taxOutgoingAccount = null;
		
		// backup some values to cross check them
		BigDecimal plainAmountInclTax = null;
		BigDecimal plainAmountExclTax = null;
		
		// these contain all amounts that will eventually translated and checked
		Amount amountInclTax = null;
		Amount amountExclTax = null;
		Amount amountTax = null;
		BigDecimal percentTax = null;
		
		String text = null;
		
		// parse
		while (reader.hasNext()) {
			reader.next();
			
			// Reading stops at this payment's end element, leaving the reader there for the
			// caller.
			if (XmlTools.isEndElement(reader, XML_PAYMENT_PAYMENT)) {
				// done parsing
				break;
			} else if (XmlTools.isStartElement(reader, XML_PAYMENT_ACCOUNT)) {

				// get the right booking account (outgoing or incoming) according to account number 
				int bookingAccountNumber = Numbers.getIntFromString(reader.getElementText(), -1);
				// An unknown account number leaves the booking account as whatever the list
				// returns, and a null result makes the method return null at the end.
				bookingAccount = bookingAccounts.getByAccountNumber(bookingAccountNumber);
				
			} else if (XmlTools.isStartElement(reader, XML_PAYMENT_TAX_ACCOUNT_INCOMING)) {
				
				taxIncomingAccountNumber = Numbers.getIntFromString(reader.getElementText(), -1);

			} else if (XmlTools.isStartElement(reader, XML_PAYMENT_TAX_ACCOUNT_OUTGOING)) {
				
				taxOutgoingAccountNumber = Numbers.getIntFromString(reader.getElementText(), -1);
				
			} else if (XmlTools.isStartElement(reader, "amount")) {
				
				Map<String, String> attr = XmlTools.getAttributes(reader);

				String amountText = reader.getElementText();
				BigDecimal amountValue = Numbers.getBigDecimalFromString(amountText, null);
				
				// Amounts without a parsable value or without a "tax" attribute are skipped
				// silently. Unknown attribute values are skipped as well.
				if (amountValue != null && attr.containsKey("tax")) {

					String type = attr.get("tax");
					
					if (type.equals("excl")) {
						amountExclTax = new AmountExclTax(amountValue);
						// The plain value is kept so the chosen amount can be checked against both
						// stored values later.
						plainAmountExclTax = amountValue;
					} else if (type.equals("incl")) {
						amountInclTax = new AmountInclTax(amountValue);
						plainAmountInclTax = amountValue;
					} else if (type.equals("tax")) {
						amountTax = new AmountTax(amountValue);
					}
					
				}

			} else if (XmlTools.isStartElement(reader, XML_PAYMENT_TAX_PERCENT)) {

				percentTax = Numbers.getBigDecimalFromString(reader.getElementText(), null);
				
			} else if (XmlTools.isStartElement(reader, XML_PAYMENT_DESC)) {
				
				text = reader.getElementText();
				
			}

		}

		
		// if a tax percentage is given, find a tax account of the booking account's
		// type with that percentage, or create a new one
		if (percentTax != null && bookingAccount != null) {
			
			// If the booking account reports both directions, outgoing wins because it is checked
			// last. If it reports neither, the type stays null: no tax account matches and none is
			// created.
			TaxAccount.AccountType targetType = null;
			if (bookingAccount.isIncomingAccount()) {
				targetType = TaxAccount.AccountType.INCOMING_TAX;
			} 
			if (bookingAccount.isOutgoingAccount()) {
				targetType = TaxAccount.AccountType.OUTGOING_TAX;
			} 
			
			// The first tax account of the matching type whose rate is numerically equal is used.
			// compareTo ignores scale, so 19 and 19.00 match.
			for (TaxAccount taxAccount : taxAccounts) {
				if (taxAccount.getAccountType() == targetType
						&& taxAccount.getPercent().compareTo(percentTax) == 0) {
					// A rate found this way overwrites any tax account number read from the file.
					if (targetType == TaxAccount.AccountType.INCOMING_TAX ) {
						taxIncomingAccountNumber = taxAccount.getAccountNumber();
						break;
					} else if (targetType == TaxAccount.AccountType.OUTGOING_TAX) {
						taxOutgoingAccountNumber = taxAccount.getAccountNumber();
						break;
					}
				}
			}

			if (targetType == TaxAccount.AccountType.INCOMING_TAX 
					&& taxIncomingAccountNumber == -1) {
				// add a new tax account
				AccountList<TaxAccount> incomingTaxAccounts =
						taxAccounts.getFilteredList(new AccountListFilterTaxAccountsByType(
								TaxAccount.AccountType.INCOMING_TAX, false));
				// The new account starts at the lowest number already used by accounts of the same
				// type and steps by 10 to the first free number in the whole list. Example:
				// incoming accounts 1570 and 1580 exist, so 1590 is used.
				int newAccountNumber = getMinimumAccountNumber(incomingTaxAccounts);
				while (taxAccounts.hasAccountNumber(newAccountNumber)) {
					newAccountNumber += 10;
				}
				TaxAccount newTaxAccount = new TaxAccount(
						newAccountNumber, TextPool.getString("textImportedTaxAccount"), 
						percentTax, RoundingStrategy.NONE, true, 
						TaxAccount.AccountType.INCOMING_TAX);
				// Importing has the side effect of extending the caller's tax account list, so
				// later payments with the same rate reuse this account.
				taxAccounts.add(newTaxAccount);
				taxIncomingAccountNumber = newAccountNumber;
			}

			if (targetType == TaxAccount.AccountType.OUTGOING_TAX 
					&& taxOutgoingAccountNumber == -1) {
				// add a new tax account
				AccountList<TaxAccount> outgoingTaxAccounts =
						taxAccounts.getFilteredList(new AccountListFilterTaxAccountsByType(
								TaxAccount.AccountType.OUTGOING_TAX, false));
				int newAccountNumber = getMinimumAccountNumber(outgoingTaxAccounts);
				while (taxAccounts.hasAccountNumber(newAccountNumber)) {
					newAccountNumber += 10;
				}
				TaxAccount newTaxAccount = new TaxAccount(
						newAccountNumber, TextPool.getString("textImportedTaxAccount"), 
						percentTax, RoundingStrategy.NONE, true, 
						TaxAccount.AccountType.OUTGOING_TAX);
				taxAccounts.add(newTaxAccount);
				taxOutgoingAccountNumber = newAccountNumber;
			}
			
		}
		
		// find the tax accounts in the given tax account list
		if (taxIncomingAccountNumber >= 0) {
			// A number that is not in the list makes the lookup result the tax account, which may
			// leave the payment without that tax account.
			taxIncomingAccount = taxAccounts.getByAccountNumber(taxIncomingAccountNumber);
		}
		if (taxOutgoingAccountNumber >= 0) {
			taxOutgoingAccount = taxAccounts.getByAccountNumber(taxOutgoingAccountNumber);
		}
		
		
		// find right amount by cross-check
		Amount amount = null;
		// Each stored amount is converted with the rate and must reproduce both stored gross and
		// net values exactly. The first one that does, in the order gross, net, tax-only, becomes
		// the payment's amount.
		if (percentTax != null && plainAmountInclTax != null && plainAmountExclTax != null) {
			if (amountInclTax != null 
					&& amountInclTax.getAmountIncludingTax(percentTax).compareTo(plainAmountInclTax) == 0
					&& amountInclTax.getAmountExcludingTax(percentTax).compareTo(plainAmountExclTax) == 0) {
				amount = amountInclTax;
			} else if (amountExclTax != null 
					&& amountExclTax.getAmountIncludingTax(percentTax).compareTo(plainAmountInclTax) == 0
					&& amountExclTax.getAmountExcludingTax(percentTax).compareTo(plainAmountExclTax) == 0) {
				amount = amountExclTax;
			} else if (amountTax != null 
					&& amountTax.getAmountIncludingTax(percentTax).compareTo(plainAmountInclTax) == 0
					&& amountTax.getAmountExcludingTax(percentTax).compareTo(plainAmountExclTax) == 0) {
				amount = amountTax;
			}
		}
		// Fallback order is net, then gross, then tax-only, so a net value wins whenever no form
		// passes the cross-check.
		if (amount == null) {
			// can happen, if percent tax is null or if there is no correct value
			if (amountExclTax != null) {
				amount = amountExclTax;
			} else if (amountInclTax != null) {
				amount = amountInclTax;
			} else {
				amount = amountTax;
			}
		}
		
		
		// A payment is only built when booking account, amount and description were all found. Any
		// missing piece makes the whole payment null instead of partially filled.
		if (ObjectUtils.anyIsNull(bookingAccount, amount, text)) {
			return null;
		} else {
			return new DefaultPayment(
					bookingAccount,
					taxIncomingAccount,
					taxOutgoingAccount,
					amount,
					text);
		}
		
	}

	
	/**
	 * Find the minimum account number in an account list. Returns
	 * Integer.MAX_VALUE if list is empty.
	 * @param accountList Account list to lookup minimal account number.
	 * @return Minimal account number in account list.
	 */
	private static int getMinimumAccountNumber(AccountList<? extends Account> accountList) {
		// Integer.MAX_VALUE is the result for an empty list.
		int minAccountNumber = Integer.MAX_VALUE;
		for (Account testAccount : accountList) {
			if (testAccount.getAccountNumber() < minAccountNumber) {
				minAccountNumber = testAccount.getAccountNumber();
			}
		}
		
		return minAccountNumber; 
	}

	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The hash uses account numbers, not account objects, so payments whose accounts share
		// numbers land in the same bucket.
		result = prime * result + ((amount == null) ? 0 : amount.hashCode());
		
		if (this.bookingAccount != null) {
			result = prime * result + this.bookingAccount.getAccountNumber();
		}
		
		if (this.taxAccountIncoming != null) {
			result = prime * result + this.taxAccountIncoming.getAccountNumber();
		}
		
		if (this.taxAccountOutgoing != null) {
			result = prime * result + this.taxAccountOutgoing.getAccountNumber();
		}
		
		result = prime * result + ((text == null) ? 0 : text.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DefaultPayment other = (DefaultPayment) obj;
		if (amount == null) {
			if (other.amount != null)
				return false;
		} else if (!amount.equals(other.amount))
			return false;

		// Accounts are compared on both sides; an unset account only matches an unset account.
		if (!Objects.equals(this.bookingAccount, other.bookingAccount)) {
			return false;
		}

		if (!Objects.equals(this.taxAccountIncoming, other.taxAccountIncoming)) {
			return false;
		}
		if (!Objects.equals(this.taxAccountOutgoing, other.taxAccountOutgoing)) {
			return false;
		}
		
		if (text == null) {
			if (other.text != null)
				return false;
		} else if (!text.equals(other.text))
			return false;
		return true;
	}


	@Override
	public String getTaxInfoAsString() {
		StringBuilder sb = new StringBuilder();
		
		if (taxAccountIncoming != null) {
			// Example output with both accounts at 19 and 7 percent: "19%, 7%". With no tax
			// account the result is an empty string.
			sb.append(taxAccountIncoming.getPercent().toPlainString()).append("%");
			if (taxAccountOutgoing != null) {
				sb.append(", ");
			}
		}
		
		if (taxAccountOutgoing != null) {
			sb.append(taxAccountOutgoing.getPercent().toPlainString()).append("%");
		}
		
		return sb.toString();
	}
	
	
	@Override
	public ReceiptSanityInfo getSanityState() {
		
		ReceiptSanityInfo result = ReceiptSanityInfo.sane();
		
		// Problems are collected, not short-circuited, so one payment can report several states at
		// once.
		if (taxAccountIncoming == null && taxAccountOutgoing == null) {
			result.add(ReceiptSanityState.NO_TAX_ACCOUNT_SET);
		}
		
		if (bookingAccount != null) {
			// Only a lone tax account of the wrong direction is flagged; having both accounts set
			// is not reported here.
			if (bookingAccount.isIncomingAccount() 
					&& taxAccountIncoming == null
					&& taxAccountOutgoing != null) {
				result.add(ReceiptSanityState.OUTGOING_TAX_ON_INCOMING_RECEIPT);
			}
			if (bookingAccount.isOutgoingAccount()
					&& taxAccountIncoming != null
					&& taxAccountOutgoing == null) {
				result.add(ReceiptSanityState.INCOMING_TAX_ON_OUTGOING_RECEIPT);
			}
		}
		
		if (text == null || text.isEmpty()) {
			result.add(ReceiptSanityState.NO_PAYMENT_TEXT);
		}
		
		return result;
	}

	@Override
	public String toString() {
		// The booking account must be set, otherwise this throws.
		return amount + " - " + bookingAccount.getAccountNumber() + " - " + getTaxInfoAsString();
	}
	
}
