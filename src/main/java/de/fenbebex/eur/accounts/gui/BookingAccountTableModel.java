package de.fenbebex.eur.accounts.gui;

import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.accounts.TaxAccount;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.tools.Numbers;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Collection;

/** TableModel with six Columns
 * <ul>
 * <li>0 number (read-only, int)</li>
 * <li>1 name</li>
 * <li>2 type</li>
 * <li>3 related outgoing tax account (empty if none)</li>
 * <li>4 related incoming tax account (empty if none)</li>
 * <li>5 visibility of this account</li>
 * </ul>
 * 
 * Base class is AbstractAccountTableModel
 */
public class BookingAccountTableModel extends AbstractAccountTableModel<BookingAccount> {
    // The constants for the columns
    /**
     * column for account number
     */
    public static final int COL_NUMBER = 0;
    /**
     * column for account name
     */
    public static final int COL_NAME = 1;
    /**
     * column for account type
     */
    public static final int COL_TYPE = 2;
    /**
     * column for the related outgoing tax account
     */
    public static final int COL_RELATED_OUTGOING_TAX_ACCOUNT = 3;
    /**
     * column for the related incoming tax account
     */
    public static final int COL_RELATED_INCOMING_TAX_ACCOUNT = 4;
    /**
     * column for account visibility
     */
    public static final int COL_VISIBILITY = 5;
    // Retrieve array from text pool
    private static final String[] COLUMNS_ACCOUNT = TextPool.getArray("COLUMNS_ACCOUNT_BOOKING");
    /**
     * holds a reference to my list of tax accounts
     */
    private final AccountList<TaxAccount> taxAccountList;

    /**
     * Constructor
     *
     * @param accountList holding the accounts
     * @param taxAccountList a list of tax accounts
     * @param accountsUsed the numbers of the accounts that have been used already
     */
    public BookingAccountTableModel(AccountList<BookingAccount> accountList, AccountList<TaxAccount> taxAccountList, Collection<Integer> accountsUsed) {
        super(accountList, accountsUsed);
        // store my tax accounts list
        this.taxAccountList = taxAccountList;
    }

    @Override
    public int getColumnCount() {
        return COLUMNS_ACCOUNT.length;
    }

