package de.fenbebex.eur.accounts;

/**
 * Interface for getting sublist of accounts.
 */
public interface AccountListFilter {

    /**
     * Test for a selected accounts. Selected accounts will be included in the
     * filtered list.
     * @param account
     * An account object to test.
     * @return <code>true</code>, if the account will be returned by the filter,
     * <code>false</code> if the filter rejects the account.
     */
    public boolean selectAccount(Account account);
}
