/*
 * Keeps one booking-account combo box and two tax-account combo boxes (incoming and outgoing)
 * consistent. Selecting a booking account enables the tax input that matches its direction,
 * disables the other one, and can preselect the booking account's related tax accounts. Selecting
 * a tax account that allows double tax enables the opposite input; selecting one that does not
 * allow it resets the opposite input to index 0 and disables it. The constructor registers
 * listeners on all three boxes and applies the rules once. While suspended, every listener returns
 * without acting.
 */
package de.fenbebex.eur.receipt.gui;

import de.fenbebex.eur.accounts.Account;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.accounts.TaxAccount;
import de.fenbebex.eur.accounts.gui.AccountComboBox;
import de.fenbebex.guitools.events.ItemEvents;

/**
 * Defines the interdependencies between a BookingAccount input and two TaxAccount inputs.
 */
public class TaxAccountEnabler {

	private final AccountComboBox<BookingAccount> bookingAccountInput;
	private final AccountComboBox<TaxAccount> taxAccountIncomingInput;
	private final AccountComboBox<TaxAccount> taxAccountOutgoingInput;

	private boolean suspended;
	/**
	 * The booking account last processed, used to ignore repeated selection events for the same
	 * account.
	 */
	private BookingAccount previousBookingAccount;

	public TaxAccountEnabler(final AccountComboBox<BookingAccount> bookingAccountInput,
							 final AccountComboBox<TaxAccount> taxAccountIncomingInput,
							 final AccountComboBox<TaxAccount> taxAccountOutgoingInput) {
		this.bookingAccountInput = bookingAccountInput;
		this.taxAccountIncomingInput = taxAccountIncomingInput;
		this.taxAccountOutgoingInput = taxAccountOutgoingInput;
		ItemEvents.onItemSelected(bookingAccountInput, e -> bookingAccountSelected(true));
		ItemEvents.onItemSelected(taxAccountIncomingInput, e -> taxAccountIncomingSelected());
		ItemEvents.onItemSelected(taxAccountOutgoingInput, e -> taxAccountOutgoingSelected());
		init(true);
	}

	/**
	 * With false, the current tax selections are kept and only the enabled states are adjusted;
	 * nothing happens if the selected booking account equals the one last processed.
	 */
	public void init(final boolean selectTaxAccounts) {
		bookingAccountSelected(selectTaxAccounts);
	}

	private void bookingAccountSelected(final boolean selectTaxAccounts) {
		if(suspended)
			return;
		BookingAccount bookingAccount = bookingAccountInput.getSelectedAccount();
		// nothing to do if the booking account did not actually change
		if(Account.accountsEqual(bookingAccount, previousBookingAccount))
			return;
		previousBookingAccount = bookingAccount;
		if(bookingAccount == null) {
			taxAccountIncomingInput.setSelectedIndex(0);
			taxAccountIncomingInput.setEnabled(false);
			taxAccountOutgoingInput.setSelectedIndex(0);
			taxAccountOutgoingInput.setEnabled(false);
		}
		else {
			if(bookingAccount.isIncomingAccount()) {
				taxAccountIncomingInput.setEnabled(true);
				if(selectTaxAccounts)
					taxAccountOutgoingInput.setSelectedIndex(0);
				taxAccountOutgoingInput.setEnabled(false);
				// Runs after the outgoing input is disabled, so an incoming account that allows
				// double tax enables it again.
				taxAccountIncomingSelected();
				if(selectTaxAccounts) {
					// Incoming goes first; if this selection triggers the incoming listener and
					// enables the outgoing input, the outgoing preselection below can then apply.
					setRelatedIncomingTaxAccount(bookingAccount);
					setRelatedOutgoingTaxAccount(bookingAccount);
				}
			}
			// A plain if rather than else-if, so an account that is both incoming and outgoing
			// runs both branches and the outgoing branch decides the final state.
			if(bookingAccount.isOutgoingAccount()) {
				taxAccountOutgoingInput.setEnabled(true);
				if(selectTaxAccounts)
					taxAccountIncomingInput.setSelectedIndex(0);
				taxAccountIncomingInput.setEnabled(false);
				taxAccountOutgoingSelected();
				if(selectTaxAccounts) {
					setRelatedOutgoingTaxAccount(bookingAccount);
					setRelatedIncomingTaxAccount(bookingAccount);
				}
			}
		}
	}

