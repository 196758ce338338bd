package de.fenbebex.eur;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.datetools.Date;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.accounts.TaxAccount;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.receipt.ReceiptFactory;
import de.fenbebex.eur.receipt.SimpleReceipt;
import de.fenbebex.eur.receipt.payment.Payments;

import java.math.BigDecimal;

/**
 * Builds small year files for tests through the program's own classes, with the default account
 * lists that File ▸ New project uses.
 */
public final class TestData {

	/** Tax account of the standard list for 19 % input tax (outgoing receipts). */
	public static final int TAX_OUTGOING_19 = 100;
	/** Tax account of the standard list for 19 % output tax (incoming receipts). */
	public static final int TAX_INCOMING_19 = 500;

	private TestData () {
	}

	/**
	 * A new, empty file for the calendar year {@code year}.
	 */
	public static DataCenter newYear (int year) {
		DataCenter dataCenter = DataCenter.create ();
		dataCenter.setBusinessYear (BusinessYear.getBusinessYear (year));
		// as the ProjectAssistant does once the year is set: the pool of the year made on creation goes
		dataCenter.getPoolManager ().removeAllPools ();
		return dataCenter;
	}

	/**
	 * Adds a simple receipt with the next free number and 19 % tax.
	 * @param net the amount excluding tax, e.g. "12.50"
	 */
	public static SimpleReceipt addReceipt (DataCenter dataCenter, Date date, int bookingAccount, String net, String text) {
		BookingAccount account = dataCenter.getBookingAccountList ().getByAccountNumber (bookingAccount);
		// The 19 % account follows the booking account: incoming accounts get 500, all others 100.
		TaxAccount tax = dataCenter.getTaxAccountList ().getByAccountNumber (account.isIncomingAccount () ? TAX_INCOMING_19 : TAX_OUTGOING_19);
		// BigDecimal from a string keeps the written scale: "12.50" has scale 2.
		BigDecimal amount = new BigDecimal (net);
		SimpleReceipt r = ReceiptFactory.createSimpleReceipt (
				dataCenter.getReceiptNumberManager ().getNextReceiptNumber (), date, "", account, null, tax,
				amount, Payments.taxAmountFromAmountExcludingTax (amount, tax.getPercent ()), text);
		// The receipt is part of the file only once added; the returned receipt is already in it.
		dataCenter.getReceiptGroupManager ().add (r);
		return r;
	}

	/**
	 * Adds a simple receipt with the next free number on the given tax account of the standard list
	 * (e.g. 510 for 7 % output tax, 110 for 7 % input tax); the tax goes to the incoming or outgoing
	 * side as the tax account says.
	 * @param net the amount excluding tax, e.g. "12.50"
	 */
	public static SimpleReceipt addReceipt (DataCenter dataCenter, Date date, int bookingAccount, int taxAccount, String net, String text) {
		BookingAccount account = dataCenter.getBookingAccountList ().getByAccountNumber (bookingAccount);
		// Unlike the other overload, the tax account is taken as given, whatever the booking
		// account.
		TaxAccount tax = dataCenter.getTaxAccountList ().getByAccountNumber (taxAccount);
		BigDecimal amount = new BigDecimal (net);
		SimpleReceipt r = ReceiptFactory.createSimpleReceipt (
				dataCenter.getReceiptNumberManager ().getNextReceiptNumber (), date, "", account,
				tax.isIncomingTax () ? tax : null, tax.isIncomingTax () ? null : tax,
				amount, Payments.taxAmountFromAmountExcludingTax (amount, tax.getPercent ()), text);
		dataCenter.getReceiptGroupManager ().add (r);
		return r;
	}
}
