package de.fenbebex.eur.accounts.gui;

import de.fenbebex.eur.accounts.Account;
import de.fenbebex.eur.accounts.AccountList;

import javax.swing.DefaultListModel;

/**
 * This list model is for a combo boxes containing accounts.
 *
 * @param <T> The account type: Either {@link BookingAccount} or {@link TaxAccount}
 * @see AccountList
 * @see BookingAccount
 * @see TaxAccount
 * @see Account
 */
public class AccountListModel<T extends Account> extends DefaultListModel<T> {

    /**
     * constructor - take all elements from accountList
     *
     * @param accountList The account list
     */
    public AccountListModel(AccountList<T> accountList) {
        super();
        // Copies the entries once, in iteration order; later changes to accountList are not
        // reflected in this model.
        for (T entry : accountList) {
            addElement(entry);
        }
    }
}
