/*
 * Accepts a booking account whose account type contains the chosen type, optionally only when it
 * is visible; any other account is rejected.
 */
package de.fenbebex.eur.accounts;

/**
 * Filter for booking accounts by account type
 */
public class AccountListFilterBookingAccountsByType implements AccountListFilter {

    private final BookingAccount.AccountType selectType;

    private final boolean onlyVisible;

    public AccountListFilterBookingAccountsByType(BookingAccount.AccountType type, boolean onlyVisible) {
        this.selectType = type;
        this.onlyVisible = onlyVisible;
    }

    @Override
    public boolean selectAccount(Account account) {
        if (onlyVisible && !account.isVisible()) {
            return false;
        }
        if (account instanceof BookingAccount) {
            BookingAccount a = (BookingAccount) account;
            // Matching uses contains rather than the equality test of the tax filter.
            return a.getAccountType().contains(selectType);
        } else {
            return false;
        }
    }

}
