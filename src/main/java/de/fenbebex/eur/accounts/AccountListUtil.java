/*
 * Finds the first booking account in a list whose type set contains the given type, else null.
 */
package de.fenbebex.eur.accounts;

public class AccountListUtil {

	private AccountListUtil() {
	}

	public static BookingAccount firstAccountOfType(AccountList<BookingAccount> accountList, BookingAccount.AccountType type) {
		return accountList.stream().filter((account) -> account.getAccountType().contains(type)).findFirst().orElse(null);
	}

}
