/*
 * Keeps accounts whose visible flag is set; AccountList.getFilteredList() uses it.
 */
package de.fenbebex.eur.accounts;

/**
 * Selects visible accounts, only.
 */
public class AccountListFilterVisibleAccounts implements AccountListFilter {

    @Override
    public boolean selectAccount(Account account) {
        return account.isVisible();
    }

}
