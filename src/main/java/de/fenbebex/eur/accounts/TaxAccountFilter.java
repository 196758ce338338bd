/*
 * Provides ready-made filters that pick tax accounts by type, either all of them or only the
 * visible ones. It also provides lookups that use those filters on an account list or on the
 * DataCenter's tax account list. When the visible-only lookup finds nothing, it falls back to
 * every account of that type.
 */
package de.fenbebex.eur.accounts;

import de.fenbebex.eur.data.DataCenter;

public class TaxAccountFilter {

	public static final AccountListFilter FILTER_INCOMING_ALL = new AccountListFilterTaxAccountsByType(TaxAccount.AccountType.INCOMING_TAX, false);

	public static final AccountListFilter FILTER_INCOMING_VISIBLE = new AccountListFilterTaxAccountsByType(TaxAccount.AccountType.INCOMING_TAX, true);

	public static final AccountListFilter FILTER_OUTGOING_ALL = new AccountListFilterTaxAccountsByType(TaxAccount.AccountType.OUTGOING_TAX, false);

	public static final AccountListFilter FILTER_OUTGOING_VISIBLE = new AccountListFilterTaxAccountsByType(TaxAccount.AccountType.OUTGOING_TAX, true);

	/**
	 * Example: if every incoming account is hidden, a call with onlyVisible true still returns all
	 * of those hidden accounts. The result is empty only when the list holds no incoming account
	 * at all.
	 */
	public static AccountList<TaxAccount> getIncomingTaxAccounts(AccountList<TaxAccount> accountList, boolean onlyVisible) {
		AccountList<TaxAccount> result = accountList.getFilteredList(onlyVisible ? FILTER_INCOMING_VISIBLE : FILTER_INCOMING_ALL);
		if (result.size() == 0) {
			result = accountList.getFilteredList(FILTER_INCOMING_ALL);
		}
		return result;
	}

	public static AccountList<TaxAccount> getIncomingTaxAccounts(DataCenter dataCenter, boolean onlyVisible) {
		return getIncomingTaxAccounts(dataCenter.getTaxAccountList(), onlyVisible);
	}

	public static AccountList<TaxAccount> getOutgoingTaxAccounts(AccountList<TaxAccount> accountList, boolean onlyVisible) {
		AccountList<TaxAccount> result = accountList.getFilteredList(onlyVisible ? FILTER_OUTGOING_VISIBLE : FILTER_OUTGOING_ALL);
		if (result.size() == 0) {
			result = accountList.getFilteredList(FILTER_OUTGOING_ALL);
		}
		return result;
	}

	public static AccountList<TaxAccount> getOutgoingTaxAccounts(DataCenter dataCenter, boolean onlyVisible) {
		return getOutgoingTaxAccounts(dataCenter.getTaxAccountList(), onlyVisible);
	}

}
