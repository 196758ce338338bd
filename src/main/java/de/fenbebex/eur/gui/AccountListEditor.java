/*
 * Shows an editable copy of the account list in a JTable backed by AccountTableModel. Edits,
 * additions, removals and merges from predefined lists change only that copy until saveDialogData
 * writes it to DataCenter. The panel registers with DataCenter as an AccountListListener, so a
 * list set elsewhere rebuilds the table; dispose has to be called to unregister it. When an
 * account being removed is a depreciation default, the user's replacement is kept and applied on
 * save, and the current year's depreciation pool follows the pool default account. enableButtons
 * re-evaluates the controls after each selection or list change.
 */
package de.fenbebex.eur.gui;

import chrriis.dj.swingsuite.JWidePopupComboBox;
import chrriis.dj.swingsuite.SwingSuiteUtilities;

import de.fenbebex.eur.accounts.Account;
import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.accounts.gui.AccountComboBox;
import de.fenbebex.eur.accounts.gui.AccountTableModel;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.DataProvider;
import de.fenbebex.eur.depreciation.DecliningBalanceDepreciationStrategy;
import de.fenbebex.eur.depreciation.DefaultDepreciationStrategy;
import de.fenbebex.eur.depreciation.ExtraDepreciation;
import de.fenbebex.eur.depreciation.PoolDepreciationStrategy;
import de.fenbebex.eur.gui.actions.ActionAccountsList;
import de.fenbebex.eur.gui.actions.ActionCorrectAccountList;
import de.fenbebex.eur.gui.actions.ActionImportAccountSettings;
import de.fenbebex.eur.receipt.DepreciationPool;
import de.fenbebex.eur.receipt.PoolManager;
import de.fenbebex.eur.receipt.ReceiptGroupManager;
import de.fenbebex.guitools.AbstractSimpleAssistantPanel;
import de.fenbebex.guitools.AbstractStandardDialogPanel;
import de.fenbebex.guitools.GuiTools;
import de.fenbebex.guitools.StandardDialog;
import de.fenbebex.guitools.validators.IntegerValidator;
import de.fenbebex.guitools.validators.ValidatorHook;
import de.fenbebex.settings.SettingsCluster;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * Panel used for displaying the current account list.
 * 
 */
public class AccountListEditor extends AbstractSimpleAssistantPanel implements AccountListListener {

	/**
	 * Owner window for the new-account dialog and for the unsaved-data confirmation in
	 * mayBeCancelled.
	 */
	private Frame parent; 

	/** our AccountList object */
	private AccountList accountList;

	/** the scroller for the JTable */
	private JScrollPane accountListDisplayScroller;

	/** display of the table */
	private JTable accountListDisplay;

	/**
	 * The remove button is enabled only while a row is selected whose account number is not in
	 * accountsUsed.
	 */
	private JButton addButton, removeButton;
	private JButton displayButton;

	/**
	 * Offers the entries of DataProvider.accountListCollection; the apply and supplement actions
	 * cast the selected item to AccountList.
	 */
	private JWidePopupComboBox accountListSelection;

	/**
	 * Placed in the top panel only when no account is in use; otherwise
	 * supplementAccountListButton takes that slot.
	 */
	private JButton applySelectedAccountListButton;

	/** Button for supplementing the current account with those of a selected account list */
	private JButton supplementAccountListButton;

	/** Button for importing an account list */
	private JButton importAccountListButton;

	/** is the dialog "finished"? */
	private boolean isFinished = false;

	/** does the current AccountList differ from the old one? */
	private boolean listHasChanged = false;

	/**
	 * Account numbers referenced by receipt groups or depreciation pools, computed at construction
	 * and again in accountListHasChanged. A non-empty collection blocks removal of those accounts,
	 * disables import and offers supplement instead of apply.
	 */
	private Collection<Integer> accountsUsed;

	/** The action associated to the OK button */
	private Action okAction = null;

