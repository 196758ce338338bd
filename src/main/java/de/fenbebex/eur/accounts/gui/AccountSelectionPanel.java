/*
 * Lets the user move accounts between a list of all accounts and a list of chosen accounts with
 * two arrow buttons, inside a standard dialog. Both lists show accounts through AccountRenderer.
 * Each move goes through moveAccount, which removes the account from one list model and inserts it
 * into the other by ascending account number. Button and OK enablement is recomputed after each
 * move and selection change, and once more when the dialog opens. On save, every account in the
 * chosen list is copied into selectedAccounts in its displayed order.
 */
package de.fenbebex.eur.accounts.gui;

import de.fenbebex.eur.accounts.Account;
import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.guitools.AbstractStandardDialogPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Like AccountAddAndRemovePanel, but the lists hold Account objects, and all entries of the
 * selected list are saved.
 */
public class AccountSelectionPanel extends AbstractStandardDialogPanel
{
	private JList allAccountsList;
	private JList selectedAccountsList;
	private JButton buttonSelect = new JButton("->");
	private JButton buttonUnselect = new JButton("<-");
	private Action okAction;
	private AccountList accountList;
	private List<Account> selectedAccounts;
	
	public AccountSelectionPanel(AccountList accountList)
	{
		this.accountList = (AccountList) accountList.clone();	// clone account list so we can remove/add accounts without affecting the accounts in main program
		createComponentTree();
	}
	
	/**
	 * Each given account is added to the chosen list, but it is removed from the left list only if
	 * that model finds an equal element in the cloned list.
	 */
	public AccountSelectionPanel(AccountList accountList, List<Account> selected)
	{
		this(accountList);
		
		for (Account a : selected)
			moveAccount(a, allAccountsList, selectedAccountsList);
	}
	
	public void createComponentTree()
	{
		allAccountsList = new JList(new AccountListModel(accountList));
		allAccountsList.setCellRenderer(new AccountRenderer());
		
		allAccountsList.setVisibleRowCount(12);
		// Measured with 12 visible rows. Half its width becomes the preferred width of both scroll
		// panes, which also share the first scroller's preferred height.
		Dimension listSize = allAccountsList.getPreferredSize();

		// The chosen list starts empty and receives accounts only through moveAccount, which keeps
		// it sorted by account number.
		selectedAccountsList = new JList(new AccountListModel(new AccountList()));
		selectedAccountsList.setCellRenderer(new AccountRenderer());
		selectedAccountsList.setVisibleRowCount(12);
		
		JPanel centerPanel = new JPanel();
		centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.Y_AXIS));
		centerPanel.add(Box.createVerticalGlue());
		centerPanel.add(buttonSelect);
		centerPanel.add(buttonUnselect);
		centerPanel.add(Box.createVerticalGlue());

		setLayout(new BorderLayout());
		final int horzScrollBarPolicy = JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS;
		
		JScrollPane scroller = new JScrollPane(allAccountsList);
		Dimension scrollerSize = scroller.getPreferredSize();
		scroller.setPreferredSize(new Dimension(listSize.width / 2, scrollerSize.height));
		scroller.setHorizontalScrollBarPolicy(horzScrollBarPolicy);
		scroller.setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleAccountSelectionAllAccounts")));
		add(scroller, BorderLayout.WEST);

		scroller = new JScrollPane(selectedAccountsList);
		scroller.setPreferredSize(new Dimension(listSize.width / 2, scrollerSize.height));
		scroller.setHorizontalScrollBarPolicy(horzScrollBarPolicy);
		scroller.setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleAccountSelectionSelectedAccounts")));
		add(scroller, BorderLayout.EAST);

		add(centerPanel, BorderLayout.CENTER);
		
		buttonSelect.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// The highlighted values are captured as an array before moving, so removing them
				// from the model does not disturb the loop.
				Object[] accounts = allAccountsList.getSelectedValues();
				for (int i = 0; i < accounts.length; i++)
				{
					Account a = (Account) accounts[i];
					moveAccount(a, allAccountsList, selectedAccountsList);
				}
				enableButtons();
			}
		});
		
		buttonUnselect.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				Object[] accounts = selectedAccountsList.getSelectedValues();
				for (int i = 0; i < accounts.length; i++)
				{
					Account a = (Account) accounts[i];
					moveAccount(a, selectedAccountsList, allAccountsList);
				}
				enableButtons();
			}
		});

		allAccountsList.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e)
			{
				enableButtons();
			}
		});

		selectedAccountsList.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e)
			{
				enableButtons();
			}
		});

		this.doLayout();
	}

	
	/**
	 * Select and unselect are enabled only while their source list has a highlighted row. The OK
	 * step is skipped until setOkAction has supplied an action.
	 */
	private void enableButtons()
	{
		buttonSelect.setEnabled(allAccountsList.getSelectedIndex() >= 0);
		buttonUnselect.setEnabled(selectedAccountsList.getSelectedIndex() >= 0);
		if (okAction != null) okAction.setEnabled(selectedAccountsList.getModel().getSize() > 0);	// need at least one account in selection
	}

	
	/**
	 * Both lists' models are cast to DefaultListModel, so every list model used here must be of
	 * that type.
	 */
	private void moveAccount(Account account, JList from, JList to)
	{
		DefaultListModel fromModel = (DefaultListModel) from.getModel();
		DefaultListModel toModel = (DefaultListModel) to.getModel();

		// find sorted insertion position in the target list
		int accountNumber = account.getAccountNumber();
		// Counts the leading entries with a smaller number and stops at the first one that is not
		// smaller, which keeps an ascending target ascending. Example: targets 100, 300 and
		// account 200 give position 1, yielding 100, 200, 300. An account with an equal number is
		// placed before the existing one.
		int position = 0;	// insertion position
		for (int i = 0, numberItemsInTargetList = toModel.getSize(); i < numberItemsInTargetList; i++)
		{
			Account target = (Account) toModel.getElementAt(i);
			if (accountNumber > target.getAccountNumber())
				position++;
			else
				break;
		}
		
		fromModel.removeElement(account);
		toModel.add(position, account);
	}
	
	
	///***************************///
	/// AbstractStandardDialogPanel
	///***************************///

	@Override
	public void dialogOpens()
	{
		// Sets the initial button and OK states, since the constructors leave them untouched.
		enableButtons();
	}
	
	@Override
	public void saveDialogData()
	{
		// All entries of the selected list are saved, whether highlighted or not.
		DefaultListModel selectedModel = (DefaultListModel) selectedAccountsList.getModel();
		// Replaces any earlier result with a new list in displayed order.
		selectedAccounts = new ArrayList<Account>(selectedModel.getSize());
		for (int i = 0; i < selectedModel.getSize(); i++)
		{
			selectedAccounts.add((Account) selectedModel.getElementAt(i));
		}
	}

	@Override
	public String getTitle()
	{
		return TextPool.getString("titleAccountSelection");
	}
	
	@Override
	public void setOkAction(Action okAction)
	{
		this.okAction = okAction;
	}
}
