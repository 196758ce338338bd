/*
 * Draws one list row as an icon, an account number and a name, for JList cells holding Account
 * objects or Integer account numbers. One panel instance serves every row:
 * getListCellRendererComponent rewrites its labels and colours and returns itself, so each call
 * must set every part again. Integers are looked up in the account list given to the constructor.
 * When there is no list or the number is not found, the row shows the empty icon, the number and
 * an unknown-account text.
 */
package de.fenbebex.eur.accounts.gui;

import de.fenbebex.eur.accounts.Account;
import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.gui.TextPool;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

public class AccountRenderer extends JPanel implements ListCellRenderer
{
	/**
	 * Loaded once and shared by all renderer instances.
	 */
	private static ImageIcon iconEmpty = new ImageIcon(AccountRenderer.class.getResource("/icons/empty.png"));
	private static ImageIcon iconMoneyIn = new ImageIcon(AccountRenderer.class.getResource("/icons/money_in.png"));
	private static ImageIcon iconMoneyOut = new ImageIcon(AccountRenderer.class.getResource("/icons/money_out.png"));
	/**
	 * label0 shows the icon and label1 the number, grouped in leftPanel on the west side; label2
	 * with the name fills the rest of the row.
	 */
	private JLabel label0 = new JLabel();
	private JLabel label1 = new JLabel();
	private JLabel label2 = new JLabel();
	private JPanel leftPanel = new JPanel(new BorderLayout(10, 0));
	private AccountList accountList;
	
	public AccountRenderer()
	{
		setLayout(new BorderLayout(10, 0));
		label0.setAlignmentX(Component.CENTER_ALIGNMENT);
		label0.setOpaque(false);
		label1.setAlignmentX(Component.LEFT_ALIGNMENT);
		label1.setOpaque(false);
		label2.setAlignmentX(Component.LEFT_ALIGNMENT);
		label2.setOpaque(false);
		leftPanel.add(label0, BorderLayout.WEST);
		leftPanel.add(label1, BorderLayout.CENTER);
		add(leftPanel, BorderLayout.WEST);
		add(label2, BorderLayout.CENTER);
		setOpaque(true);
	}
	
	/**
	 * Without this list, as with the no-argument constructor, every Integer value renders as an
	 * unknown account.
	 */
	public AccountRenderer(AccountList accountList)
	{
		this();
		this.accountList = accountList;
	}
	
	@Override
	public Component getListCellRendererComponent(JList list,
	               Object value,            // value to display
	               int index,               // cell index
	               boolean isSelected,      // is the cell selected
	               boolean cellHasFocus)    // the list and the cell have the focus
	{
		Account account = null;
		Integer accountNumber = null;
		if (value instanceof Account)
			account = (Account) value;
		if (value instanceof Integer)
		{
			accountNumber = (Integer) value;
			if (accountList != null)
			{
				account = accountList.getByAccountNumber(accountNumber);
			}
		}
		// Only values that are neither Account nor Integer, null included, fail here; an unmatched
		// Integer goes on to the unknown branch.
		if (account == null && accountNumber == null)
			throw new IllegalArgumentException("Value is neither Account nor Integer");

		// Reset because the panel is reused for every row. If both flags are set, the spendings
		// icon wins because it is applied last.
		label0.setIcon(null);
		if (account != null)
		{
			if (account.isIncomeAccount()) label0.setIcon(iconMoneyIn);
			if (account.isSpendingsAccount()) label0.setIcon(iconMoneyOut);
			// Numbers of 0 or below are shown with an empty number label.
			if (account.getAccountNumber() > 0)
				label1.setText(Integer.toString(account.getAccountNumber()));
			else
				label1.setText("");
			label2.setText(account.getAccountName());
		}
		else
		{
			label0.setIcon(iconEmpty);
			label1.setText(accountNumber.toString());
			label2.setText(TextPool.getString("labelAccountUnknown"));
		}
		
		Color background = list.getBackground();
		Color foreground = list.isEnabled() ? list.getForeground() : Color.LIGHT_GRAY;

		// check if this cell represents the current DnD drop location
		JList.DropLocation dropLocation = list.getDropLocation();
		// A drop onto a row, rather than between rows, is shown white on blue and overrides the
		// selection colours.
		if (dropLocation != null
				&& !dropLocation.isInsert()
				&& dropLocation.getIndex() == index)
		{
			background = Color.BLUE;
			foreground = Color.WHITE;
		}
		// normal selection
		else if (isSelected)
		{
			background = list.getSelectionBackground();
			foreground = list.isEnabled() ? list.getSelectionForeground() : Color.LIGHT_GRAY;
		}

		label0.setBackground(background);
		label0.setForeground(foreground);
		label1.setBackground(background);
		label1.setForeground(foreground);
		label2.setBackground(background);
		label2.setForeground(foreground);
		setBackground(background);
		setForeground(foreground);
		leftPanel.setBackground(background);
		leftPanel.setForeground(foreground);

		return this;
	}
}
