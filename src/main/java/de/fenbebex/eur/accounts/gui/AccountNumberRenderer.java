package de.fenbebex.eur.accounts.gui;

import de.fenbebex.eur.accounts.Account;
import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.accounts.TaxAccount;
import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.guitools.IconProvider;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.math.BigDecimal;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

/**
 * This class renders JLists that contain the account number only. It is
 * based on {@link BookingAccountRenderer}. The only difference is that it uses
 * one more column to display the {@link TaxAccount} tax rate.
 *
 * @see BookingAccountRenderer
 * @param <T> {@link BookingAccount} or {@link TaxAccount}
 */
public class AccountNumberRenderer<T extends Account> extends JPanel implements ListCellRenderer<Integer> {

    // Since the icons in this class are always the same, we make them static.
    private static Icon iconEmpty = JesIcons.getIcon("empty.png", IconProvider.Size.MENUSIZE);
    private static Icon iconMoneyIn = JesIcons.getIcon("money_in.png", IconProvider.Size.MENUSIZE);
    private static Icon iconMoneyOut = JesIcons.getIcon("money_out.png", IconProvider.Size.MENUSIZE);

    /**
     * the left most label, displaying a plus, minus or nothing
     */
    private final JLabel labelPlusMinus = new JLabel();
    /**
     * the account number
     */
    private final JLabel labelNumber = new JLabel();
    /**
     * the account name
     */
    private final JLabel labelName = new JLabel();
    /**
     * the tax rate, only used for tax accounts
     */
    private final JLabel labelPercent = new JLabel();
    /**
     * the panel that displays the two left columns 
     */
    private final JPanel leftPanel = new JPanel(new BorderLayout(10, 0));
    /**
     * the account list - this is the one who tells me if I shall render a normal booking account
     * or a tax account (right there and then, dynamically by looking at an element of my list).
     */
    private AccountList<T> accountList;

    /**
     * Constructor
     * 
     * @param accountList the account list to look up the account numbers in
     */
    public AccountNumberRenderer(AccountList<T> accountList) {
        this();
        this.accountList = accountList;
    }
    
    /**
     * Constructor
     */
    public AccountNumberRenderer() {
        // left to right
        setLayout(new BorderLayout(10, 0));
        // left: in-out
        labelPlusMinus.setAlignmentX(CENTER_ALIGNMENT);
        labelPlusMinus.setOpaque(false);
        // middle: number
        labelNumber.setAlignmentX(LEFT_ALIGNMENT);
        labelNumber.setOpaque(false);
        // middle: name
        labelName.setAlignmentX(LEFT_ALIGNMENT);
        labelName.setOpaque(false);
        // right: tax percent
        labelPercent.setAlignmentX(RIGHT_ALIGNMENT);
        labelPercent.setOpaque(false);
        // add all
        leftPanel.add(labelPlusMinus, BorderLayout.WEST);
        leftPanel.add(labelNumber, BorderLayout.CENTER);
        add(leftPanel, BorderLayout.WEST);
        add(labelName, BorderLayout.CENTER);
        add(labelPercent, BorderLayout.EAST);
        setOpaque(true);
    }

    @Override
    public Component getListCellRendererComponent(JList<? extends Integer> list, Integer accountNumber, int index, boolean isSelected, boolean cellHasFocus) {
        Account account;
        // Elements are plain numbers, so each one is looked up in the account list; a number not
        // found there falls through to the "unknown" branch instead of failing.
        if (accountList.hasAccountNumber(accountNumber)) {
            account = accountList.getByAccountNumber(accountNumber);

            // set default icons to none
            labelPlusMinus.setIcon(null);
            if (account instanceof BookingAccount) {
                BookingAccount bookingAccount = (BookingAccount) account;
                if (bookingAccount.isIncomingAccount()) {
                    labelPlusMinus.setIcon(iconMoneyIn);
                } else if (bookingAccount.isOutgoingAccount()) {
                    labelPlusMinus.setIcon(iconMoneyOut);
                }
            }
            // Not an else-if: an account that is neither type keeps no icon, and a tax account's
            // icon overrides nothing set above.
            if (account instanceof TaxAccount) {
                TaxAccount taxAccount = (TaxAccount) account;
                if (taxAccount.isIncomingTax()) {
                    labelPlusMinus.setIcon(iconMoneyIn);
                } else
                if (taxAccount.isOutgoingTax()) {
                    labelPlusMinus.setIcon(iconMoneyOut);
                }
                // tax accounts also show their tax rate
                BigDecimal percent = taxAccount.getPercent();
                // toPlainString avoids exponent notation, e.g. a rate stored as 1.9E+1 still shows
                // as "19%".
                labelPercent.setText(percent.toPlainString() + "%");
            }
            
            // Only positive numbers are written; for zero or negative numbers labelNumber is
            // left empty.
            if (account.getAccountNumber() > 0) {
                labelNumber.setText(Integer.toString(account.getAccountNumber()));
            } else {
                labelNumber.setText("");
            }
            labelName.setText(account.getAccountName());
        } else {
            // unknown account number
            labelPlusMinus.setIcon(iconEmpty);
            // Shows the raw number so the user can still see which number was not found.
            labelNumber.setText(accountNumber.toString());
            labelName.setText(TextPool.getString("labelAccountUnknown"));
            labelPercent.setText("");
        }

        // Copies the colour to a plain Color, so a UIResource colour from the look and feel is not
        // handed on to the labels as is.
        Color background = new Color(list.getBackground().getRGB());
        Color foreground = list.isEnabled() ? new Color(list.getForeground().getRGB()) : Color.LIGHT_GRAY;
        // Check for drop location. 
        JList.DropLocation dropLocation = list.getDropLocation();
        // Only an "on" drop onto this very row is highlighted; insert drops between rows keep the
        // normal colours.
        if (dropLocation != null
                && !dropLocation.isInsert()
                && dropLocation.getIndex() == index) {
            background = Color.BLUE;
            foreground = Color.WHITE;
            // Check if selected. DropLocation check overrides selection color.
        } else if (isSelected) {
            background = list.getSelectionBackground();
            foreground = list.isEnabled() ? list.getSelectionForeground() : Color.LIGHT_GRAY;
        }
        // labelPercent is not recoloured here, so it keeps its own foreground across cells.
        labelPlusMinus.setBackground(background);
        labelPlusMinus.setForeground(foreground);
        labelNumber.setBackground(background);
        labelNumber.setForeground(foreground);
        labelName.setBackground(background);
        labelName.setForeground(foreground);
        setBackground(background);
        setForeground(foreground);
        leftPanel.setBackground(background);
        leftPanel.setForeground(foreground);
        return this;
    }
}