    /**
     * Return the value of a cell in the table
     * @param rowIndex
     * @param columnIndex
     * @return Only a valid value if the accounts list has been assigned before 
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // without an account list, return null
        if (accountList != null) {
            // A null account for a row yields an empty cell instead of an exception.
            BookingAccount account = accountList.get(rowIndex);
            int accIn;
            int accOut;
            if (account == null) {
                return null;
            }
            switch (columnIndex) {
                case COL_VISIBILITY:
                    return account.isVisible();
                case COL_TYPE:
                    return account.getAccountType();
                case COL_NAME:
                    return account.getAccountName();
                case COL_NUMBER:
                    // Returned as a String although getColumnClass reports Integer for this
                    // column.
                    return Integer.toString(account.getAccountNumber());
                case COL_RELATED_OUTGOING_TAX_ACCOUNT:
                    accOut = account.getRelatedOutgoingTaxAccountNumber();
                    // Zero or negative means no related account; "" is returned so the cell shows
                    // blank instead of 0.
                    if (accOut > 0) {
                        return accOut;
                    } else {
                        // use empty string when there is no related account
                        return "";
                    }
                case COL_RELATED_INCOMING_TAX_ACCOUNT:
                    accIn = account.getRelatedIncomingTaxAccountNumber();
                    if (accIn > 0) {
                        return accIn;
                    } else {
                        // use empty string when there is no related account
                        return "";
                    }
            }
        }
        // no list or unknown column
        return null;
    }

    @Override
    public String getColumnName(int columnIndex) {
        return COLUMNS_ACCOUNT[columnIndex];
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        // With diagnostic functions on, every cell, the number included, becomes editable,
        // bypassing all rules below.
        boolean diagnosticFunctionsActive = SettingsManager.getInstance().isDiagnosticFunctionsActive();
        if (diagnosticFunctionsActive) {
            return true;
        } else {
            // Assumes accountList is set; unlike getValueAt there is no null check here.
            BookingAccount account = accountList.get(row);
            boolean accountHasBeenUsed = isAccountUsed(account);
            switch (col) {
                case COL_NUMBER:
                    // account number is read-only
                    return false;
                case COL_NAME:
                    // account name is always changeable
                    return true;
                case COL_TYPE:
                    // the type may only be changed while the account is unused or has no type yet
                    return accountHasBeenUsed == false || account.getAccountType().isEmpty();
                case COL_RELATED_OUTGOING_TAX_ACCOUNT:
                    // outgoing tax account
                    if (account.isOutgoingAccount()
                            || account.getRelatedOutgoingTaxAccountNumber() > 0) {
                        return true;
                    } else {
                        // check related incoming account and return true only when that one is a tax account that is allowed to hold double taxes
                        int relatedIncomingNumber = account.getRelatedIncomingTaxAccountNumber();
                        // hasAccountNumber is checked first, so a missing or zero number never
                        // reaches getByAccountNumber.
                        if (taxAccountList.hasAccountNumber(relatedIncomingNumber)) {
                            TaxAccount relatedIncomingAccount = taxAccountList.getByAccountNumber(relatedIncomingNumber);
                            if (relatedIncomingAccount.isDoubleTaxAllowed()) {
                               return true;
                            }
                        }
                        return false;
                    }
                case COL_RELATED_INCOMING_TAX_ACCOUNT:
                    // incoming tax account
                    if (account.isIncomingAccount()
                            || account.getRelatedIncomingTaxAccountNumber() > 0) {
                        return true;
                    } else {
                        // check related outgoing account and return true only when that one is a tax account that is allowed to hold double taxes
                        int relatedOutgoingNumber = account.getRelatedOutgoingTaxAccountNumber();
                        if (taxAccountList.hasAccountNumber(relatedOutgoingNumber)) {
                            TaxAccount relatedOutgoingAccount = taxAccountList.getByAccountNumber(relatedOutgoingNumber);
                            if (relatedOutgoingAccount.isDoubleTaxAllowed()) {
                               return true;
                            }
                        }
                        return false;
                    }
                case COL_VISIBILITY:
                    return true;
                default:
                    return false;
            }
        }
    }

    @Override
    @SuppressFBWarnings(value = "SF_SWITCH_NO_DEFAULT")
    public void setValueAt(Object value, int row, int col) {
        // without an account list or a value, do nothing
        if (accountList != null && value != null) {
            BookingAccount account = getAccount(row);
            if (account == null) {
                return;
            }
            switch (col) {
                case COL_NUMBER:
                    // keep the old number if the value is no number
                    account.setAccountNumber(Numbers.getIntFromString(value.toString(), account.getAccountNumber()));
                    // update table
                    fireTableCellUpdated(row, col);
                    break;
                case COL_NAME:
                    account.setAccountName(value.toString());
                    // update table
                    fireTableCellUpdated(row, col);
                    break;
                case COL_TYPE:
                    // The value is compared with the localised type names from TextPool; a text
                    // matching none leaves the type unchanged, but the cell is still refreshed and
                    // the model still marked changed.
                    if (value.toString().equals(TextPool.getString("accountTypeIncome"))) {
                        account.setAccountType(BookingAccount.AccountType.INCOMING_ACCOUNT);
                    }
                    if (value.toString().equals(TextPool.getString("accountTypeSpending"))) {
                        account.setAccountType(BookingAccount.AccountType.OUTGOING_ACCOUNT);
                    }
                    if (value.toString().equals(TextPool.getString("accountTypeIncomeTax"))) {
                        account.setAccountType(BookingAccount.AccountType.INCOMING_ACCOUNT, BookingAccount.AccountType.TAX_ACCOUNT);
                    }
                    if (value.toString().equals(TextPool.getString("accountTypeSpendingTax"))) {
                        account.setAccountType(BookingAccount.AccountType.OUTGOING_ACCOUNT, BookingAccount.AccountType.TAX_ACCOUNT);
                    }
                    if (value.toString().equals(TextPool.getString("accountTypeTax"))) {
                        account.setAccountType(BookingAccount.AccountType.TAX_ACCOUNT);
                    }
                    // update table
                    fireTableCellUpdated(row, col);
                    break;
                case COL_RELATED_OUTGOING_TAX_ACCOUNT:
                    // the editor delivers a TaxAccount
                    TaxAccount outgoingTaxAccount = (TaxAccount) value;
                    account.setRelatedOutgoingTaxAccount(outgoingTaxAccount.getAccountNumber());
                    // Only a double-tax account may coexist with a link on the other side, so
                    // otherwise that side is reset to 0 (no account).
                    if (outgoingTaxAccount.isDoubleTaxAllowed() == false) {
                        // without double taxes, the incoming tax account is cleared
                        account.setRelatedIncomingTaxAccount(0);
                    }
                    // update table
                    fireTableCellUpdated(row, BookingAccountTableModel.COL_RELATED_INCOMING_TAX_ACCOUNT);
                    fireTableCellUpdated(row, BookingAccountTableModel.COL_RELATED_OUTGOING_TAX_ACCOUNT);
                    break;
                case COL_RELATED_INCOMING_TAX_ACCOUNT:
                    // the editor delivers a TaxAccount
                    TaxAccount incomingTaxAccount = (TaxAccount) value;
                    account.setRelatedIncomingTaxAccount(incomingTaxAccount.getAccountNumber());
                    if (incomingTaxAccount.isDoubleTaxAllowed() == false) {
                        // without double taxes, the outgoing tax account is cleared
                        account.setRelatedOutgoingTaxAccount(0);
                    }
                    // update table
                    fireTableCellUpdated(row, BookingAccountTableModel.COL_RELATED_INCOMING_TAX_ACCOUNT);
                    fireTableCellUpdated(row, BookingAccountTableModel.COL_RELATED_OUTGOING_TAX_ACCOUNT);
                    break;
                case COL_VISIBILITY:
                    // Expects a Boolean from the checkbox editor; another type fails the cast.
                    account.setVisible((Boolean) value);
                    // update table
                    fireTableCellUpdated(row, col);
                    break;
            }
            // Data model has changed
            setChanged();
        }
    }

    @Override
    public Class<?> getColumnClass(int c) {
        // Returning the class of each column will allow different
        // renderers to be used based on Class
        switch (c) {
            case COL_TYPE:
                return String.class;
            case COL_NAME:
                return String.class;
            case COL_NUMBER:
                return Integer.class;
            case COL_RELATED_INCOMING_TAX_ACCOUNT:
            // Declared Integer, but getValueAt returns "" when there is no related account.
            case COL_RELATED_OUTGOING_TAX_ACCOUNT:
                return Integer.class;
            case COL_VISIBILITY:
                return Boolean.class;
        }
        // Unknown columns fall back to the base class.
        return super.getColumnClass(c);
    }
}
