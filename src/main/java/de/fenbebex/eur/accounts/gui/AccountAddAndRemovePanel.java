/*
 * Dialog panel for choosing a set of account numbers. The left list holds the numbers of every
 * account, skipping hidden ones when showHiddenAccounts is false; the right list holds the chosen
 * ones. The arrow buttons move the selected numbers between the two lists while keeping each list
 * in ascending order. enableButtons keeps both buttons and the dialog's OK action in step with the
 * current selection. saveDialogData copies the right list into selectedAccounts, which
 * getSelectedAccounts returns. Both lists render numbers through AccountNumberRenderer, using a
 * copy of the account list.
 */
package de.fenbebex.eur.accounts.gui;

import de.fenbebex.eur.accounts.Account;
import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.guitools.GuiTools;
import de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Collection;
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
import javax.swing.ListModel;

public class AccountAddAndRemovePanel<T extends Account> extends AbstractStandardDialogPanel {

	private JList<Integer>				allAccountsList;

	private JList<Integer>				selectedAccountsList;

	private final JButton				buttonSelect	= new JButton("→");

	private final JButton				buttonUnselect	= new JButton("←");

	private boolean						emptyAllowed;

	private Action						okAction;

	private AccountList<T>				accountList;

	private List<Integer>				selectedAccounts;

	/**
	 * Must be set before createComponentTree runs, as the constructors do, because the flag is
	 * read only while the left list is filled.
	 */
	private boolean						showHiddenAccounts	= true;


	public AccountAddAndRemovePanel(AccountList<T> accountList) {
		this.accountList = accountList.getCopy();
		createComponentTree();
	}

	public AccountAddAndRemovePanel(AccountList<T> accountList, boolean showHiddenAccounts) {
		this.accountList = accountList.getCopy();
		this.showHiddenAccounts = showHiddenAccounts;
		createComponentTree();
	}

	public AccountAddAndRemovePanel(AccountList<T> accountList, Collection<Integer> selected) {
		this(accountList);
		// Uses the default of showing hidden accounts, then moves the given numbers to the right
		// list.
		setSelectedAccounts(selected);
	}

	public AccountAddAndRemovePanel(AccountList<T> accountList, Collection<Integer> selected, boolean showHiddenAccounts) {
		this.accountList = accountList.getCopy();
		this.showHiddenAccounts = showHiddenAccounts;
		createComponentTree();
		setSelectedAccounts(selected);
	}