	/** The displayed names for the account types */
	private String[] accountTypes = { TextPool.getString("accountTypeSpending"), 
			TextPool.getString("accountTypeIncome"),
			TextPool.getString("accountTypeSpendingTax"), 
			TextPool.getString("accountTypeIncomeTax")};

	/** The corresponding values for the account types */
	private int[] accountTypeValues = { 1, 2, 5, 6 };

	/**
	 * Per settings cluster, the replacement default account chosen while removing that cluster's
	 * current default. A later choice for the same cluster overwrites the earlier one, and
	 * saveDialogData applies the entries only when the list is saved.
	 */
	private HashMap<SettingsCluster, Integer> changeDefaultAccoutTo = new HashMap<SettingsCluster, Integer>();

	/**
	 * A panel for creating a new account with all needed features
	 */
	class AccountDialogPanel extends AbstractStandardDialogPanel implements DocumentListener {

		/**
		 * Parsed by enableButtons and saveDialogData; the ValidatorHook added in the constructor
		 * checks its input as an integer.
		 */
		private JTextField accountNumber = new JTextField(40);

		private JTextField accountDescription = new JTextField(40);

		/**
		 * The selected index lines up with accountTypes and, through it, with accountTypeValues.
		 */
		private JComboBox accountType = new JComboBox(accountTypes);

		/**
		 * Given by the dialog through setOkAction. enableButtons calls it without a null check, so
		 * it must be set before the dialog opens or any text is typed.
		 */
		private Action okAction;

		/**
		 * Stays null until saveDialogData runs; the add action reads null as "no account created".
		 */
		private Account account = null;

		public AccountDialogPanel() {

			setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleNewAccount")));
			GridBagLayout gbl = new GridBagLayout();
			setLayout(gbl);

			GuiTools.addComponent(this, gbl, new JLabel(TextPool.getString("labelAccountNumber")), 0, 0, 1,1, 1.0, 1.0);
			GuiTools.addComponent(this, gbl, new JLabel(TextPool.getString("labelDescription")), 0, 1, 1,1, 1.0, 1.0);
			GuiTools.addComponent(this, gbl, new JLabel(TextPool.getString("labelAccountType")), 0, 2, 1,1, 1.0, 1.0);

			GuiTools.addComponent(this, gbl, accountNumber, 1, 0, 1,1, 1.0, 1.0);
			GuiTools.addComponent(this, gbl, accountDescription, 1, 1, 1,1, 1.0, 1.0);
			GuiTools.addComponent(this, gbl, accountType, 1, 2, 1,1, 1.0, 1.0);

			accountNumber.getDocument().addDocumentListener(this);
			accountDescription.getDocument().addDocumentListener(this);

			new ValidatorHook(accountNumber, new IntegerValidator(2));
		}

		/**
		 * Check if the input in the two text fields is valid for creating a new account.
		 * The OK button will be disabled if this is not given.
		 */
		private void enableButtons() {
			// OK is enabled only for a positive integer number that is unused in accountList and a
			// non-empty description. For example "0042" parses to 42 and passes if 42 is free,
			// while "abc", "0", "-3" or an existing number disable OK.
			int number = -1;
			try {
				number = Integer.parseInt(accountNumber.getText());
			} catch (NumberFormatException e) {
				okAction.setEnabled(false);
				return;
			}
			if (number <= 0) {
				okAction.setEnabled(false);
				return;
			}
			if (accountList.getByAccountNumber(number) != null) {
				okAction.setEnabled(false);
				return;
			}
			if (accountDescription.getText().isEmpty()) {
				okAction.setEnabled(false);
				return;
			}
			okAction.setEnabled(true);
		}

		public Account getAccount() {
			return account;
		}

		@Override
		public void changedUpdate(DocumentEvent e) {
			enableButtons();
		}

		@Override
		public void insertUpdate(DocumentEvent e) {
			enableButtons();
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			enableButtons();
		}

