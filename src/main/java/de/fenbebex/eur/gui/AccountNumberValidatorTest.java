package de.fenbebex.eur.gui;

import de.fenbebex.eur.accounts.Account;
import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.guitools.validators.ValidatorTest;

/**
 * Accepts a string as a new account number only if it parses as an int, is at least 1 and is not
 * already used by an account in the given list.
 */
public class AccountNumberValidatorTest implements ValidatorTest
{
    private final AccountList<? extends Account> accountList;

    /**
     * constructor
     *
     * @param accountList accounts list of account numbers to check
     */
    public AccountNumberValidatorTest(AccountList<? extends Account> accountList)
    {
        this.accountList = accountList;
    }

    /**
     * Tests the given {@link String} for account number validity.
     * <ul>
     * <li>account numbers must be greater than zero</li>
     * <li>two accounts may not have the same number</li>
     * </ul>
     *
     * @param test String to test for validity
     * @return validity of string for being an account number
     */
    @Override
    public boolean isValid(String test)
    {
        int value = -1;

        try
        {
            // Empty, null, non-numeric or out-of-int-range input throws here and is rejected, so
            // "0", "-3" and "abc" all fail.
            value = Integer.parseInt(test);
        }
        catch(NumberFormatException ignoredException)
        {
            // this failure is expected during user input
            return false;
        }

        if (value <= 0)
        {
            return false;
        }

        // Any number already in the list is a duplicate, so this test only suits creating
        // accounts, not re-checking an existing one.
        if (accountList.hasAccountNumber(value))
        {
            return false;
        }

        return true;
    }
}
