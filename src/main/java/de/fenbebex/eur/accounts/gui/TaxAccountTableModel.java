/*
 * Presents a list of tax accounts as a seven-column table, one account per row, with the column
 * titles taken from a localized text array. Each column constant selects one account property:
 * getValueAt reads it, getColumnClass reports its type, and setValueAt writes an edited value back
 * into the same account object. Every accepted edit fires a cell-update event and calls
 * setChanged. Accounts that receipts already use keep only a few columns editable, so their tax
 * settings stay fixed.
 */
package de.fenbebex.eur.accounts.gui;

import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.accounts.TaxAccount;
import de.fenbebex.eur.data.RoundingStrategy;
import de.fenbebex.eur.gui.TextPool;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.math.BigDecimal;
import java.util.Collection;

/**
 * Table model for the tax account list.
 */
public class TaxAccountTableModel extends AbstractAccountTableModel<TaxAccount> {

    /**
     * Number column.
     */
    public static final int COL_NUMBER = 0;

    /**
     * Name column.
     */
    public static final int COL_NAME = 1;

    /**
     * Percent column.
     */
    public static final int COL_PERCENT = 2;

    /**
     * Account type column.
     */
    public static final int COL_TYPE = 3;

    /**
     * Double tax allowed column.
     */
    public static final int COL_DOUBLE_TAX_ALLOWED = 4;

    /**
     * Rounding strategy column.
     */
    public static final int COL_ROUNDING_STRATEGY = 5;

    /**
     * Visibility column.
     */
    public static final int COL_VISIBILITY = 6;

    /**
     * Column names.
     */
    private static final String[] COLUMNS_ACCOUNT = TextPool.getArray("COLUMNS_ACCOUNT_TAX");

    /**
     * Constructor.
     *
     * @param accountList  account list
     * @param accountsUsed accounts used by receipts
     */
    public TaxAccountTableModel(final AccountList<TaxAccount> accountList,
                                final Collection<Integer> accountsUsed) {
        // The superclass keeps both arguments and supplies the accountList field and the
        // getAccount, isAccountUsed and setChanged methods used below.
        super(accountList, accountsUsed);
    }

    @Override
    public int getColumnCount() {
        // The count comes from the length of the localized title array, not from the COL_
        // constants, so that array needs one title for each of the seven indices 0 to 6.
        return COLUMNS_ACCOUNT.length;
    }

    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        // A missing list, a missing row or an unknown column index all yield null instead of
        // throwing.
        if (accountList != null) {
            TaxAccount a = accountList.get(rowIndex);
            if (a != null) {
                switch (columnIndex) {
                    case COL_NUMBER:
                        // The account number is returned as text, not as the int the getter gives.
                        return Integer.toString(a.getAccountNumber());
                    case COL_NAME:
                        return a.getAccountName();
                    case COL_TYPE:
                        return a.getAccountType();
                    case COL_PERCENT:
                        // Percent, type, the two flags and the rounding strategy are returned as
                        // the account's own objects, unformatted.
                        return a.getPercent();
                    case COL_DOUBLE_TAX_ALLOWED:
                        return a.isDoubleTaxAllowed();
                    case COL_VISIBILITY:
                        return a.isVisible();
                    case COL_ROUNDING_STRATEGY:
                        return a.getRoundingStrategy();
                    default:
                        return null;
                }
            }
        }
        return null;
    }

    @Override
    public String getColumnName(final int columnIndex) {
        // There is no bounds check, so an index outside the title array throws
        // ArrayIndexOutOfBoundsException.
        return COLUMNS_ACCOUNT[columnIndex];
    }

    @Override
    public boolean isCellEditable(final int row, final int col) {
        TaxAccount a = accountList.get(row);
        // The account number is never editable, whether or not the account is used.
        if (col == COL_NUMBER) {
            return false;
        }
        // For an account used by receipts only name, rounding strategy and visibility stay
        // editable; for example, COL_PERCENT on a used account returns false, while any column
        // except the number is editable on an unused one.
        if (isAccountUsed(a)) {
            return col == COL_NAME || col == COL_ROUNDING_STRATEGY || col == COL_VISIBILITY;
        }
        return true;
    }

    @SuppressFBWarnings("SF_SWITCH_NO_DEFAULT")
    @Override
    public void setValueAt(final Object value, final int row, final int col) {
        // A null value is ignored entirely, with no event and no change flag.
        if (accountList != null && value != null) {
            TaxAccount a = getAccount(row);
            if (a == null) {
                return;
            }
            switch (col) {
                case COL_NAME:
                    a.setAccountName(value.toString());
                    break;
                case COL_TYPE:
                    // The cell text is compared with the two localized type labels; text matching
                    // neither leaves the type unchanged, but the update event and setChanged still
                    // run below.
                    if (value.toString().equals(TextPool.getString("accountTypeTaxIncoming"))) {
                        a.setAccountType(TaxAccount.AccountType.INCOMING_TAX);
                    }
                    if (value.toString().equals(TextPool.getString("accountTypeTaxOutgoing"))) {
                        a.setAccountType(TaxAccount.AccountType.OUTGOING_TAX);
                    }
                    break;
                case COL_PERCENT:
                    // The percent is parsed from the value's text, so non-numeric text throws
                    // NumberFormatException before any event is fired.
                    a.setPercent(new BigDecimal(value.toString()));
                    break;
                case COL_DOUBLE_TAX_ALLOWED:
                    // Both boolean columns expect a Boolean value and unbox it.
                    a.setDoubleTaxAllowed(((Boolean) value).booleanValue());
                    break;
                case COL_VISIBILITY:
                    a.setVisible(((Boolean) value).booleanValue());
                    break;
                case COL_ROUNDING_STRATEGY:
                    a.setRoundingStrategy((RoundingStrategy) value);
                    break;
                default:
                    break;
            }
            // The event and the change flag follow every non-null edit, including columns the
            // switch ignores, such as the number column.
            fireTableCellUpdated(row, col);
            setChanged();
        }
    }

    @SuppressWarnings("rawtypes")
    @Override
    public Class getColumnClass(final int c) {
        switch (c) {
            case COL_NUMBER:
                return Integer.class;
            case COL_NAME:
                return String.class;
            case COL_TYPE:
                return String.class;
            case COL_PERCENT:
                return BigDecimal.class;
            case COL_DOUBLE_TAX_ALLOWED:
                return Boolean.class;
            case COL_VISIBILITY:
                return Boolean.class;
            case COL_ROUNDING_STRATEGY:
                return RoundingStrategy.class;
            default:
                // Column indices outside 0 to 6 fall back to the superclass's class.
                return super.getColumnClass(c);
        }
    }
}
