/*
 * Combo box of accounts. When allowEmpty is set, it can put a leading placeholder entry first: a
 * copy of the first account with number 0 and an empty name. A separate list of the real accounts,
 * without the placeholder, is kept for selecting by account or by number. getSelectedAccount
 * treats the placeholder, or any account number not above 0, as no selection.
 */
package de.fenbebex.eur.accounts.gui;

import de.fenbebex.eur.accounts.Account;
import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.guitools.components.AutoLengthPopupComboBox;

import java.awt.Dimension;
import java.awt.event.ItemEvent;

import javax.swing.DefaultComboBoxModel;

import net.nextencia.dj.swingsuite.JWidePopupComboBox;

public class AccountComboBox<T extends Account> extends JWidePopupComboBox<T> {

	private AccountList<Account>	accountList;

	private boolean					allowEmpty;

	/**
	 * accountList stays null until setAccountList is called, so setFirstAccount and the
	 * setSelectedAccount methods need that call first.
	 */
	public AccountComboBox() {
		initComponent();
	}

	public AccountComboBox(AccountList<T> accountList, boolean allowEmpty) {
		super(new DefaultComboBoxModel<>());
		this.allowEmpty = allowEmpty;
		setAccountList(accountList);
		initComponent();
	}

	private void initComponent() {
		setToolTipText(TextPool.getString("tooltipInputAccount"));
		setPreferredWidth(400, true);
		AutoLengthPopupComboBox.extendComboBoxPopup(this);
	}

	public void setAccountList(AccountList<T> accountList) {
		setModel(new DefaultComboBoxModel<>());
		setRenderer(AccountRendererFactory.getRendererFor(accountList, this));
		this.accountList = new AccountList<>();
		// The placeholder is added only when allowEmpty is set and the list is non-empty. For an
		// empty list the box stays empty.
		if (allowEmpty && (accountList.size() > 0)) {
			// Works on a copy, so the real first account keeps its number and name.
			T firstAccount = (T) accountList.get(0).getCopy();
			firstAccount.setAccountNumber(0);
			firstAccount.setAccountName("");
			addItem(firstAccount);
		}
		for (T account : accountList) {
			addItem(account);
			this.accountList.add(account);
		}
	}

	public T getSelectedAccount() {
		Account account = (Account) getSelectedItem();
		// The placeholder has number 0, so it yields null here and -1 from
		// getSelectedAccountNumber.
		if ((account != null) && (account.getAccountNumber() > 0)) {
			return (T) account;
		}
		return null;
	}

	public void setFirstAccount() {
		if (accountList.size() > 0) {
			setSelectedAccount(accountList.get(0));
		}
	}

	public int getSelectedAccountNumber() {
		Account account = getSelectedAccount();
		if (account != null) {
			return account.getAccountNumber();
		}
		return -1;
	}

	public void setSelectedAccount(Account account) {
		// With allowEmpty, a null argument selects the placeholder at index 0.
		if ((account == null) && allowEmpty && (getItemCount() > 0)) {
			setSelectedIndex(0);
		}
		if (accountList.contains(account)) {
			setSelectedItem(account);
		}
	}

	/**
	 * Selects the first real account with the given number. If no account matches, the selection
	 * stays as it is.
	 */
	public void setSelectedAccount(int accountNumber) {
		for (Account account : accountList) {
			if (account.getAccountNumber() == accountNumber) {
				setSelectedAccount(account);
				break;
			}
		}
	}

	@Override
	public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		return new Dimension(getPreferredWidth(), d.height);
	}

	@Override
	public Dimension getMinimumSize() {
		return this.getPreferredSize();
	}

	@Override
	public void setEnabled(boolean newState) {
		// A DESELECTED item event is fired whenever the enabled state actually changes, so item
		// listeners also react to enabling and disabling.
		boolean oldState = isEnabled();
		super.setEnabled(newState);
		// fire event, if status changed
		if (oldState != newState) {
			fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, getSelectedItem(), ItemEvent.DESELECTED));
		}
	}

}
