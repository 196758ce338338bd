/*
 * Static helpers that turn the creation dialog's choices into a depreciation strategy and then run
 * the GUI follow-ups. createDepreciationStrategy maps each DepreciationType to its concrete
 * strategy and can apply a purchase date. postProcessDepreciationOnGui may offer to move the
 * receipt's payments to the type's default booking account, recording an undo step. It then shows
 * a notice when the type is DEFINED_AMOUNTS.
 */
package de.fenbebex.eur.depreciation.gui;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.datetools.Date;
import de.fenbebex.eur.accounts.Account;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.depreciation.AbstractDepreciationStrategy;
import de.fenbebex.eur.depreciation.DecliningBalanceDepreciationStrategy;
import de.fenbebex.eur.depreciation.DefinedAmountsDepreciationStrategy;
import de.fenbebex.eur.depreciation.DepreciationType;
import de.fenbebex.eur.depreciation.LinearDepreciationStrategy;
import de.fenbebex.eur.depreciation.NullDepreciationStrategy;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.gui.undo.ChangeBookingAccountEdit;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.payment.Payment;
import de.fenbebex.eur.receipt.payment.Payments;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class DepreciationFactoryFromGui
{
	/**
	 * Only static members, so there is no instance to create.
	 */
	private DepreciationFactoryFromGui()
	{
	}

	public static AbstractDepreciationStrategy createDepreciationStrategy(DataCenter dataCenter, AbstractReceipt receipt, DepreciationType type, int numYears, Date date, BusinessYear businessYear)
	{
		AbstractDepreciationStrategy strategy;

		switch(type)
		{
			case LINEAR:
				strategy = new LinearDepreciationStrategy(businessYear, numYears, receipt, businessYear);
				break;
			case DECLINING_BALANCE:
				// Declining balance rate is 250 % divided by the years, rounded to one decimal and held
				// to the "maxValue" setting: 10 years give 25.0, 3 years give 83.3, cut to 25.
				strategy = new DecliningBalanceDepreciationStrategy(businessYear, numYears, new BigDecimal(250.0 / numYears).setScale(1, RoundingMode.HALF_UP)
						.min((BigDecimal) dataCenter.getDepreciationSettings(DecliningBalanceDepreciationStrategy.class).getSettingValue(DecliningBalanceDepreciationStrategy.SETTING_MAX_VALUE)), businessYear.followingYear(numYears), receipt);
				break;
			case DEFINED_AMOUNTS:
				strategy = new DefinedAmountsDepreciationStrategy(businessYear, numYears, receipt);
				break;
			case NULL:
				strategy = new NullDepreciationStrategy(businessYear);
				break;
			// An unmatched type yields null, and the date step below then skips it.
			default:
				strategy = null;
				break;
		}

		// A null date leaves the strategy's original receipt date as the constructor set it.
		if(strategy != null && date != null)
		{
			strategy.setOriginalReceiptDate(date, businessYear);
		}

		return strategy;
	}

	/**
	 * The account question is asked before the information message is shown.
	 */
	public static void postProcessDepreciationOnGui(JFrame parent, DataCenter daaCenter, AbstractReceipt receipt, DepreciationType type)
	{
		adjustBookingAccount(parent, daaCenter, receipt, type);
		showInfoMessageForAddDepreciation(parent, type);
	}

	/**
	 * Does nothing when type is null, no default number is configured, or that number is not in
	 * the account list.
	 */
	public static void adjustBookingAccount(JFrame parent, DataCenter dataCenter, AbstractReceipt receipt, DepreciationType type)
	{
		BookingAccount defaultAccount = null;
		if(type != null)
		{
			Integer defaultAccountNumber = dataCenter.getDefaultBookingAccountNumber(type);
			if(defaultAccountNumber != null && dataCenter.getBookingAccountList().hasAccountNumber(defaultAccountNumber))
			{
				defaultAccount = (BookingAccount) dataCenter.getBookingAccountList().getByAccountNumber(defaultAccountNumber);
			}
		}

		if(defaultAccount != null)
		{
			Collection<Integer> receiptAccountNumbers = receipt.getAllBookingAccountNumbers();
			// Asks only when the receipt does not book solely to the default account: accounts
			// {4800} with default 4800 give no prompt, while {4800, 4900} do, even though 4800 is
			// among them.
			if(receiptAccountNumbers.size() != 1 || !receiptAccountNumbers.contains(defaultAccount.getAccountNumber()))
			{
				StringBuilder receiptAccounts = new StringBuilder();
				// One line per receipt account, with unknown numbers shown using the
				// "labelAccountUnknown" text.
				for(Integer accountNumber: receiptAccountNumbers)
				{
					Account accountFromList = dataCenter.getBookingAccountList().getByAccountNumber(accountNumber);
					if(accountFromList != null)
					{
						receiptAccounts.append(accountFromList.toString());
					}
					else
					{
						receiptAccounts.append(TextPool.getString("labelAccountUnknown"));
					}

					receiptAccounts.append('\n');
				}

				String defaultAccountAsString = defaultAccount.toString();
				// The format gets the receipt account list first and the default account second.
				String message = String.format(TextPool.getString("msgSetDepreciationDefaultAccount"), receiptAccounts.toString(), defaultAccountAsString);

				int res = JOptionPane.showConfirmDialog(parent, message, TextPool.getString("titleAddDepreciation"), JOptionPane.YES_NO_OPTION);
				// Any answer other than YES, including closing the dialog, leaves the payments
				// unchanged.
				if(res == JOptionPane.YES_OPTION)
				{
					// Replaces the payments with copies on the default account and records an undo
					// step holding both old and new payments. The old ones are copied, because a split
					// receipt hands out its own list, which setPayments empties.
					Collection<Payment> originalPayments = new ArrayList<>(receipt.getPayments());
					Collection<Payment> newPayments = Payments.setBookingAccount(originalPayments, defaultAccount);
					receipt.setPayments(newPayments);
					dataCenter.getUndoManager().addEdit(new ChangeBookingAccountEdit(receipt, originalPayments, newPayments));
				}
			}
		}
	}

	/**
	 * Only DEFINED_AMOUNTS shows a message; any other type shows nothing.
	 */
	public static void showInfoMessageForAddDepreciation(JFrame parent, DepreciationType type)
	{
		if(type == DepreciationType.DEFINED_AMOUNTS)
		{
			String message = TextPool.getString("msgDepreciationDefinedAmounts");
			String title = TextPool.getString("titleAddDepreciation");
			JOptionPane.showMessageDialog(parent, message, title, JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * Same rule as showInfoMessageForAddDepreciation, but uses the message text for a dependent
	 * depreciation.
	 */
	public static void showInfoMessageForAddDependentDepreciation(JFrame parent, DepreciationType type)
	{
		if(type == DepreciationType.DEFINED_AMOUNTS)
		{
			String message = TextPool.getString("msgDependentDepreciationDefinedAmounts");
			String title = TextPool.getString("titleAddDepreciation");
			JOptionPane.showMessageDialog(parent, message, title, JOptionPane.INFORMATION_MESSAGE);
		}
	}
}
