/*
 * Combo box model filled with each booking account of the given list, in list order.
 */
package de.fenbebex.eur.accounts.gui;

import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.accounts.BookingAccount;

import javax.swing.DefaultComboBoxModel;

public class AccountComboBoxModel extends DefaultComboBoxModel<BookingAccount> {

	public AccountComboBoxModel(AccountList<BookingAccount> accountList) {
		for (BookingAccount account : accountList) {
			addElement(account);
		}
	}

}
