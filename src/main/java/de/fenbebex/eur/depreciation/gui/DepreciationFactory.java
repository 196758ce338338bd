package de.fenbebex.eur.depreciation.gui;

import de.fenbebex.datetools.Date;
import de.fenbebex.eur.accounts.Account;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.depreciation.DecliningBalanceDepreciationStrategy;
import de.fenbebex.eur.depreciation.DefaultDepreciationStrategy;
import de.fenbebex.eur.depreciation.DepreciationStrategy;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.Payment;

import java.awt.Frame;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collection;

import javax.swing.JOptionPane;

/**
 * Auxiliary class that processes and delivers {@link DepreciationStrategy} objects.
 */
public class DepreciationFactory {

	/**
	 * Creates a new {@link DepreciationStrategy} object.
	 *
	 * @param parent Parent GUI component, mainly used as parent component for various dialogs.
	 * May be null.
	 * @param receipt The {@link AbstractReceipt} this {@link DepreciationStrategy} belongs to.
	 * @param type Type of the {@link DepreciationStrategy}: 0 for default, 1 for declining balance.
	 * @param numYears Number of depreciation years.
	 * @param date Original receipt date for the depreciation strategy. May be null.
	 * @param businessYear Which business year the {@link AbstractReceipt} belongs to.
	 * @return The new {@link DepreciationStrategy}, or null for an unknown type.
	 */
	@SuppressWarnings("unchecked")
	public static DepreciationStrategy createDepreciationStrategy(Frame parent, AbstractReceipt receipt, int type, int numYears, Date date, int businessYear) {
		// Both type branches pick the same settings key, so a declining balance strategy is
		// offered the default strategy's account.
		Account account = null;
		DepreciationStrategy strategy = null;

		// Create Depreciation strategy object.
		if (type == 0) {
			strategy = new DefaultDepreciationStrategy(businessYear, numYears, receipt);
			Integer defaultAccountNumber = (Integer) DefaultDepreciationStrategy.getSettingsCluster().getSettingValue("defaultAccount");
			account = DataCenter.getInstance().getAccountList().getByAccountNumber(defaultAccountNumber);
		}
		if (type == 1) {
			// The rate is 250 divided by the number of years, cut to one decimal place. For 4
			// years that gives 62.5, for 3 years 83.3. numYears must not be zero.
			strategy = new DecliningBalanceDepreciationStrategy(businessYear, numYears, new BigDecimal(250d/numYears).setScale(1, RoundingMode.DOWN), businessYear + numYears, receipt);
			Integer defaultAccountNumber = (Integer) DefaultDepreciationStrategy.getSettingsCluster().getSettingValue("defaultAccount");
			account = DataCenter.getInstance().getAccountList().getByAccountNumber(defaultAccountNumber);
		}

		// Offer to book the receipt's payments on the default depreciation account.
		if (account != null) {
			Collection<Integer> receiptAccountNumbers = receipt.accountNumbersAddedTo();
			// The dialog only appears when the receipt's payments are not all booked on exactly
			// the default account.
			if (receiptAccountNumbers.size() != 1 || !receiptAccountNumbers.contains(account.getAccountNumber())) {

				StringBuilder receiptAccounts = new StringBuilder();
				for (Integer accountNumber : receiptAccountNumbers) {
					Account accountFromList = DataCenter.getInstance().getAccountList().getByAccountNumber(accountNumber);
					if (accountFromList != null) {
						receiptAccounts.append(accountFromList.toString());
					} else {
						receiptAccounts.append(TextPool.getString("labelAccountUnknown"));
					}
					receiptAccounts.append('\n');
				}
				String defaultAccount = account.toString();

				String message = String.format(TextPool.getString("msgSetDepreciationDefaultAccount"), receiptAccounts.toString(), defaultAccount);
				int res = JOptionPane.showConfirmDialog(parent
						, message
						, TextPool.getString("titleAddDepreciation")
						, JOptionPane.YES_NO_OPTION);

				// Zero is the value JOptionPane returns for YES.
				if (res == 0) {
					// Receipt info 15 holds the receipt's payments.
					Collection<Payment> payments = (Collection<Payment>) receipt.getReceiptInfo(15);
					for (Payment payment : payments) {
						payment.setAccount(account.getAccountNumber());
					}
				}
			}
		}

		// With an unknown type and a non-null date, strategy is null here and this call throws.
		if (date != null) {
			strategy.setOriginalReceiptDate(date);
		}

		return strategy;
	}
}
