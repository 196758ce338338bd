/*
 * Account list with multiple-interval selection. setAccountList installs a fresh AccountListModel
 * and a matching renderer from AccountRendererFactory.
 */
package de.fenbebex.eur.accounts.gui;

import de.fenbebex.eur.accounts.Account;
import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.gui.TextPool;

import java.util.List;

import javax.swing.JList;
import javax.swing.ListSelectionModel;

public class AccountListBox<T extends Account> extends JList<T> {

	/**
	 * Has no account model or account renderer until setAccountList is called.
	 */
	public AccountListBox() {
		initComponent();
	}

	public AccountListBox(AccountList<T> accountList) {
		// The model built in the super call is replaced at once by setAccountList, which also
		// installs the renderer.
		super(new AccountListModel<>(accountList));
		setAccountList(accountList);
		initComponent();
	}

	private void initComponent() {
		setToolTipText(TextPool.getString("tooltipInputAccount"));
		getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	}

	public void setAccountList(AccountList<T> accountList) {
		setModel(new AccountListModel<>(accountList));
		setCellRenderer(AccountRendererFactory.getRendererFor(accountList, this));
	}

	public List<T> getSelectedAccounts() {
		return getSelectedValuesList();
	}

}
