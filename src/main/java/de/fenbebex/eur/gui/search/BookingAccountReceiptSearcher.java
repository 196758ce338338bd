/*
 * Matches receipts whose booking account numbers include one chosen account. An AccountComboBox
 * offers the filtered booking account list. The selected account's number is cached in an int,
 * which the constructor fills from the box's preset selection and the item listener refreshes.
 * selectReceipt compares only against that int. Settings store the number as a decimal string, and
 * loading skips negative results.
 */
package de.fenbebex.eur.gui.search;

import de.fenbebex.eur.accounts.Account;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.accounts.gui.AccountComboBox;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.Receipt;
import de.fenbebex.tools.Numbers;

import java.awt.BorderLayout;
import java.util.Collection;
import java.util.Map;

import javax.swing.JLabel;

/**
 * Class for selecting receipts by their booking accounts.
 */
@Searcher(
		index = 1,
		attribute = "account"
)
public class BookingAccountReceiptSearcher extends AbstractReceiptSearcher {
	/**
	 * Settings key for the account number; it happens to equal the annotation's attribute value.
	 */
	private static final String ATTRIBUTE_ACCOUNT = "account";
	
	private AccountComboBox<BookingAccount> accountComboBox;
	
	/**
	 * Number of the currently selected account; the matching and the settings use this cache
	 * rather than the combo box.
	 */
	private int account;
	
	public BookingAccountReceiptSearcher(DataCenter dataCenter) {
		super(dataCenter);
		
		createComponentTree();
		connectListeners();
		
		// Reads the preset selection once, because the listener only reacts to later selection
		// changes.
		setSelectedAccount();
	}
	
	private void createComponentTree() {
		accountComboBox = new AccountComboBox<>(getDataCenter().getBookingAccountList().getFilteredList(), false);
		accountComboBox.setToolTipText(TextPool.getString("tooltipInputBookingAccountSearch"));
		
		// one line with equals label and account combo box
		setLayout(new BorderLayout(10, 0));
		
		add(BorderLayout.WEST, new JLabel(TextPool.getString("labelSearchEquals")));
		add(BorderLayout.CENTER, accountComboBox);
	}
	
	private void connectListeners() {
		accountComboBox.addItemListener(e -> setSelectedAccount());
	}
	
	private void setSelectedAccount() {
		Account selectedAccount = accountComboBox.getSelectedAccount();
		account = selectedAccount.getAccountNumber();
	}
	
	@Override
	public boolean selectReceipt(Receipt r) {
		// Matches if any of the receipt's booking account numbers equals the cached one; the int
		// is boxed for the contains lookup.
		Collection<Integer> accounts = r.getAllBookingAccountNumbers();
		return accounts.contains(account);
	}

	@Override
	public String getDescription(LocalizationManager localizationManager) {
		return super.getDescription(localizationManager) + TextPool.getString("labelAccountBooking") + " " + TextPool.getString("labelSearchEquals") + " " + accountComboBox.getSelectedAccount().toString();
	}
	
	@Override
	public AbstractReceiptSearcher getCopy() {
		BookingAccountReceiptSearcher result = new BookingAccountReceiptSearcher(getDataCenter());
		// The number is set first and the combo box is then moved to it, so the copy matches even
		// before any listener runs.
		result.account = account;
		result.accountComboBox.setSelectedAccount(result.account);
		result.setInverted(isInverted());
		return result;
	}
	
	@Override
	public Map<String, String> getSearcherSettings() {
		Map<String, String> result = super.getSearcherSettings();
		result.put(ATTRIBUTE_ACCOUNT, Integer.toString(account));
		return result;
	}

	@Override
	void putSearcherSettings(Map<String, String> attributes) {
		if(!hasCorrectTypeAttribute(attributes))
			return;
		
		// This local variable shadows the field, which is why the field is written as this.account
		// below.
		String account = attributes.get(ATTRIBUTE_ACCOUNT);
		if(account != null) {
			// Any negative result, including the -1 passed as the second argument, leaves the
			// current account and selection unchanged.
			int accountNumber = Numbers.getIntFromString(account, -1);
			if(accountNumber >= 0) {
				this.account = accountNumber;
				accountComboBox.setSelectedAccount(accountNumber);
			}
		}
	}
}
