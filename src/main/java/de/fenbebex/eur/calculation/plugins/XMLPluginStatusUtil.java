/*
 * Runs static checks on an XMLPlugin and reports the results as PluginStatusElement lists. One
 * check flags every snippet that reaches itself through snippet references. The other builds, for
 * each incoming or outgoing booking account, the tax accounts that calculation elements are
 * expected to cover. It then removes each pair some element selects, according to that element's
 * output type, and any pairs left over are reported as unused amount or unused tax.
 */
package de.fenbebex.eur.calculation.plugins;

import de.fenbebex.eur.accounts.Account;
import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.accounts.BookingAccount.AccountType;
import de.fenbebex.eur.accounts.BookingAccountFilter;
import de.fenbebex.eur.accounts.TaxAccount;
import de.fenbebex.eur.accounts.TaxAccountFilter;
import de.fenbebex.eur.calculation.PodOutputType;
import de.fenbebex.eur.calculation.plugins.PluginStatusElement.StatusElementType;
import de.fenbebex.tools.Numbers;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class XMLPluginStatusUtil {

    private XMLPluginStatusUtil() {
    }

    public static List<PluginStatusElement> checkForRecursionErrors(XMLPlugin plugin) {
        // Every snippet on a cycle is reported on its own, so a loop A→B→A gives two entries.
        return plugin.getSnippetsList().stream().filter(XMLPluginSnippet::isRecursive)
                .map(PluginRecursion::new).collect(Collectors.toList());
    }

    public static List<PluginStatusElement> checkForUnusedAccounts(XMLPlugin plugin,
            AccountList<BookingAccount> bookingAccountList,
            AccountList<TaxAccount> taxAccountList) {
        // Ignored numbers that are missing from the current list are dropped rather than looked
        // up.
        List<BookingAccount> ignoredBookingAccounts = plugin.getIgnoredBookingAccounts().stream()
                .filter(bookingAccountList::hasAccountNumber)
                .map(bookingAccountList::getByAccountNumber).collect(Collectors.toList());
        List<TaxAccount> ignoredTaxAccounts = plugin.getIgnoredTaxAccounts().stream()
                .filter(taxAccountList::hasAccountNumber)
                .map(taxAccountList::getByAccountNumber).collect(Collectors.toList());

        // amountMap holds the pairs still missing from AMOUNT elements, and taxMap the pairs still
        // missing from tax elements.
        Map<BookingAccount, List<TaxAccount>> amountMap = new HashMap<>(bookingAccountList.size());
        Map<BookingAccount, List<TaxAccount>> taxMap = new HashMap<>(bookingAccountList.size());
        for (BookingAccount account : bookingAccountList) {
            if (ignoredBookingAccounts.contains(account)) {
                // this account should not be checked for this plugin
                continue;
            }

            Set<AccountType> type = account.getAccountType();
            AccountList<TaxAccount> filteredTaxAccountList = getFilteredAccountList(taxAccountList,
                    type);
            // Booking accounts that are neither incoming nor outgoing get no entry and are never
            // checked.
            if (filteredTaxAccountList != null) {
                // only allow tax accounts that are allowed to show up in
                // PluginCalculationElements
                // meaning covering tax normally booked bookingAccounts and
                // counter-tax-accounts
                List<TaxAccount> taxAccounts = new ArrayList<>();
                for (TaxAccount taxAccount : filteredTaxAccountList) {
                    // Ignored tax accounts, accounts that allow double tax and accounts with zero
                    // percent are not expected to be covered.
                    if (ignoredTaxAccounts.contains(taxAccount) || taxAccount.isDoubleTaxAllowed()
                            || Numbers.isZero(taxAccount.getPercent())) {
                        continue;
                    }
                    taxAccounts.add(taxAccount);
                }
                // Each map gets its own list copy, so removals made for AMOUNT elements do not
                // count as coverage for tax elements.
                amountMap.put(account, new ArrayList<>(taxAccounts));
                // Booking accounts typed as tax accounts are checked only for amounts.
                if (!type.contains(AccountType.TAX_ACCOUNT)) {
                    taxMap.put(account, new ArrayList<>(taxAccounts));
                }
            }
        }
        Map<PodOutputType, Map<BookingAccount, List<TaxAccount>>> outputTypeMap = new EnumMap<>(
                PodOutputType.class);
        outputTypeMap.put(PodOutputType.AMOUNT, amountMap);
        // incoming and outgoing taxes should be covered by all booking accounts
        // except tax accounts
        outputTypeMap.put(PodOutputType.TAX_INCOMING, taxMap);
        // Both tax output types share one map object, so an element with either tax type covers
        // the pair for both.
        outputTypeMap.put(PodOutputType.TAX_OUTGOING, taxMap);

        for (XMLPluginSnippet snippet : plugin.getSnippetsList()) {
            for (AbstractXMLPluginCalculationElement element : snippet
                    .getXMLPluginCalculationElementList()) {
                if (element instanceof XMLPluginCalculationElement) {
                    XMLPluginCalculationElement calcElement = (XMLPluginCalculationElement) element;

                    PodOutputType resultType = calcElement.getOutputType();
                    Map<BookingAccount, List<TaxAccount>> affectedMap = outputTypeMap
                            .get(resultType);
                    // Elements with other output types take no part in the coverage check.
                    if (affectedMap != null) {
                        List<Integer> affectedBookingAccounts = getAffectedBookingAccounts(
                                bookingAccountList, calcElement);
                        List<Integer> affectedTaxAccounts = getAffectedTaxAccounts(taxAccountList,
                                calcElement);

                        for (Integer accountNumber : affectedBookingAccounts) {
                            if (bookingAccountList.hasAccountNumber(accountNumber)) {
                                BookingAccount account = bookingAccountList
                                        .getByAccountNumber(accountNumber);
                                List<TaxAccount> taxAccountListRelatedToBookingAccount = affectedMap
                                        .get(account);
                                // A null list means the booking account is ignored or not checked,
                                // so there is nothing to remove.
                                if (taxAccountListRelatedToBookingAccount != null) {
                                    // Removes each selected tax account from this booking
                                    // account's list. For example, if account 4400 expects [T1,
                                    // T2] and an element selects 4400 with T1, then [T2] remains
                                    // and is reported.
                                    affectedTaxAccounts.stream()
                                            .filter(taxAccountList::hasAccountNumber)
                                            .map(taxAccountList::getByAccountNumber)
                                            .forEach(taxAccountListRelatedToBookingAccount::remove);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Amount problems come first, then tax problems, each in booking list order.
        List<PluginStatusElement> errors = new ArrayList<>();
        errors.addAll(getErrorMessagesFor(bookingAccountList, amountMap,
                StatusElementType.UNUSED_AMOUNT));
        errors.addAll(getErrorMessagesFor(bookingAccountList, taxMap, StatusElementType.UNUSED_TAX));
        return errors;
    }

    private static AccountList<TaxAccount> getFilteredAccountList(
            AccountList<TaxAccount> taxAccountList, Set<AccountType> type) {
        // An account typed both incoming and outgoing is treated as incoming.
        if (type.contains(AccountType.INCOMING_ACCOUNT)) {
            return TaxAccountFilter.getIncomingTaxAccounts(taxAccountList, false);
        } else if (type.contains(AccountType.OUTGOING_ACCOUNT)) {
            return TaxAccountFilter.getOutgoingTaxAccounts(taxAccountList, false);
        }
        return null;
    }

    private static List<PluginStatusElement> getErrorMessagesFor(
            AccountList<BookingAccount> bookingAccountList,
            Map<BookingAccount, List<TaxAccount>> accountMap, StatusElementType errorType) {
        List<PluginStatusElement> result = new ArrayList<>();
        // Walking the booking list instead of the HashMap gives the output a stable order that
        // follows the account list.
        for (BookingAccount bookingAccount : bookingAccountList) {
            List<TaxAccount> taxAccounts = accountMap.get(bookingAccount);
            if (taxAccounts != null && !taxAccounts.isEmpty()) {
                result.add(new PluginUnusedAccount(errorType, bookingAccount, taxAccounts));
            }
        }
        return result;
    }

    private static List<Integer> getAffectedTaxAccounts(AccountList<TaxAccount> taxAccountList,
            XMLPluginCalculationElement calcElement) {

        // The checks run in order: all, incoming, outgoing, then the explicit selection. Explicit
        // numbers may not exist in the list, and the caller filters them with hasAccountNumber.
        if (calcElement.selectsAllTaxAcounts()) {
            return taxAccountList.stream().map(Account::getAccountNumber)
                    .collect(Collectors.toList());
        } else if (calcElement.selectsIncomingTaxAcounts()) {
            return taxAccountList.getFilteredList(TaxAccountFilter.FILTER_INCOMING_ALL).stream()
                    .map(Account::getAccountNumber).collect(Collectors.toList());
        } else if (calcElement.selectsOutgoingTaxAcounts()) {
            return taxAccountList.getFilteredList(TaxAccountFilter.FILTER_OUTGOING_ALL).stream()
                    .map(Account::getAccountNumber).collect(Collectors.toList());
        } else {
            return calcElement.getSelectedTaxAccounts();
        }
    }

    private static List<Integer> getAffectedBookingAccounts(
            AccountList<BookingAccount> bookingAccountList,
            XMLPluginCalculationElement calcElement) {

        // Same order as the tax case. Explicitly selected numbers that are missing from the list
        // are skipped by the caller.
        if (calcElement.selectsAllBookingAcounts()) {
            return bookingAccountList.stream().map(Account::getAccountNumber)
                    .collect(Collectors.toList());
        } else if (calcElement.selectsIncomingBookingAcounts()) {
            return bookingAccountList.getFilteredList(BookingAccountFilter.FILTER_INCOMING_ALL)
                    .stream().map(Account::getAccountNumber).collect(Collectors.toList());
        } else if (calcElement.selectsOutgoingBookingAcounts()) {
            return bookingAccountList.getFilteredList(BookingAccountFilter.FILTER_OUTGOING_ALL)
                    .stream().map(Account::getAccountNumber).collect(Collectors.toList());
        } else {
            return calcElement.getSelectedBookingAccounts();
        }
    }
}
