/*
 * Collects the values read for a depreciation pool and turns them into a DepreciationPool once a
 * DataCenter is available. The with methods can be called in any order. build resolves a default
 * account, picks the constructor by whether a year count was given, adds the receipts, and applies
 * an explicit strategy last so that it wins over the one built from the year count.
 */
package de.fenbebex.eur.receipt;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.eur.accounts.Account;
import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.depreciation.PoolDepreciationStrategy;

import java.util.ArrayList;
import java.util.List;

public class DepreciationPoolBuilder
{
	/**
	 * Null until withReceipts is called, which copies the list so later changes to the caller's
	 * list do not reach the pool.
	 */
	private List<AbstractReceipt> receipts;
	private BusinessYear startYear;
	private int accountNumber;
	/**
	 * Boxed so that null can mean no year count was given, which makes build use the configured
	 * default.
	 */
	private Integer numYears;
	private PoolDepreciationStrategy strategy;

	public DepreciationPoolBuilder withReceipts(List<AbstractReceipt> receipts)
	{
		this.receipts = new ArrayList<>(receipts);
		return this;
	}

	public DepreciationPoolBuilder withStartYear(BusinessYear startYear)
	{
		this.startYear = startYear;
		return this;
	}

	public DepreciationPoolBuilder withAccountNumber(int accountNumber)
	{
		this.accountNumber = accountNumber;
		return this;
	}

	public DepreciationPoolBuilder withNumYears(int numYears)
	{
		this.numYears = numYears;
		return this;
	}

	public DepreciationPoolBuilder withDepreciationStrategy(PoolDepreciationStrategy strategy)
	{
		this.strategy = strategy;
		return this;
	}

	public DepreciationPool build(DataCenter dataCenter)
	{
		// An account number that was never set stays 0, so this branch supplies one; it requires a
		// non-null dataCenter.
		if (accountNumber <= 0)
		{
			// TODO:
			// this default value might not exist in the AccountList!
			final AccountList<BookingAccount> bookingAccountList = dataCenter.getBookingAccountList();
			final Account defaultAccount = bookingAccountList.getDefaultAccountMap()
				.getAccount(PoolDepreciationStrategy.class);
			if (defaultAccount != null)
				accountNumber = defaultAccount.getAccountNumber();
			else
				accountNumber = 350;
		}
		final DepreciationPool pool;
		if (numYears != null)
			pool = new DepreciationPool(dataCenter, startYear, accountNumber, numYears.intValue());
		else
			pool = new DepreciationPool(dataCenter, startYear, accountNumber);
		if (receipts != null)
		{
			// Each add goes through the pool's container and clears the pool's cached totals.
			for (final AbstractReceipt r : receipts)
				pool.add(r);
		}
		if (strategy != null)
			pool.setDepreciationStrategy(strategy);
		return pool;
	}
}
