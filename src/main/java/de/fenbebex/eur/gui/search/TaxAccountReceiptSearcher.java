package de.fenbebex.eur.gui.search;

import de.fenbebex.eur.accounts.TaxAccount;
import de.fenbebex.eur.accounts.gui.AccountComboBox;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.Receipt;
import de.fenbebex.tools.Numbers;

import java.awt.BorderLayout;
import java.util.Map;

import javax.swing.JLabel;

/**
 * Returns true if the receipt uses the selected tax account. A receipt using
 * multiple tax account will still return true.
 */
@Searcher(index = 3, attribute = "tax")
public class TaxAccountReceiptSearcher extends AbstractReceiptSearcher {

	private static final String ATTRIBUTE_TAX_ACCOUNT_NUMBER = "taxaccount";

	private AccountComboBox<TaxAccount> taxList;
	private TaxAccount taxAccount;

	public TaxAccountReceiptSearcher (DataCenter dataCenter) {
		super(dataCenter);
		createComponentTree();
		connectListeners();
	}

	/**
	 * Creates the component tree for this ReceiptSearcher.
	 */
	private void createComponentTree() {
		// Create the selection of tax accounts and take over the selected one
		taxList = new AccountComboBox<>(getDataCenter().getTaxAccountList(), false);
		taxList.setToolTipText(TextPool.getString("tooltipInputTaxAccountSearch"));
		// Run once before the listener exists, so taxAccount reflects the first selection.
		accountChanged();

		setLayout(new BorderLayout(10, 0));
		add("West", new JLabel(TextPool.getString("labelSearchEquals")));
		add("Center", taxList);
	}

	/**
	 * Connects all required listeners.
	 */
	private void connectListeners() {
		taxList.addItemListener(e -> accountChanged());
	}

	/**
	 * Called when the user selected a different account. Stores the
	 * selected account for the search.
	 * @return The selected tax account
	 */
	private TaxAccount accountChanged() {
		taxAccount = taxList.getSelectedAccount();
		return taxAccount;
	}

	@Override
	public boolean selectReceipt(Receipt r) {
		// A receipt matches when any payment uses the account, so one using several tax accounts
		// still matches.
		return r.getPayments().stream()
			.anyMatch(payment -> payment.usesTaxAccount(taxAccount));
	}

	@Override
	public String getDescription(LocalizationManager localizationManager) {
		return super.getDescription(localizationManager) + TextPool.getString("labelAccountTax") 
			+ " " + TextPool.getString("labelSearchEquals") + " " + taxAccount;
	}

	@Override
	public AbstractReceiptSearcher getCopy() {
		// create a deep copy of this receipt searcher
		// In this context, a deep copy means that the receipt searcher may be modified
		// without affecting the original one. It does not mean, that the search content
		// is a deep copy too; there are cases this must be a copied reference.
		TaxAccountReceiptSearcher result = new TaxAccountReceiptSearcher(getDataCenter());
		// Selecting by index assumes both combo boxes list the same accounts in the same order.
		result.taxList.setSelectedIndex(taxList.getSelectedIndex());
		// taxAccount is set directly because the copy's listener may not fire when the index is
		// unchanged.
		result.taxAccount = taxAccount;
		result.setInverted(isInverted());
		return result;
	}

	@Override
	public Map<String, String> getSearcherSettings() {
		Map<String, String> result = super.getSearcherSettings();
		result.put(ATTRIBUTE_TAX_ACCOUNT_NUMBER, Integer.toString(taxList.getSelectedAccountNumber()));
		return result;
	}

	@Override
	void putSearcherSettings(Map<String, String> attributes) {
		if (!hasCorrectTypeAttribute(attributes))
			return;
		String accountNumberText = attributes.get(ATTRIBUTE_TAX_ACCOUNT_NUMBER);
		if (accountNumberText != null) {
			// Unparsable or negative numbers are ignored and keep the current selection.
			int accountNumber = Numbers.getIntFromString(accountNumberText, -1);
			if (accountNumber >= 0) {
				taxList.setSelectedAccount(accountNumber);
				// Called explicitly so taxAccount is updated even if the combo box fires no item
				// event.
				accountChanged();
			}
		}
	}

}