	/**
	 * Restores the enabled states from the booking account without changing any selection; it
	 * returns early when both inputs are disabled, so it never re-enables a pair that was fully
	 * shut off.
	 */
	private void enableTaxAccountsBasedOnBookingAccount() {
		if(!taxAccountIncomingInput.isEnabled() && !taxAccountOutgoingInput.isEnabled())
			return;
		BookingAccount bookingAccount = bookingAccountInput.getSelectedAccount();
		if(bookingAccount == null) {
			taxAccountIncomingInput.setSelectedIndex(0);
			taxAccountIncomingInput.setEnabled(false);
			taxAccountOutgoingInput.setSelectedIndex(0);
			taxAccountOutgoingInput.setEnabled(false);
		}
		else {
			if(bookingAccount.isIncomingAccount()) {
				taxAccountIncomingInput.setEnabled(true);
				taxAccountOutgoingInput.setEnabled(false);
			}
			if(bookingAccount.isOutgoingAccount()) {
				taxAccountOutgoingInput.setEnabled(true);
				taxAccountIncomingInput.setEnabled(false);
			}
		}
	}

	private void setRelatedIncomingTaxAccount(final BookingAccount bookingAccount) {
		// A related number of 0 or less means there is no related account; if the number matches
		// no entry, the first account is selected instead.
		if(bookingAccount.getRelatedIncomingTaxAccountNumber() > 0 && taxAccountIncomingInput.isEnabled()) {
			taxAccountIncomingInput.setSelectedAccount(bookingAccount.getRelatedIncomingTaxAccountNumber());
			if(taxAccountIncomingInput.getSelectedAccount() == null)
				taxAccountIncomingInput.setFirstAccount();
		}
	}

	private void setRelatedOutgoingTaxAccount(final BookingAccount bookingAccount) {
		if(bookingAccount.getRelatedOutgoingTaxAccountNumber() > 0 && taxAccountOutgoingInput.isEnabled()) {
			taxAccountOutgoingInput.setSelectedAccount(bookingAccount.getRelatedOutgoingTaxAccountNumber());
			if(taxAccountOutgoingInput.getSelectedAccount() == null)
				taxAccountOutgoingInput.setFirstAccount();
		}
	}

	private void taxAccountIncomingSelected() {
		if(suspended)
			return;
		TaxAccount taxAccountSelected = taxAccountIncomingInput.getSelectedAccount();
		if(taxAccountSelected != null) {
			if(taxAccountSelected.isDoubleTaxAllowed())
				taxAccountOutgoingInput.setEnabled(true);
			else {
				taxAccountOutgoingInput.setSelectedIndex(0);
				taxAccountOutgoingInput.setEnabled(false);
			}
		}
		else if(taxAccountOutgoingInput.getSelectedAccount() == null)
			enableTaxAccountsBasedOnBookingAccount();
	}

	private void taxAccountOutgoingSelected() {
		if(suspended)
			return;
		TaxAccount taxAccountSelected = taxAccountOutgoingInput.getSelectedAccount();
		if(taxAccountSelected != null) {
			if(taxAccountSelected.isDoubleTaxAllowed())
				taxAccountIncomingInput.setEnabled(true);
			else {
				taxAccountIncomingInput.setSelectedIndex(0);
				taxAccountIncomingInput.setEnabled(false);
			}
		}
		else if(taxAccountIncomingInput.getSelectedAccount() == null)
			enableTaxAccountsBasedOnBookingAccount();
	}

	public void setSuspended(final boolean suspended) {
		this.suspended = suspended;
		// Cleared so that the next booking-account check is not skipped as unchanged.
		previousBookingAccount = null;
	}
}