	public void createComponentTree() {

		DefaultListModel<Integer> allAccountsListModel = new DefaultListModel<>();
		for (T account : accountList) {
			if (!showHiddenAccounts && !account.isVisible()) {
				continue;
			}
			allAccountsListModel.addElement(account.getAccountNumber());
		}
		allAccountsList = new JList<>(allAccountsListModel);
		allAccountsList.setCellRenderer(new AccountNumberRenderer<>(accountList));
		allAccountsList.setVisibleRowCount(12);
		// The list's natural size is taken before it is wrapped. Each scroller then gets half that
		// width and the first scroller's height, so both columns match.
		Dimension listSize = allAccountsList.getPreferredSize();

		selectedAccountsList = new JList<>(new DefaultListModel<>());
		selectedAccountsList.setCellRenderer(new AccountNumberRenderer<>(accountList));
		selectedAccountsList.setVisibleRowCount(12);

		JPanel centerPanel = new JPanel();
		centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.Y_AXIS));
		centerPanel.add(Box.createVerticalGlue());
		centerPanel.add(buttonSelect);
		centerPanel.add(buttonUnselect);
		centerPanel.add(Box.createVerticalGlue());

		JScrollPane scroller1 = new JScrollPane(allAccountsList);
		Dimension scrollerSize = scroller1.getPreferredSize();
		scroller1.setPreferredSize(new Dimension(listSize.width / 2, scrollerSize.height));
		scroller1.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		scroller1.setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleAccountSelectionAllAccounts")));

		JScrollPane scroller2 = new JScrollPane(selectedAccountsList);
		scroller2.setPreferredSize(new Dimension(listSize.width / 2, scrollerSize.height));
		scroller2.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		scroller2.setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleAccountSelectionSelectedAccounts")));

		GridBagLayout gbl = new GridBagLayout();
		setLayout(gbl);
		GuiTools.addComponent(this, gbl, scroller1, 0, 0, 1, 1, 0.5, 1);
		GuiTools.addComponent(this, gbl, centerPanel, 1, 0, 1, 1, 0, 0);
		GuiTools.addComponent(this, gbl, scroller2, 2, 0, 1, 1, 0.5, 1);

		// Iterates over a snapshot of the selected values, because moving each number changes the
		// source model during the loop.
		buttonSelect.addActionListener((e) -> {
			List<Integer> accounts = allAccountsList.getSelectedValuesList();
			for (Integer accountNumber : accounts) {
				moveAccount(accountNumber, allAccountsList, selectedAccountsList);
			}
			enableButtons();
		});
		buttonUnselect.addActionListener((e) -> {
			List<Integer> accounts = selectedAccountsList.getSelectedValuesList();
			for (Integer accountNumber : accounts) {
				moveAccount(accountNumber, selectedAccountsList, allAccountsList);
			}
			enableButtons();
		});
		allAccountsList.addListSelectionListener((e) -> {
			enableButtons();
		});
		selectedAccountsList.addListSelectionListener((e) -> {
			enableButtons();
		});

		doLayout();
	}

	/**
	 * The OK action is enabled when an empty choice is allowed or the right list has at least one
	 * entry. A null okAction is skipped, which covers the time before setOkAction is called.
	 */
	private void enableButtons() {
		buttonSelect.setEnabled(allAccountsList.getSelectedIndex() >= 0);
		buttonUnselect.setEnabled(selectedAccountsList.getSelectedIndex() >= 0);
		if (okAction != null) {
			okAction.setEnabled(emptyAllowed || (selectedAccountsList.getModel().getSize() > 0));
		}
	}

	/**
	 * Inserts at the first position whose number is greater than or equal to the moved one, which
	 * keeps the target sorted. Example: moving 25 into [10, 20, 30] stops at position 2, giving
	 * [10, 20, 25, 30]; an empty target gives position 0. If the number is absent from the source,
	 * removeElement changes nothing and the number is still inserted into the target.
	 */
	private void moveAccount(Integer account, JList<Integer> from, JList<Integer> to) {

		DefaultListModel<Integer> fromModel = (DefaultListModel<Integer>) from.getModel();
		DefaultListModel<Integer> toModel = (DefaultListModel<Integer>) to.getModel();

		// Find place to insert the account
		int accountNumber = account.intValue();
		int position = 0;
		int numberItemsInTargetList = toModel.getSize();
		for (; (position < numberItemsInTargetList); position++) {
			if (accountNumber <= toModel.getElementAt(position)) {
				break;
			}
		}

		// Move the account
		fromModel.removeElement(account);
		toModel.add(position, account);
	}

	/**
	 * A null collection is ignored. Each given number is moved from the left list to the right, so
	 * it must run after createComponentTree has built the lists.
	 */
	public void setSelectedAccounts(Collection<Integer> selected) {
		if (selected == null) {
			return;
		}
		for (Integer account : selected) {
			moveAccount(account, allAccountsList, selectedAccountsList);
		}
	}

	@Override
	public void dialogOpens() {
		enableButtons();
	}

	/**
	 * Until this runs, getSelectedAccounts returns null.
	 */
	@Override
	public void saveDialogData() {
		ListModel<Integer> model = selectedAccountsList.getModel();
		selectedAccounts = new ArrayList<>(model.getSize());
		for (int i = 0; i < model.getSize(); i++) {
			Object o = model.getElementAt(i);
			selectedAccounts.add((Integer) o);
		}
	}

	@Override
	public String getTitle() {
		return TextPool.getString("titleAccountSelection");
	}

	@Override
	public void setOkAction(Action okAction) {
		this.okAction = okAction;
	}

	public List<Integer> getSelectedAccounts() {
		return selectedAccounts;
	}

	@Override
	public void setEnabled(boolean enabled) {
		allAccountsList.setEnabled(enabled);
		selectedAccountsList.setEnabled(enabled);
		buttonSelect.setEnabled(enabled);
		buttonUnselect.setEnabled(enabled);
		if (enabled) {
			enableButtons();
		}
	}

	public boolean isEmptyAllowed() {
		return emptyAllowed;
	}

	/**
	 * The flag is read only in enableButtons, so a change shows up on the OK action at the next
	 * selection change, move or dialogOpens.
	 */
	public void setEmptyAllowed(boolean emptyAllowed) {
		this.emptyAllowed = emptyAllowed;
	}

}
