/*
 * Puts one tax account on every payment of the given receipts. Each payment is rebuilt through
 * PaymentFactory, with the new account replacing the incoming side, the outgoing side, or both, as
 * the account's own flags say. The receipt's payments are then swapped as a whole. No undo edits
 * are recorded, and the undo history is cleared afterwards.
 */
package de.fenbebex.eur.gui.actions;

import de.fenbebex.eur.accounts.TaxAccount;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.payment.Payment;
import de.fenbebex.eur.receipt.payment.PaymentFactory;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractAction;

public class ActionDiagnosticChangeTax extends AbstractAction {

	private final List<AbstractReceipt> receipts = new ArrayList<>();
	
	private TaxAccount newTax;
	
	private final DataCenter dataCenter;
	
	/**
	 * Builds the menu text from the tax direction and the account name; only the public
	 * constructors fill the receipt list and set newTax.
	 */
	private ActionDiagnosticChangeTax(DataCenter dataCenter, TaxAccount taxAccount) {
		
		super((taxAccount.isIncomingTax() ? TextPool.getString("menuDiagnosticChangeTaxIncoming") : TextPool.getString("menuDiagnosticChangeTaxOutgoing"))
				+ " \"" + taxAccount.toString() + "\"");
		
		this.dataCenter = dataCenter;
	}

	public ActionDiagnosticChangeTax(DataCenter dataCenter, AbstractReceipt receipt, TaxAccount taxAccount) {
		
		this(dataCenter, taxAccount);
		
		
		receipts.add(receipt);
		newTax = taxAccount;
	}
	
	public ActionDiagnosticChangeTax(DataCenter dataCenter, List<AbstractReceipt> receipts, TaxAccount taxAccount) {
		
		this(dataCenter, taxAccount);
		
		// Copies the caller's receipts into this action's own list.
		this.receipts.addAll(receipts);
		newTax = taxAccount;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		
		for (AbstractReceipt receipt : receipts) {
			
			Collection<Payment> oldPayments = receipt.getPayments();
			Collection<Payment> newPayments = new ArrayList<Payment>(oldPayments.size());
			
			for (Payment p : oldPayments) {
				
				TaxAccount taxIncoming = p.getTaxAccountIncoming();
				TaxAccount taxOutgoing = p.getTaxAccountOutgoing();
				
				// Example: an incoming tax account replaces only the incoming side and keeps each
				// payment's outgoing account, while an account flagged both ways replaces both.
				if (newTax.isIncomingTax()) {
					taxIncoming = newTax;
				}
				if (newTax.isOutgoingTax()) {
					taxOutgoing = newTax;
				}
				
				Payment newPayment = PaymentFactory.createPaymentFromPaymentAndNewTaxAccounts(p, taxIncoming, taxOutgoing);
				newPayments.add(newPayment);
			}
			
			receipt.setPayments(newPayments);
			receipt.notifyObservers();
		}

		dataCenter.getUndoManager().discardAllEdits();
	}

}
