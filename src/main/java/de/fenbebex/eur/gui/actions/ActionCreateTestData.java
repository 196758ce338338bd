/*
 * Fills the open data set with 10,000 random simple receipts for testing. Each pass picks a random
 * booking account, a net amount, and a day and month in 2010, which the business year then moves.
 * An outgoing account gets a random outgoing tax account and an incoming one a random incoming tax
 * account, and the tax is derived from that account's percent. All adds run between
 * startBulkInsert and endBulkInsert on the receipt group manager.
 */
package de.fenbebex.eur.gui.actions;

import de.fenbebex.datetools.Date;
import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.accounts.TaxAccount;
import de.fenbebex.eur.accounts.TaxAccountFilter;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.receipt.ReceiptFactory;
import de.fenbebex.eur.receipt.payment.Payments;

import java.awt.event.ActionEvent;
import java.math.BigDecimal;

import javax.swing.AbstractAction;

public class ActionCreateTestData extends AbstractAction {

	private final DataCenter dataCenter;
	
	public ActionCreateTestData(DataCenter dataCenter) {
		super("Testdaten erzeugen");

		this.dataCenter = dataCenter;
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		final AccountList<BookingAccount> bookingAccounts = dataCenter.getBookingAccountList();
		final AccountList<TaxAccount> incomingTaxAccounts = TaxAccountFilter.getIncomingTaxAccounts(dataCenter, false);
		final AccountList<TaxAccount> outgoingTaxAccounts = TaxAccountFilter.getOutgoingTaxAccounts(dataCenter, false);

		dataCenter.getReceiptGroupManager().startBulkInsert();
		for (int i = 0; i < 10000; i++) {
		
			double rAccount = Math.random();
			// Math.random() is below 1, so the index runs from 0 to size - 1.
			BookingAccount a = bookingAccounts.get((int)Math.floor(rAccount * bookingAccounts.size()));
			
			double rValue = Math.random();
			// Whole cents from 0 to 9999 are scaled to two decimals: a draw of 0.12345 gives 1234,
			// so 12.34.
			BigDecimal amountExcludingTax = new BigDecimal(Math.floor(rValue * 10000d)).scaleByPowerOfTen(-2);
			
			double rDay = Math.random();
			// Days stop at 28 so that every month gives a valid date.
			int day = (int)Math.floor(rDay * 28d) + 1;
	
			double rMonth = Math.random();
			int month = (int)Math.floor(rMonth * 12d) + 1;
			
			final Date d = dataCenter.getBusinessYear().moveDate(Date.getDate(2010, month, day));
			
	
			// The two checks are independent, so an account that is both outgoing and incoming
			// gets two receipts with the same number i+1.
			if (a.isOutgoingAccount()) {
	
				TaxAccount taxAccount = outgoingTaxAccounts.get((int)Math.floor(Math.random() * outgoingTaxAccounts.size()));
				BigDecimal amountTax = Payments.taxAmountFromAmountExcludingTax(amountExcludingTax, taxAccount.getPercent());
	
				dataCenter.getReceiptGroupManager().add(ReceiptFactory.createSimpleReceipt(i+1, d, "", a, null, taxAccount, amountExcludingTax, amountTax, "Testbuchung " + (i+1)));
			}
	
	
			if (a.isIncomingAccount()) {
	
				TaxAccount taxAccount = incomingTaxAccounts.get((int)Math.floor(Math.random() * incomingTaxAccounts.size()));
				BigDecimal amountTax = Payments.taxAmountFromAmountExcludingTax(amountExcludingTax, taxAccount.getPercent());
	
				dataCenter.getReceiptGroupManager().add(ReceiptFactory.createSimpleReceipt(i+1, d, "", a, null, taxAccount, amountExcludingTax, amountTax, "Testbuchung " + (i+1)));
			}
	
		}
		dataCenter.getReceiptGroupManager().endBulkInsert();
	}

}
