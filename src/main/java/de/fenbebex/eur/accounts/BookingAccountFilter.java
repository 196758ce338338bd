/*
 * Provides shared, prebuilt filters that select booking accounts by incoming or outgoing type.
 */
package de.fenbebex.eur.accounts;

public class BookingAccountFilter {
	/**
	 * Each pair differs only in the boolean: true for the VISIBLE filter, false for the ALL one.
	 */
	public static final AccountListFilter FILTER_INCOMING_ALL = new AccountListFilterBookingAccountsByType(BookingAccount.AccountType.INCOMING_ACCOUNT, false);
	public static final AccountListFilter FILTER_INCOMING_VISIBLE = new AccountListFilterBookingAccountsByType(BookingAccount.AccountType.INCOMING_ACCOUNT, true);
	public static final AccountListFilter FILTER_OUTGOING_ALL = new AccountListFilterBookingAccountsByType(BookingAccount.AccountType.OUTGOING_ACCOUNT, false);
	public static final AccountListFilter FILTER_OUTGOING_VISIBLE = new AccountListFilterBookingAccountsByType(BookingAccount.AccountType.OUTGOING_ACCOUNT, true);
}
