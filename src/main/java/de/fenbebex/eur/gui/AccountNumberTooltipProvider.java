/*
 * Supplies tooltips for an account-number field and returns text only in the invalid state. One
 * text covers input that is not a positive integer, and another covers a number already used in
 * the account list.
 */
package de.fenbebex.eur.gui;

import de.fenbebex.eur.accounts.Account;
import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.guitools.validators.IconValidatorAction;

public class AccountNumberTooltipProvider implements IconValidatorAction.TooltipProvider {

    private final AccountList<? extends Account> accountList;

    public AccountNumberTooltipProvider(AccountList<? extends Account> accountList) {
        this.accountList = accountList;
    }

    @Override
    public String getTooltipValid(String input) {
        return null;
    }

    @Override
    public String getTooltipInvalid(String input) {
        // Zahl erlaubt, muss >0 sein
        int number = -1;
        try {
            // "abc", "12.5", "0" and "-3" all give the invalid text. A valid positive number such
            // as 42 gives the exists text only if the list already has it.
            number = Integer.parseInt(input);
        } catch (NumberFormatException e) {
            // keine Zahl
            return TextPool.getString("tooltipAccountNumberInvalid");
        }

        // nur positive Zahlen erlaubt
        if (number <= 0) {
            return TextPool.getString("tooltipAccountNumberInvalid");
        }

        // Nummer darf es nicht schon geben
        if (accountList.hasAccountNumber(number)) {
            return TextPool.getString("tooltipAccountNumberExists");
        }

        // Null means there is no reason to report.
        return null;
    }

    @Override
    public String getTooltipEmpty(String input) {
        return null;
    }
}
