package de.fenbebex.eur.accounts.gui;

import de.fenbebex.eur.accounts.Account;
import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.tools.Numbers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Swing table model over the account list; it marks itself changed on every edit, insert, removal
 * or list swap so the owning document knows it needs saving.
 */
public class AccountTableModel extends AbstractTableModel
{
  public final static int COL_NUMBER     = 0;
  public final static int COL_NAME       = 1;
  public final static int COL_TYPE       = 2;
  public final static int COL_VISIBILITY = 3;
  private final static String[] COLUMNS_ACCOUNT = TextPool.getArray( "COLUMNS_ACCOUNT" );

  private List<Account> accountList = new ArrayList<Account>();
  /**
   * Account numbers already referenced elsewhere; a null collection makes every account count as
   * used.
   */
  Collection<Integer> accountsUsed;
  
  private boolean changed = false;

  /**
   * The given list is kept as is, not copied, so edits through the table change the caller's
   * AccountList directly.
   */
  public AccountTableModel( AccountList list, Collection<Integer> accountsUsed)
  {
      this.accountList = list;
      this.accountsUsed = accountsUsed;
  }

  /**
   * @return true if the model has been changed
   */
  public boolean hasChanged()
  {
    return changed;
  }

  /**
   * Set a flag to indicate that the model is changed (i.e. the associated document needs saving).
   */
  public void setChanged()
  {
    changed = true;
  }

  /**
   * @see javax.swing.table.TableModel#getColumnCount()
   */
  public int getColumnCount()
  {
    return COLUMNS_ACCOUNT.length;
  }

  /**
   * @see javax.swing.table.TableModel#getRowCount()
   */
  public int getRowCount()
  {
    // A null list shows as an empty table instead of failing.
    if (accountList != null)
    {
      return accountList.size();
    }
    else
    {
      return 0;
    }
  }

  /**
   * @see javax.swing.table.TableModel#getValueAt(int, int)
   */
  public Object getValueAt( int rowIndex, int columnIndex )
  {
    if (accountList != null)
    {
      Account account = accountList.get( rowIndex );
      if (account != null)
      {
        switch (columnIndex)
        {
          case COL_NUMBER:
            // The number is returned as text although getColumnClass reports Integer for this
            // column.
            return Integer.toString(account.getAccountNumber());
          case COL_NAME:
            return account.getAccountName();
          case COL_TYPE:
            return account.getAccountType();
          case COL_VISIBILITY:
            return account.isVisible();
        }
      }
    }
    return null;
  }

  /**
   * @see javax.swing.table.TableModel#getColumnName(int)
   */
  @Override
  public String getColumnName( int columnIndex )
  {
    return COLUMNS_ACCOUNT[columnIndex];
  }

  /**
   * @see javax.swing.table.TableModel#isCellEditable(int, int)
   */
  @Override
  public boolean isCellEditable( int row, int col )
  {
    // Throws for a row outside the list, unlike getAccount, which returns null.
    Account account = accountList.get( row );
    // used accounts only allow editing of name, visibility, and the type while it is still unset (0)
    if ( ( isAccountUsed( account ) ) && ( col != COL_NAME ) && ( col != COL_VISIBILITY ) && !( ( col == COL_TYPE ) && ( account.getAccountType() == 0 ) ) )
    {
       return false;
    }
    return true;
  }

  /**
   * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
   */
  @Override
  public void setValueAt( Object value, int row, int col )
  {
    // Null values are ignored entirely, so such an edit neither fires an update nor sets the
    // changed flag.
    if ((accountList != null) && (value != null))
    {
      Account account = getAccount( row );
      if (account == null)
      {
        return;
      }

      switch (col)
      {
        case COL_NUMBER:
          // Text that Numbers cannot turn into an int falls back to the current number.
          account.setAccountNumber( Numbers.getIntFromString( value.toString(), account.getAccountNumber() ) );
          break;
        case COL_NAME:
          account.setAccountName( value.toString() );
          break;
        // Text matching none of the type labels leaves the type unchanged, but the cell is still
        // reported updated and the model marked changed.
        case COL_TYPE:
          // map the displayed type text to its account type code
          if (value.toString().equals( TextPool.getString( "accountTypeIncome" ) ))
            account.setAccountType( 2 );
          if (value.toString().equals( TextPool.getString( "accountTypeSpending" ) ))
            account.setAccountType( 1 );
          if (value.toString().equals( TextPool.getString( "accountTypeIncomeTax" ) ))
            account.setAccountType( 6 );
          if (value.toString().equals( TextPool.getString( "accountTypeSpendingTax" ) ))
            account.setAccountType( 5 );
          if (value.toString().equals( TextPool.getString( "accountTypeTax" ) ))
            account.setAccountType( 4 );
          break;
        case COL_VISIBILITY:
          // The cast assumes the editor hands over a Boolean, which the Boolean column class
          // normally ensures.
          account.setVisible( (Boolean)value );
          break;
      }
      fireTableCellUpdated( row, col );
      setChanged();
    }
  }

  /**
   * @see javax.swing.table.TableModel#getColumnClass(int)
   */
  @Override
  public Class getColumnClass( int columnIndex )
  {
    switch (columnIndex)
    {
      case COL_NUMBER:
        return Integer.class;
      case COL_NAME:
        return String.class;
      case COL_TYPE:
        return String.class;
      case COL_VISIBILITY:
        return Boolean.class;
    }
    return super.getColumnClass( columnIndex );
  }

  /**
   * Add item to AccountList
   *
   * @param item the Account to add to the table model
   */
  public void addItem( Account item )
  {
    accountList.add( item );
    // indexOf finds the first equal element, so a duplicate added earlier yields that earlier row
    // index in the insert event.
    int i = accountList.indexOf( item );
    fireTableRowsInserted( i, i );
    setChanged();
  }

  /**
   * Remove item from the account list
   *
   * @param item Index of item to remove from the table model
   */
  public void removeItem( int item )
  {
    accountList.remove( item );
    fireTableRowsDeleted( item, item );
    setChanged();
  }

  /**
   * Set's the new list for the model.
   *
   * @param newList the new account list
   */
  public void setAccountList( final AccountList newList, Collection<Integer> accountsUsed )
  {
    // The accountsUsed argument replaces the used-account set from the constructor.
    setChanged();
    this.accountList = newList;
    this.accountsUsed = accountsUsed;
    fireTableDataChanged();
  }

  /**
   * Returns the the item at row.
   *
   * @param row index
   * @return item Account
   */
  public Account getAccount( int row )
  {
    // Out-of-range rows give null instead of an exception.
    if (row >= 0 && row < this.accountList.size())
      return this.accountList.get( row );
    return null;
  }

  /**
   * Returns true if the account with the given accountNumber is in use.
   * Without a list of used accounts every account counts as used.
   * @param accountNumber
   * @return true if the account with the given accountNumber is used
   */
  private boolean isAccountUsed(int accountNumber) {
    if (this.accountsUsed==null) {
      return true;
    }

    return this.accountsUsed.contains( accountNumber );
  }

  /**
   * Returns true if the given account is in use.
   * @param account
   * @return true if the account is used
   */
  private boolean isAccountUsed(Account account) {
    return this.isAccountUsed(account.getAccountNumber());
  }

}
