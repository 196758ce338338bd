package de.fenbebex.eur.accounts;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * This class defines methods needed to store, save and use an account.
 */
public abstract class Account implements Comparable<Account>  {

    /**
     * String for accounts in XML files.
     */
    public final static String XML_ACCOUNT_ACCOUNT="account";

    /**
     * String for in use flag of account in XML files.
     */
    public final static String XML_ACCOUNT_ATT_INUSE="inuse";

    /**
     * String for account number in XML files.
     */
    protected final static String XML_ACCOUNT_NUMBER="number";

    /**
     * String for account name in XML files.
     */
    protected final static String XML_ACCOUNT_NAME="name";

    /**
     * The unique account number of the account.
     */
    private int accountNumber;

    /**
     * The description of the account.
     */
    private String accountName;

    /**
     * Flag indicating if account is visible.
     */
    private boolean visible;

    /**
     * Initializes the properties of the new account.
     * @param number
     * The account number of the account.
     * @param description
     * The description of the account.
     */
    public Account(int number, String description) {
        this.accountNumber = number;
        this.accountName = description;
    }

    /**
     * Initializes the properties of the new account.
     * @param number
     * The account number of the account.
     * @param description
     * The description of the account.
     * @param visible Flag indicating if account is visible.
     */
    public Account(int number, String description, boolean visible) {
        // Delegates first so number and name are set before the flag; the two-argument constructor
        // leaves visible false.
        this(number, description);
        this.visible = visible;
    }

    /**
     * Gets the account number of the account.
     * @return The unique account number of the account as an <code>int</code>
     * value.
     */
    public int getAccountNumber() {
        return accountNumber;
    }

    /**
     * Sets the new account number.
     * @param accountNumber
     * The new account number of the account.
     */
    public void setAccountNumber(int accountNumber) {
        // The check runs only with assertions enabled; otherwise a negative number is stored as
        // given.
        assert(accountNumber>=0):"Account sets number to value below zero!";
        this.accountNumber = accountNumber;
    }

    /**
     * Gets the account name.
     * @return The account name.
     */
    public String getAccountName() {
        return accountName;
    }

    /**
     * Sets the new account name.
     * @param accountName The new account name.
     */
    public void setAccountName(String accountName) {
        assert(accountName!=null):"Account sets null description!";
        this.accountName = accountName;
    }

    /**
     * Checks if the account is visible.
     * @return <code>true</code>, if the account is visible, <code>false</code>
     * if visibility is off.
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * Sets the visibility of the account.
     * @param visible
     * <code>true</code>, if the account should be set visible, <code>false</code>
     * if visibility is set off.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public int compareTo(Account otherAccount) {
        // Ordering uses only the account number, matching equals and hashCode, so sorted lists and
        // binary search agree with equality.
        return Integer.compare(accountNumber, otherAccount.accountNumber);
    }

    @Override
    public int hashCode() {
        // Only the account number feeds the hash, consistent with equals; name and visibility are
        // ignored.
        final int prime = 31;
        int result = 1;
        result = prime * result + accountNumber;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class comparison means a booking account and a tax account with the same number
        // are never equal.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Account other = (Account) obj;
        if (accountNumber != other.accountNumber) {
            return false;
        }
        return true;
    }

    /**
     * Writes an account with its complete information into the given XML stream.
     * @param writer
     * An initialized XML stream writer. The account will be written to the current
     * output position of the writer.
     * @throws XMLStreamException
     * The method throws an XMLStreamException if an problem occurs during the
     * write process.
     */
    public abstract void writeToXml(XMLStreamWriter writer) throws XMLStreamException;

    /**
     * Gets a copy of the account with all necessary information.
     * @return A copy of the account.
     */
    public abstract Account getCopy();

    /**
     * Gets a string describing the account.
     * @return A string describing account number and name of the account.
     */
    @Override
    public String toString() {
        int number = getAccountNumber();
        // Numbers of zero or below are left out, so account 0 named "Cash" shows as "Cash" while
        // 12 shows as "12 - Cash".
        return (number>0?number+" - ":"")+getAccountName();
    }

    /**
     * Test caller's and given account for equality. The method checks for
     * both accounts being equal as well as both being <code>null</code>.
     * @param first
     * The first account.
     * @param second
     * The second account.
     * @return
     * <code>true</code>, if both accounts are considered to be equal or if
     * both are <code>null</code>, else <code>false</code> (mixing of one being
     * <code>null</code>, one being not).
     */
    public static boolean accountsEqual(Account first, Account second) {
        if (first==null) {
            return second==null;
        } else {
            return first.equals(second);
        }
    }
}
