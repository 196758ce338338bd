/*
 * Base Swing table model over an AccountList plus a collection of account numbers that count as in
 * use. Adding, removing or replacing data changes the list, raises a changed flag and posts the
 * matching table event to the event queue with invokeLater.
 */
package de.fenbebex.eur.accounts.gui;

import de.fenbebex.eur.accounts.Account;
import de.fenbebex.eur.accounts.AccountList;

import java.util.Collection;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public abstract class AbstractAccountTableModel<T extends Account> extends AbstractTableModel {

	protected AccountList<T>		accountList;

	protected Collection<Integer>	accountsUsed;

	/**
	 * Set to true by every edit. No method here resets it to false.
	 */
	private boolean					changed;

	public AbstractAccountTableModel(AccountList<T> accountList, Collection<Integer> accountsUsed) {
		this.accountList = accountList;
		this.accountsUsed = accountsUsed;
	}

	public boolean hasChanged() {
		return changed;
	}

	public void setChanged() {
		changed = true;
	}

	@Override
	public int getRowCount() {
		if (accountList != null) {
			return accountList.size();
		}
		return 0;
	}

	public void addItem(T account) {
		accountList.add(account);
		// The row is looked up after the add. If the list already holds an equal account, indexOf
		// reports the first match.
		final int i = accountList.indexOf(account);
		// The event fires later on the event dispatch thread, so the row index is captured now in
		// a final local.
		SwingUtilities.invokeLater(() -> {
			fireTableRowsInserted(i, i);
		});
		setChanged();
	}

	public void removeItem(final int row) {
		accountList.remove(row);
		SwingUtilities.invokeLater(() -> {
			fireTableRowsDeleted(row, row);
		});
		setChanged();
	}

	/**
	 * The accountsUsed argument replaces the current usage collection.
	 */
	public void setAccountList(AccountList<T> newList, Collection<Integer> accountsUsed) {
		setChanged();
		this.accountList = newList;
		this.accountsUsed = accountsUsed;
		SwingUtilities.invokeLater(() -> {
			fireTableDataChanged();
		});
	}

	public T getAccount(int row) {
		// A row outside 0 to size-1 yields null rather than an exception.
		if ((row >= 0) && (row < accountList.size())) {
			return accountList.get(row);
		}
		return null;
	}

	private boolean isAccountUsed(int accountNumber) {
		// A null usage collection means every account counts as used.
		if (accountsUsed == null) {
			return true;
		}
		return accountsUsed.contains(accountNumber);
	}

	protected boolean isAccountUsed(T account) {
		return isAccountUsed(account.getAccountNumber());
	}

}
