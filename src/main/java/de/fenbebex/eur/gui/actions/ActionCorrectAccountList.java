/*
 * Assigns a type to every booking account that is marked neither incoming nor outgoing, after the
 * user confirms, and lists each change. The direction comes from the account number and is added
 * to the account's existing type set. The resulting set is named in a summary by matching it
 * against four known combinations. Afterwards the table model is refreshed and marked changed, and
 * the action disables itself.
 */
package de.fenbebex.eur.gui.actions;

import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.accounts.BookingAccount.AccountType;
import de.fenbebex.eur.accounts.gui.BookingAccountTableModel;
import de.fenbebex.eur.gui.TextPool;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class ActionCorrectAccountList extends AbstractAction {

	private final Component parent;
	private final AccountList<BookingAccount> accountList;
	private final BookingAccountTableModel model;
	
	public ActionCorrectAccountList(Component parent, AccountList<BookingAccount> accountList, BookingAccountTableModel model) {
		super(TextPool.getString("buttonCorrectAccountList"));
		this.parent = parent;
		this.model = model;
		this.accountList = accountList;
	}
	
	public void actionPerformed(ActionEvent e) {
		int res = JOptionPane.showConfirmDialog(parent,
				TextPool.getString("msgAboutToCorrectAccountList"),
				TextPool.getString("titleCorrectAccountList"),
				JOptionPane.OK_CANCEL_OPTION);
		if(res == JOptionPane.OK_OPTION) {
			// These labels line up by index with accountTypeValues below, so both lists must keep
			// the same order.
			String[] accountTypes = {
					TextPool.getString("accountTypeSpending"),
					TextPool.getString("accountTypeIncome"),
					TextPool.getString("accountTypeSpendingTax"),
					TextPool.getString("accountTypeIncomeTax")
			};
			List<Set<AccountType>> accountTypeValues = new ArrayList<Set<AccountType>>();
			accountTypeValues.add(EnumSet.of(AccountType.OUTGOING_ACCOUNT));
			accountTypeValues.add(EnumSet.of(AccountType.INCOMING_ACCOUNT));
			accountTypeValues.add(EnumSet.of(AccountType.OUTGOING_ACCOUNT, AccountType.TAX_ACCOUNT));
			accountTypeValues.add(EnumSet.of(AccountType.INCOMING_ACCOUNT, AccountType.TAX_ACCOUNT));
			StringBuilder result =
				new StringBuilder(TextPool.getString("msgCorrectedAccountList"));
			for(BookingAccount a: accountList) {
				// Accounts already marked incoming or outgoing are left alone and not listed.
				if(a.isIncomingAccount() == false && a.isOutgoingAccount() == false) {
					// accounts below 500 are treated as spending accounts, the rest as income accounts
					if(a.getAccountNumber() < 500) {
						// Example: account 420 with {TAX_ACCOUNT} becomes {OUTGOING_ACCOUNT,
						// TAX_ACCOUNT}, and account 800 with an empty set becomes
						// {INCOMING_ACCOUNT}. The extended set is written back through
						// setAccountType.
						Set<AccountType> type = a.getAccountType(); 
						type.add(AccountType.OUTGOING_ACCOUNT);
						a.setAccountType(type);
					} else {
						Set<AccountType> type = a.getAccountType(); 
						type.add(AccountType.INCOMING_ACCOUNT);
						a.setAccountType(type);
					}
					result.append(a.getAccountNumber()).append(": ");
					// Set equality picks the label. In the examples above, 420 matches index 2
					// (spending tax) and 800 matches index 1 (income). A set matching none of the
					// four gets only the number and colon, with no line break.
					for(int i = 0; i < accountTypeValues.size(); i++) {
						if(a.getAccountType().equals(accountTypeValues.get(i))) {
							result.append(accountTypes[i]).append('\n'); 
							break;
						}
					}
				}
			}
			JOptionPane.showMessageDialog(parent,
					result.toString(),
					TextPool.getString("titleCorrectAccountList"),
					JOptionPane.INFORMATION_MESSAGE);
			model.fireTableDataChanged();
			model.setChanged();
			// Disabled after one run, so this instance cannot apply the correction again.
			setEnabled(false);
		}
	}

}
