/*
 * Accepts a tax account whose type is identical to the chosen type, optionally requiring
 * visibility; booking and other accounts are rejected.
 */
package de.fenbebex.eur.accounts;

/**
 * Selects tax accounts (of a given tax account type), only.
 */
public class AccountListFilterTaxAccountsByType implements AccountListFilter {

    private final TaxAccount.AccountType selectType;
    private final boolean onlyVisible;

    public AccountListFilterTaxAccountsByType(TaxAccount.AccountType type, boolean onlyVisible) {
        this.selectType = type;
        this.onlyVisible = onlyVisible;
    }

    @Override
    public boolean selectAccount(Account account) {
        // The visibility check runs first, so with onlyVisible set a hidden account is rejected
        // whatever its class.
        if (onlyVisible && !account.isVisible()) {
            return false;
        }
        if (account instanceof TaxAccount) {
            TaxAccount a = (TaxAccount) account;
            return a.getAccountType() == selectType;
        } else {
            return false;
        }
    }

}