		@Override
		public void dialogOpens() {
			enableButtons();
		}

		@Override
		public void saveDialogData() {
			// Type 2 is the fallback if the selected text matches no display name. Otherwise the
			// matching index picks the value; for example the third entry gives 5.
			int type = 2;
			String typeText = accountType.getSelectedItem().toString();
			for (int i = 0; i < accountTypes.length; i++) {
				if (typeText.equals(accountTypes[i])) {
					type = accountTypeValues[i];
					break;
				}
			}
			// Relies on enableButtons having allowed OK only for a number that parses, so parseInt
			// does not throw here.
			account = new Account(Integer.parseInt(accountNumber.getText()),
					accountDescription.getText(), true, type);
		}

		@Override
		public String getTitle() {
			return TextPool.getString("titleNewAccount");
		}

		@Override
		public void setOkAction(Action okAction) {
			this.okAction = okAction;
		}
	}


	/**
	 * Creates a new AccountListEditor
	 * @param orig The original AccountList we want to display
	 */
	public AccountListEditor(Frame parent, AccountList orig) {

		this.parent = parent;
		
		// Each account is cloned, so edits in the table do not touch the caller's list until
		// saveDialogData hands this copy to DataCenter.
		if (orig != null) {
			accountList = new AccountList();
			for (Account a : orig) {
				accountList.add((Account) a.clone());
			}
		} else {
			accountList = new AccountList();
		}

		// Must be ready before setNewAccountList, which passes it to the table model.
		accountsUsed = getUsedAccounts();

		// account list display
		accountListDisplay = new JTable() {
			// For the type column, preselects the combo entry matching the row's current type
			// before editing starts. A type missing from accountTypeValues, such as 4, leaves the
			// combo's previous selection. The view row is used directly as an index into
			// accountList.
			public TableCellEditor getCellEditor(int row, int col) {
				TableCellEditor editor = super.getCellEditor(row, col);
				if (col == 2) {
					JComboBox b = (JComboBox) editor.getTableCellEditorComponent(this, null, true, row, col);
					if (b != null) {
						int type = accountList.get(row).getAccountType();
						for (int i = 0; i < accountTypeValues.length; i++) {
							if (type == accountTypeValues[i]) {
								b.setSelectedIndex(i);
								break;
							}
						}
					}
				}
				return editor;
			}
		};

		accountListDisplayScroller = new JScrollPane(accountListDisplay);
		// This call sets listHasChanged to true; the constructor clears it again at its end.
		setNewAccountList(accountList, accountsUsed);
		// Lets accountListHasChanged replace this copy when another component sets a new list;
		// dispose removes the registration.
		DataCenter.getInstance().addAccountListListener(this);

		// "add" Button
		addButton = new JButton(new AbstractAction(TextPool.getString("buttonAdd")) {

			public void actionPerformed(ActionEvent arg0) {
				AccountDialogPanel d = new AccountDialogPanel();
				StandardDialog sd = new StandardDialog(parent, TextPool.getString("titleNewAccount"), d);
				sd.setVisible(true);
				// The add is done through the model, so the table shows the new row.
				if (d.getAccount() != null)
					((AccountTableModel) accountListDisplay.getModel()).addItem((Account)d.getAccount());
			}
		});

		// "remove" Button		
		removeButton = new JButton(new AbstractAction(TextPool.getString("buttonRemove")) {

			public void actionPerformed(ActionEvent arg0) {
				removeSelectedAccount();
			}
		});

		// displayButton	
		displayButton = new JButton(new ActionAccountsList(accountList));
		// The action keeps the list instance passed at construction, and the label replaces the
		// action's own text.
		displayButton.setText(TextPool.getString("buttonDisplayPrintAccountsList"));

		// selection of table items
		accountListDisplay.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			// Row selection and, below, column selection both re-evaluate which buttons are
			// enabled.
			public void valueChanged(ListSelectionEvent e) {
				enableButtons();
			}
		});
		accountListDisplay.getColumnModel().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				enableButtons();
			}
		});

		// now add all the buttons to a container
		JPanel buttonPanel = new JPanel(new GridLayout(4, 1, 5, 5));
		buttonPanel.add(addButton);
		buttonPanel.add(removeButton);
		buttonPanel.add(displayButton);

		// accounts that are neither spending nor income accounts need a correction
		boolean unassignedAccountFound = false;
		for (Account a : accountList) {
			// Bit 1 marks spending and bit 2 income. Type 4 gives 4 & 3 = 0 and counts as
			// unassigned, while type 5 gives 1 and type 6 gives 2.
			if ((a.getAccountType() & 3) == 0) {
				unassignedAccountFound = true;
				break;
			}
		}
		// The correction button is added only if such an account exists when the editor is built;
		// it is not re-checked later.
		if (unassignedAccountFound) {
			buttonPanel.add(new JButton(
					new ActionCorrectAccountList(this, accountList, (AccountTableModel) this.accountListDisplay.getModel())));
		}
		
		JPanel rightPanel = new JPanel(new BorderLayout());
		rightPanel.add(BorderLayout.NORTH, buttonPanel);

		GridBagLayout gbl = new GridBagLayout();
		JPanel topPanel = new JPanel(gbl);

		// Its items are read once, when the editor is built.
		accountListSelection = new JWidePopupComboBox(DataProvider.accountListCollection.toArray());
		applySelectedAccountListButton = new JButton(new AbstractAction(TextPool.getString("buttonApply")) {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				AccountList newAccountList = 
					(AccountList) accountListSelection.getSelectedItem();
				if (newAccountList == null)
					return;
				int res = JOptionPane.showConfirmDialog(AccountListEditor.this, 
						TextPool.getString("msgApplyAccountList"),
						TextPool.getString("titleApplyAccountList"),
						JOptionPane.YES_NO_OPTION);
				if (res == JOptionPane.YES_OPTION) {
					// Replaces the list by a deep copy of the selected list, and then lets it set
					// its default accounts.
					accountList = new AccountList();
					for (Account a : newAccountList) {
						accountList.add((Account) a.clone());
					}
					((AccountTableModel) accountListDisplay.getModel()).setAccountList(
							accountList, accountsUsed);
					// Buttons are refreshed for the new model before the new list assigns its
					// default accounts.
					enableButtons();
					accountList.setDefaultAccounts();
				}
			}
		});
		
		supplementAccountListButton = new JButton(new AbstractAction(TextPool.getString("buttonSupplement")) {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				final AccountList newAccountList = 
					(AccountList) accountListSelection.getSelectedItem();
				if (newAccountList == null)
					return;
				int res = JOptionPane.showConfirmDialog(AccountListEditor.this, 
						TextPool.getString("msgSupplementAccountList"),
						TextPool.getString("titleSupplementAccountList"),
						JOptionPane.YES_NO_OPTION);
				if (res == JOptionPane.YES_OPTION) {
					// Only accounts whose number is missing are added, so existing accounts keep
					// their settings. The selected list's Account objects are added as they are,
					// without the cloning that apply does.
					for (Account a : newAccountList) {
						if (accountList.getByAccountNumber(a.getAccountNumber()) == null) 
							accountList.add(a);
					}
					// The list is changed directly instead of through the model, so it is sorted
					// here and the model is told to redraw all rows.
					Collections.sort(accountList);
					((AccountTableModel) accountListDisplay.getModel()).fireTableDataChanged();
					enableButtons();
					// Marks the editor dirty so saveDialogData writes the list and mayBeCancelled
					// asks before closing.
					listHasChanged = true;
				}
			}
		});
		
		importAccountListButton = new JButton(new ActionImportAccountSettings(parent));
		
		GuiTools.addComponent(topPanel, gbl, accountListSelection, 0, 0, 1, 1, 1, 1);
		// Applying would replace accounts that receipts or pools reference, so with used accounts
		// only supplementing is offered.
		GuiTools.addComponent(topPanel, gbl, 
				(accountsUsed.size() > 0 ? supplementAccountListButton : applySelectedAccountListButton)
				, 1, 0, 1, 1, 0, 1);
		GuiTools.addComponent(topPanel, gbl, 
				importAccountListButton
				, 2, 0, 1, 1, 0, 1);

		setLayout(new BorderLayout(10,10));
		add(BorderLayout.CENTER, accountListDisplayScroller);		
		add(BorderLayout.EAST, rightPanel);
		add(BorderLayout.NORTH, topPanel);

		// Clears the flag that setNewAccountList set during construction, so a freshly opened
		// editor counts as unchanged.
		listHasChanged = false;
		enableButtons();
	}

	/**
	 * Use the new account list as new AccountList for our table.
	 * 
	 * @param list
	 * @param accountsUsed 
	 */
	private void setNewAccountList(AccountList list, Collection<Integer> accountsUsed) {

		// Any call counts as a change, which is why callers that only reload data reset or ignore
		// the flag.
		listHasChanged = true;
		accountList = list;
		this.accountsUsed = accountsUsed;
		TableModel model = new AccountTableModel(accountList, this.accountsUsed);
		// setModel rebuilds the columns from the new model, so the type column's editor and
		// renderer have to be installed again after it.
		accountListDisplay.setModel(model);

		JComboBox typeSelector = new JComboBox(accountTypes);
		TableColumn typeColumn = accountListDisplay.getColumnModel().getColumn(2);
		typeColumn.setCellEditor(new DefaultCellEditor(typeSelector));
		typeColumn.setCellRenderer(new TableCellRenderer() {
			// One label is reused for every cell; it is configured fresh on each call.
			private JLabel label = new JLabel();
			private DefaultTableCellRenderer dtcr = new DefaultTableCellRenderer();
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				Account a = accountList.get(row); 
				// The text comes from the account's stored type, not from the cell value. Type 4
				// is shown as tax even though the editor combo offers no such entry.
				switch (a.getAccountType()) {
				case 1:
					label.setText(TextPool.getString("accountTypeSpending"));
					break;
				case 2:
					label.setText(TextPool.getString("accountTypeIncome"));
					break;
				case 4:
					label.setText(TextPool.getString("accountTypeTax"));
					break;
				case 5:
					label.setText(TextPool.getString("accountTypeSpendingTax"));
					break;
				case 6:
					label.setText(TextPool.getString("accountTypeIncomeTax"));
					break;
				default:
					//ignore
				}
				label.setOpaque(true);
				// Colours are taken from a default renderer so selected and focused rows look like
				// the other columns.
				label.setForeground(dtcr.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column).getForeground());
				label.setBackground(dtcr.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column).getBackground());
				return label;
			}
		});

		// Fits column widths to their contents with no upper width limit.
		SwingSuiteUtilities.autoFitTableColumns(accountListDisplay, Integer.MAX_VALUE);
	}

	/**
	 * removes the selected item from the list.
	 * 
	 * before deleting, default accounts are checked, in order to avoid deleting accounts
	 * that are essential for an automatic booking process.
	 */
	private void removeSelectedAccount() {

		// Nothing happens when no row is selected.
		int index = accountListDisplay.getSelectedRow();
		if (index < 0)
			return;
		AccountTableModel model = (AccountTableModel) accountListDisplay.getModel();
		Account accountToDelete = model.getAccount(index);

		// This array and titlesList are parallel: index i pairs a depreciation settings cluster
		// with the title shown in the warning.
		SettingsCluster[] clusterList = new SettingsCluster[] {
				DefaultDepreciationStrategy.getSettingsCluster(),
				DecliningBalanceDepreciationStrategy.getSettingsCluster(),
				PoolDepreciationStrategy.getSettingsCluster(),
				ExtraDepreciation.getSettingsCluster()
		};
		
		String[] titlesList = new String[] {
				TextPool.getString("titleDepreciationLinear"),
				TextPool.getString("titleDepreciationDeclining"),
				TextPool.getString("titleDepreciationPool"),
				TextPool.getString("titleDepreciationExtra")
		};

		for (int i = 0; i < clusterList.length; i++) {
			SettingsCluster cluster = clusterList[i];
			String title = titlesList[i];
			// A cluster with no defaultAccount setting is skipped, so it places no limit on
			// removal.
			Number defaultAccount = (Number) cluster.getSettingValue("defaultAccount");
			if (defaultAccount == null)
				continue;
			final int defaultAccountNumber = defaultAccount.intValue();

			if (defaultAccountNumber == accountToDelete.getAccountNumber()) {

				// prepare a temporary account list that excludes the account we want to delete
				AccountList tempAccountList = (AccountList) accountList.clone();
				Iterator<Account> iterator = tempAccountList.iterator();
				while (iterator.hasNext()) {
					if (iterator.next().getAccountNumber() == defaultAccountNumber)
						iterator.remove();
				}

				AccountComboBox accountSelection = new AccountComboBox(tempAccountList);

				String message = String.format(TextPool.getString("msgDeletingDefaultAccountFor"), title);

				JPanel displayPanel = new JPanel(new BorderLayout(0, 10));
				displayPanel.add(new JLabel(message), BorderLayout.NORTH);
				displayPanel.add(accountSelection, BorderLayout.SOUTH);
				
				// The message dialog is modal, so the combo's selection is read only after the
				// user closes it.
				JOptionPane.showMessageDialog(this, displayPanel,
						TextPool.getString("titleDeletingDefaultAccountFor"), JOptionPane.WARNING_MESSAGE);

				// Without a replacement the whole removal stops and the account stays in the list.
				if (accountSelection.getSelectedAccount() == null) {
					// abort action
					return;
				}
				else {
					// a new account was choosen
					changeDefaultAccoutTo.put(cluster, accountSelection.getSelectedAccountNumber());
				}
			}
		}

		// Reached only when no default setting points at the account or every affected cluster got
		// a replacement.
		model.removeItem(index);
		enableButtons();
	}

	/**
	 * Activate or deactivate the buttons:
	 * - remove button: depends on selection
	 * - ok button: disable if the account list is empty.
	 */
	private void enableButtons() {

		// getSelectedRow returns -1 with no selection; the sel >= 0 and null checks below keep the
		// remove button disabled then.
		int sel = accountListDisplay.getSelectedRow();
		Account account = 
			((AccountTableModel) accountListDisplay.getModel()).getAccount(sel);

		removeButton.setEnabled(sel >= 0 && account != null && ! isAccountUsed(account));

		if (okAction != null) {
			// An empty list cannot be confirmed.
			okAction.setEnabled(accountListDisplay.getModel().getRowCount() > 0 );
		}
		
		// Importing settings is possible only while no account is used by receipt groups or pools.
		importAccountListButton.setEnabled(accountsUsed.size() == 0);
	}

	public AccountList getAccountList() {
		return accountList;
	}

	public String getTitle() {
		return TextPool.getString("titleDataAccounts");
	}

	public boolean isFinished() {
		return isFinished;
	}

	public void setFinished(boolean finished) {
		isFinished = finished;
	}

	public void setNextAction(Action nextAction) {
		this.okAction = nextAction;
	}

	public void saveDialogData()  {
		// Writes only if this panel or the table model recorded a change. The default-account
		// replacements below are applied after the new list is set.
		if (listHasChanged || ((AccountTableModel) accountListDisplay.getModel()).hasChanged()) {
			DataCenter.getInstance().setAccountList(accountList);

			// now correct default account settings
			for (Map.Entry<SettingsCluster, Integer> entry : changeDefaultAccoutTo.entrySet()) {
				SettingsCluster cluster = entry.getKey();
				Integer accountNumber = entry.getValue();
				cluster.setSettingValue("defaultAccount", accountNumber);
			}
			
			// maybe correct the selection of DepreciationPool:
			Integer currentYear = DataCenter.getInstance().getBusinessYear();
			List<Integer> poolYears = PoolManager.getInstance().getContainedYears();
			// If a pool exists for the current business year, it follows the possibly new pool
			// default account, if that setting is present.
			Number poolDefaultAccount = 
				(Number) PoolDepreciationStrategy.getSettingsCluster().getSettingValue("defaultAccount");
			// For example, with business year 2 among the pool years and the pool default account
			// set to 4800, the current pool is switched to account 4800. Without a pool for that
			// year, or without the setting, the pool is left alone.
			if (poolYears.contains(currentYear) && poolDefaultAccount != null) {
				DepreciationPool currentPool = PoolManager.getInstance().getCurrentDepreciationPool();
				int newDefaultAccount = poolDefaultAccount.intValue();
				currentPool.setAccount(newDefaultAccount);
			}
			
			// Marks the data as modified after the list, defaults and pool have been updated.
			DataCenter.getInstance().setDataChanged();
		}
	}

	/**
	 * Ask for confirmation if the account list has unsaved changes.
	 */
	public boolean mayBeCancelled() {
		// With unsaved changes, closing goes ahead only if the user answers Yes; without changes
		// it always goes ahead.
		if (listHasChanged || ((AccountTableModel) accountListDisplay.getModel()).hasChanged()) {
			int res = JOptionPane.showConfirmDialog(parent, TextPool.getString("msgUnsavedData"), 
					TextPool.getString("titleDialogClosing"), JOptionPane.YES_NO_OPTION);
			if (res == JOptionPane.YES_OPTION)
				return true;
			return false;
		}
		else
			return true;
	}

	public String getInformationText() {
		return TextPool.getString("informationAccountList");
	}

	public void dispose() {
		// Must be called when the editor is discarded, otherwise DataCenter keeps notifying it.
		DataCenter.getInstance().removeAccountListListener(this);
	}

	@Override
	public void accountListHasChanged(final AccountList accountList) {
		// The parameter hides the field, hence this. Any unsaved edits in the editor are dropped
		// and replaced by clones of the new list.
		if (accountList != null) {
			this.accountList = new AccountList();
			for (Account a : accountList) {
				this.accountList.add((Account) a.clone());
			}
		} else {
			this.accountList = new AccountList();
		}
		// Usage is recomputed because the new list may come with other receipt groups or pools.
		accountsUsed = getUsedAccounts();
		
		setNewAccountList(this.accountList, accountsUsed);
		enableButtons();
	}

	/**
	 * Get all accounts that are used in receipt groups or depreciation pools
	 */
	private Collection<Integer> getUsedAccounts() {
		Collection<Integer> usedAccounts = ReceiptGroupManager.getInstance().getAllAccounts();
		// Adds pool accounts to the collection returned by ReceiptGroupManager. A number used in
		// both places may appear twice, which does not affect contains.
		usedAccounts.addAll(PoolManager.getInstance().getAllAccounts());
		return usedAccounts;
	}
	
	/**
	 * Check, if the given account number is used in the current DataCenter.
	 * @param accountNumber
	 */
	private boolean isAccountUsed(int accountNumber) {
		// A missing collection counts every account as used, so nothing can be removed.
		if (accountsUsed == null)
			return true;
		return accountsUsed.contains(accountNumber);
	}

	/**
	 * Check, if the given account is used in the current DataCenter.
	 * @param a
	 */
	private boolean isAccountUsed(Account a) {
		return isAccountUsed(a.getAccountNumber());
	}
}
