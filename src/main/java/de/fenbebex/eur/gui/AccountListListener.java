package de.fenbebex.eur.gui;

import de.fenbebex.eur.accounts.AccountList;

/**
 * An interface for observers that have an account list, so that they can react
 * when the accountlist changes.
 * 
 *
 */
public interface AccountListListener {
	
	/**
	 * A new account list has been set. Any component that has its own copy of the AccountList
	 * must react now by replacing the old account list by this new one.
	 * 
	 * @param accountList the new account list
	 */
	public void accountListHasChanged(AccountList accountList);
}
