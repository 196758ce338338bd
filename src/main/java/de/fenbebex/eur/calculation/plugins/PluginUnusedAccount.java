/*
 * Status message for a booking account whose amount or tax was not used, together with its related
 * tax accounts. Only the UNUSED_AMOUNT and UNUSED_TAX kinds are accepted, and both the account and
 * the list must be non-null.
 */
package de.fenbebex.eur.calculation.plugins;

import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.accounts.TaxAccount;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * This is a {@link PluginStatusElement}
 * for accounting issues in a report.
 *
 */
public class PluginUnusedAccount extends PluginStatusElement {

	private final BookingAccount bookingAccount;

	private final List<TaxAccount> taxAccounts;

	public PluginUnusedAccount(StatusElementType errorType,
			BookingAccount bookingAccount, List<TaxAccount> taxAccounts) {
		super(errorType);
		// Any other kind, such as RECURSION, is rejected here, after the superclass has already
		// refused null.
		if (!(errorType == StatusElementType.UNUSED_AMOUNT
				|| errorType == StatusElementType.UNUSED_TAX)) {
			throw new IllegalArgumentException(
					"Wrong error type on PluginUnusedAccountError");
		}

		this.bookingAccount = Objects.requireNonNull(bookingAccount);
		this.taxAccounts = Objects.requireNonNull(taxAccounts);

	}

	public BookingAccount getBookingAccount() {
		return bookingAccount;
	}

	public List<TaxAccount> getTaxAccounts() {
		return taxAccounts;
	}

	@Override
	public String toString() {
		// With an empty tax list the message is empty. Otherwise the template gets the booking
		// account number and the tax account numbers joined by a comma and space, so tax accounts
		// 1 and 2 give '1, 2'.
		if (taxAccounts == null || taxAccounts.isEmpty()) {
			return ""; //$NON-NLS-1$
		}
		String taxAccountNumbers = taxAccounts.stream()
				.map(a -> Integer.toString(a.getAccountNumber()))
				.collect(Collectors.joining(", ")); //$NON-NLS-1$
		return String.format(getErrorType().getMessageTemplate(),
				bookingAccount.getAccountNumber(), taxAccountNumbers);
	}

}
