package de.fenbebex.eur.gui;

import de.fenbebex.eur.accounts.Account;
import de.fenbebex.eur.accounts.AccountFactory;
import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.accounts.gui.AccountComboBox;
import de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

/**
 * Lets the user pick one account from a copy of the given list, with an extra first entry numbered
 * 0 that stands for all accounts.
 */
public class AccountSelectionPanel<T extends Account> extends AbstractStandardDialogPanel
{
    private final AccountComboBox<T> accountInput;
    private final AccountList<T> accountList = new AccountList<>();
    private Account selectedAccount;

    /**
     * Standard constructor. Copies the given accounts and creates the account selection combo box.
     *
     * @param accountList account list to use
     */
    public AccountSelectionPanel(AccountList<T> accountList)
    {
        // Copies the entries so the dummy inserted later never lands in the caller's list.
        this.accountList.addAll(accountList);
        accountInput = new AccountComboBox<>();

        setLayout(new BorderLayout());
        add(BorderLayout.CENTER, accountInput);

        setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleAccountSelectionDialog")));
    }


    /**
     * Fills the account selection combo box.
     * Adds a dummy account standing for all accounts in front of the real accounts.
     */
    @Override
    public void dialogOpens()
    {
        // create "dummy" account with value 0
        T accountFirst = accountList.get(0);
        // Needs at least one real account: an empty list makes get(0) fail. The dummy is built
        // from the first account's class so it has the same type T as the rest.
        T accountAll = AccountFactory.createAccount((Class<T>)accountFirst.getClass(), 0, TextPool.getString("labelAllAccounts"));
        // Inserted on every call, so opening the dialog twice adds a second "all accounts" entry.
        accountList.add(0, accountAll);

        // set account list as combo box data provider
        accountInput.setAccountList(accountList);
    }


    /**
     * Saves the selected account.
     */
    @Override
    public void saveDialogData()
    {
        selectedAccount = (Account)accountInput.getSelectedItem();

        // if user selected "dummy" account with number = 0 then remove selection
        if (selectedAccount.getAccountNumber() <= 0)
        {
            // A null result means "all accounts"; callers of getSelectedAccount must expect null.
            selectedAccount = null;
        }
    }

    /**
     * Returns user selected account.
     *
     * @return user selected account with generics type
     */
    @SuppressWarnings("unchecked")
    public T getSelectedAccount()
    {
        return (T)selectedAccount;
    }

    /**
     * {@inheritDoc }
     *
     * @return localized string as title of the dialog
     */
    @Override
    public String getTitle()
    {
        return TextPool.getString("titleAccountSelectionDialog");
    }
}
