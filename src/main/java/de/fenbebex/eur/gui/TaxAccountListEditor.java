/*
 * Swing assistant panel for viewing and editing the tax account list held by a DataCenter. The
 * list is shown in a table backed by TaxAccountTableModel. Users can add accounts through a nested
 * dialog, remove rows, replace the list with a predefined or imported one, or supplement it with
 * missing accounts. Account numbers referenced by receipt groups or pools are collected into
 * accountsUsed: those rows cannot be removed, and while any exist, replacing and importing are
 * disabled. The list is written back to the DataCenter in saveDialogData only when it was replaced
 * or supplemented, or the model reports edits.
 */
package de.fenbebex.eur.gui;

import de.fenbebex.eur.accounts.Account;
import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.accounts.DefaultAccountListsProvider;
import de.fenbebex.eur.accounts.DefaultAccountListsProvider.AccountListProvider;
import de.fenbebex.eur.accounts.TaxAccount;
import de.fenbebex.eur.accounts.TaxAccount.AccountType;
import de.fenbebex.eur.accounts.gui.TaxAccountTableModel;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.EurConstants;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.data.LocalizationManagerFactory;
import de.fenbebex.eur.data.RoundingStrategy;
import de.fenbebex.eur.data.gui.RoundingStrategySelection;
import de.fenbebex.eur.gui.actions.ActionImportAccounts;
import de.fenbebex.eur.gui.renderer.PercentCellRenderer;
import de.fenbebex.guitools.GuiTools;
import de.fenbebex.guitools.components.IconValidationPanel;
import de.fenbebex.guitools.components.JButtonForLambda;
import de.fenbebex.guitools.components.JFloatField;
import de.fenbebex.guitools.components.JFloatField.DecimalSeparator;
import de.fenbebex.guitools.components.JTableExtended;
import de.fenbebex.guitools.dialogs.AbstractSimpleAssistantPanel;
import de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel;
import de.fenbebex.guitools.dialogs.DialogCancelStrategy;
import de.fenbebex.guitools.dialogs.StandardDialog;
import de.fenbebex.guitools.events.TextFieldInputUpdateListener;
import de.fenbebex.guitools.events.TextFieldInputUpdater;
import de.fenbebex.guitools.renderer.TooltipCellRenderer;
import de.fenbebex.guitools.validators.IntegerValidator;
import de.fenbebex.guitools.validators.ValidatorHook;
import de.fenbebex.guitools.validators.ValidatorType;
import de.fenbebex.tools.Numbers;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import net.nextencia.dj.swingsuite.JWidePopupComboBox;
import net.nextencia.dj.swingsuite.SwingSuiteUtilities;

/**
 * Dialog panel for editing/selecting the account list for tax accounts.
 *
 */
public class TaxAccountListEditor extends AbstractSimpleAssistantPanel {
	
	/**
	 * Owner window for the new-account dialog, the import action and the cancel confirmation.
	 */
	private final Window parent;
	
	/**
	 * Optional; while null, mayBeCancelled lets the panel close without asking even when there are
	 * unsaved edits.
	 */
	private DialogCancelStrategy cancelStratey;
	
	/**
	 * The list currently shown and edited, swapped by setNewAccountList and supplemented in place
	 * by supplementAccountList; saveDialogData stores this object.
	 */
	private AccountList<TaxAccount> taxAccountList;
	/**
	 * The list object last taken over from the DataCenter; panelNowShowing compares it by identity
	 * to notice that the DataCenter list was replaced.
	 */
	private AccountList<TaxAccount> importedTaxAccountList;
	private final JScrollPane accountListDisplayScroller;
	private final JTableExtended accountListDisplay;
	private final JButton addButton;
	private final JButton removeButton;
	private final JWidePopupComboBox<DefaultAccountListsProvider.AccountListProvider<TaxAccount>> accountListSelection;
	private final JButton applySelectedAccountListButton;
	private final JButton supplementAccountListButton;
	private final JButton importAccountListButton;
	private boolean isFinished;
	/**
	 * Set whenever the whole list is swapped or supplemented; together with the model's hasChanged
	 * flag it decides whether saving happens and whether cancelling needs confirmation.
	 */
	private boolean listHasChanged;
	/**
	 * Numbers of accounts referenced elsewhere; a null value makes isAccountUsed treat every
	 * account as used.
	 */
	private Collection<Integer> accountsUsed;
	/**
	 * Next/OK action injected by the hosting dialog; enabled only while the table has at least one
	 * row.
	 */
	private Action okAction;
	
	/**
	 * Display names of the account types; index i must match index i of accountTypeValues, because
	 * the constructor pairs them by position to fill accountTypeMap.
	 */
	private final String[] accountTypes = new String[] {
			TextPool.getString("accountTypeTaxIncoming"),
			TextPool.getString("accountTypeTaxOutgoing")};
	/**
	 * Account types in the same order as the display strings, also used to translate a row's type
	 * into a combo box index.
	 */
	private final List<AccountType> accountTypeValues = new ArrayList<>();
	/**
	 * Reverse lookup from display string to type, used when the new-account dialog saves its data.
	 */
	private final Map<String, AccountType> accountTypeMap = new HashMap<>();
	
	private final DataCenter dataCenter;
	
	/**
	 * Shows the localized name of an AccountType, taking foreground and background from a default
	 * renderer so that selected rows keep the table's selection colours. The label text is only
	 * set for the two known types.
	 */
	private static class TypeCellRenderer implements TableCellRenderer {
			private final JLabel label = new JLabel();
			private final DefaultTableCellRenderer dtcr = new DefaultTableCellRenderer();

			public TypeCellRenderer() {
				this.label.setToolTipText(TextPool.getString("tooltipTaxAccountType"));
			}

			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				AccountType type = (AccountType) value;
				String labelText = null;
				if (type == TaxAccount.AccountType.INCOMING_TAX) {
					labelText = TextPool.getString("accountTypeTaxIncoming");
				}
				if (type == TaxAccount.AccountType.OUTGOING_TAX) {
					labelText = TextPool.getString("accountTypeTaxOutgoing");
				}
				if (labelText != null) {
					label.setText(labelText);
				}
				label.setOpaque(true);
				label.setForeground(dtcr.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column).getForeground());
				label.setBackground(dtcr.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column).getBackground());
				return label;
			}
	}
	
	/**
	 * Before each editor is handed out, the row's current value is preselected in the type editor
	 * (column 3) and the rounding editor (column 5). The type combo box holds display strings
	 * rather than AccountType values, so the selection is made by index. The view row is used
	 * directly as an index into taxAccountList, so table rows must stay in list order.
	 */
	private final class TaxAccountEditTable extends JTableExtended {
		
		@Override
		public TableCellEditor getCellEditor(int row, int col) {
			TableCellEditor editor = super.getCellEditor(row, col);
			
			// Column numbers 3 and 5 follow TaxAccountTableModel's column layout and the editors
			// installed in setNewAccountList.
			if (col == 3) {
				JComboBox<String> box = (JComboBox<String>) editor.getTableCellEditorComponent(this, null, true, row, col);
				if (box != null) {
					AccountType type = taxAccountList.get(row).getAccountType();
					for (int i = 0; i < accountTypeValues.size(); i++) {
						if (type.equals(accountTypeValues.get(i))) {
							box.setSelectedIndex(i);
							break;
						}
					}
				}
			}
			
			if (col == 5) {
				RoundingStrategySelection box = (RoundingStrategySelection) editor.getTableCellEditorComponent(this, null, true, row, col);
				if (box != null) {
					RoundingStrategy roundingStrategy = taxAccountList.get(row).getRoundingStrategy();
					// Selecting by ordinal requires RoundingStrategySelection to list the
					// strategies in declaration order.
					box.setSelectedIndex(roundingStrategy.ordinal());
				}
			}
			return editor;
		}
	}
	
	/**
	 * Panel which gets used in the dialog, when a new tax account is added.
	 *
	 */
	private class AccountDialogPanel extends AbstractStandardDialogPanel implements TextFieldInputUpdateListener {
		private final JTextField taxAccountNumber = new JTextField(40);
		private final JFloatField taxAccountPercent = new JFloatField(40);
		private final JTextField taxAccountName = new JTextField(40);
		private final JComboBox<String> accountType = new JComboBox<>(TaxAccountListEditor.this.accountTypes);
		private final RoundingStrategySelection roundingStrategySelection = new RoundingStrategySelection();
		private TaxAccount taxAccount;
		/**
		 * Checks a typed number against the list that was current when this dialog panel was
		 * created.
		 */
		private final AccountNumberValidatorTest accountNumberValidatorTest = new AccountNumberValidatorTest(taxAccountList);
		/**
		 * OK action of the new-account dialog; enabled only while the number is valid and the
		 * percent and name fields are not empty.
		 */
		private Action okAction;
		
		public AccountDialogPanel() {
			GridBagLayout gbl = new GridBagLayout();
			setLayout(gbl);
			
			// The number field shows a green check mark or a not-allowed icon, depending on the
			// validator's verdict.
			IconValidationPanel inputPanelNumber = new IconValidationPanel( 
					accountNumberValidatorTest, taxAccountNumber,
					JesIcons.ICON_GREEN_CHECKMARK, JesIcons.ICON_NOT_ALLOWED, JesIcons.ICON_NOT_ALLOWED);
			IconValidationPanel inputPanelPercent = new SimpleNonEmptyIconValidationPanel(taxAccountPercent);
			IconValidationPanel inputPanelDescription = new SimpleNonEmptyIconValidationPanel(taxAccountName);
			
			GuiTools.addComponent(this, gbl, new JLabel(TextPool.getString("labelAccountNumber")), 0, 0, 1, 1, 0.0, 1.0);
			GuiTools.addComponent(this, gbl, new JLabel(TextPool.getString("labelPercentage")), 0, 1, 1, 1, 0.0, 1.0);
			GuiTools.addComponent(this, gbl, new JLabel(TextPool.getString("labelDescription")), 0, 2, 1, 1, 0.0, 1.0);
			GuiTools.addComponent(this, gbl, new JLabel(TextPool.getString("labelAccountType")), 0, 3, 1, 1, 0.0, 1.0);
			GuiTools.addComponent(this, gbl, new JLabel(TextPool.getString("labelRoundingStrategy")), 0, 4, 1, 1, 0.0, 1.0);
			
			GuiTools.addComponent(this, gbl, inputPanelNumber, 1, 0, 1, 1, 1.0, 1.0);
			GuiTools.addComponent(this, gbl, inputPanelPercent, 1, 1, 1, 1, 1.0, 1.0);
			GuiTools.addComponent(this, gbl, inputPanelDescription, 1, 2, 1, 1, 1.0, 1.0);
			GuiTools.addComponent(this, gbl, accountType, 1, 3, 1, 1, 1.0, 1.0);
			GuiTools.addComponent(this, gbl, roundingStrategySelection, 1, 4, 1, 1, 1.0, 1.0);
			
			// Blocks non-integer keystrokes in the number field instead of only flagging them.
			new ValidatorHook(taxAccountNumber, new IntegerValidator(ValidatorType.BLOCKS_WRONG_INPUT));
			inputPanelNumber.setTooltipProvider(new AccountNumberTooltipProvider(taxAccountList));
			
			final LocalizationManager screenLocalization = LocalizationManagerFactory.getScreenLocalization(dataCenter);
			// The percent field uses the decimal separator of the screen localization, so input
			// matches the way the table's percent column displays values.
			taxAccountPercent.setDecimalSeparator(DecimalSeparator.fromString(
					screenLocalization.getDecimalSeparator().getSeparator()));
			// -1: no fixed number of decimals
			taxAccountPercent.setNumDecimals(-1);
			// Every text change re-evaluates the OK button. The call right below does nothing to
			// okAction yet because it is still null here, so dialogOpens repeats the check once
			// the action has been set.
			new TextFieldInputUpdater(taxAccountNumber, this);
			new TextFieldInputUpdater(taxAccountPercent, this);
			new TextFieldInputUpdater(taxAccountName, this);
			textFieldHasChanged(null);
			
			inputPanelNumber.update();
			inputPanelPercent.update();
			inputPanelDescription.update();			
		}
		
		private void enableButtons() {
			String newAccountNumber = taxAccountNumber.getText();
			boolean accountNumberAllowed = accountNumberValidatorTest.isValid(newAccountNumber); 
			if (okAction != null) {
				okAction.setEnabled(accountNumberAllowed && !taxAccountPercent.getText().isEmpty() && !taxAccountName.getText().isEmpty());
			}
		}
		
		/**
		 * Stays null unless saveDialogData has run, which lets addTaxAccount tell a confirmed
		 * dialog from a cancelled one.
		 */
		public TaxAccount getAccount() {
			return taxAccount;
		}
		
		@Override
		public void dialogOpens() {
			enableButtons();
		}
		
		@Override
		public void saveDialogData() {
			String newAccountNumber = taxAccountNumber.getText();
			String newAccountName = taxAccountName.getText();
			// Text that cannot be parsed falls back to zero percent, and a number that cannot be
			// parsed falls back to account number 0.
			BigDecimal newAccountPercent = Numbers.getBigDecimalFromString(taxAccountPercent.getText(), EurConstants.ZERO);
			String typeText = accountType.getSelectedItem().toString();
			// Maps the chosen display string back to its AccountType through accountTypeMap.
			AccountType type = accountTypeMap.get(typeText);
			RoundingStrategy roundingStrategy = (RoundingStrategy)roundingStrategySelection.getSelectedItem();
			
			int accountNumber = Numbers.getIntFromString(newAccountNumber, 0);
			taxAccount = new TaxAccount(
						accountNumber,
						newAccountName,
						newAccountPercent, 
						roundingStrategy, true, type);
		}

		@Override
		public String getTitle() {
			return TextPool.getString("titleNewAccount");
		}

		@Override
		public void setOkAction(Action okAction) {
			this.okAction = okAction;
		}

		@Override
		public void textFieldHasChanged(JTextField textField) {
			enableButtons();
		}		
	}
	
	public TaxAccountListEditor(Window parent, final DataCenter dataCenter, AccountList<TaxAccount> accountList) {
		// Fills the type list in the same order as accountTypes; the loop below then pairs both
		// arrays by index.
		accountTypeValues.add(TaxAccount.AccountType.INCOMING_TAX);
		accountTypeValues.add(TaxAccount.AccountType.OUTGOING_TAX);
		for (int i = 0; i < accountTypes.length; i++) {
			accountTypeMap.put(accountTypes[i], accountTypeValues.get(i));
		}
		
		this.parent = parent;
		this.dataCenter = dataCenter;
		String[] titles = TextPool.getArray("ROUNDING_STRATEGIES");
		// Passes the localized titles to RoundingStrategy before any RoundingStrategySelection in
		// this panel is created.
		RoundingStrategy.setTitles(titles);
		
		// A null list is replaced by an empty one so that the table model always has a list.
		if (accountList != null) {
			taxAccountList = accountList;
		} else {
			taxAccountList = new AccountList<>(); 
		}
		// Starts the identity baseline for panelNowShowing with the list that was passed in.
		importedTaxAccountList = taxAccountList;
		accountsUsed = getUsedAccounts();
		accountListDisplay = new TaxAccountEditTable();
		accountListDisplayScroller = new JScrollPane(accountListDisplay);
		// Builds the table model and editors. It also sets listHasChanged, which is reset further
		// down so that merely opening the panel does not count as a change.
		setNewAccountList(taxAccountList, accountsUsed);

		addButton = new JButtonForLambda(TextPool.getString("buttonAdd"), this::addTaxAccount);
		removeButton = new JButtonForLambda(TextPool.getString("buttonRemove"), this::removeSelectedAccount);
		// Row and column selection changes both re-evaluate whether the remove button may be
		// enabled.
		accountListDisplay.getSelectionModel().addListSelectionListener(e -> enableButtons());
		accountListDisplay.getColumnModel().getSelectionModel().addListSelectionListener(e -> enableButtons());

		JPanel buttonPanel = new JPanel(new GridLayout(4, 1, 5, 5));
		buttonPanel.add(addButton);
		buttonPanel.add(removeButton);

		JPanel rightPanel = new JPanel(new BorderLayout());
		rightPanel.add("North", buttonPanel);
		
		GridBagLayout gbl = new GridBagLayout();
		JPanel topPanel = new JPanel(gbl);

		accountListSelection = new JWidePopupComboBox<>();
		for (AccountListProvider<TaxAccount> list : DefaultAccountListsProvider.getAvailableTaxAccountLists()) {
			accountListSelection.addItem(list);
		}
		
		applySelectedAccountListButton = new JButtonForLambda(TextPool.getString("buttonApply"), e -> applySelectedAccountList());
		supplementAccountListButton = new JButtonForLambda(TextPool.getString("buttonSupplement"), e -> supplementAccountList());
		// The import action passes the loaded list to setImportedAccountList.
		importAccountListButton = new JButton(new ActionImportAccounts<>(this.parent, dataCenter, TaxAccount.class, this::setImportedAccountList));
		GuiTools.addComponent(topPanel, gbl, accountListSelection, 0, 0, 1, 1, 1, 0);
		// Only one of the two buttons is placed: supplement when some accounts are in use, so they
		// can't be dropped; otherwise apply, which replaces the whole list.
		GuiTools.addComponent(topPanel, gbl, (!accountsUsed.isEmpty()) ? supplementAccountListButton : applySelectedAccountListButton , 1, 0, 1, 1, 0, 0);
		GuiTools.addComponent(topPanel, gbl, importAccountListButton , 2, 0, 1, 1, 0, 0);

		topPanel.setBorder(BorderFactory.createTitledBorder(TextPool.getString("labelAccountListPredefined")));

		JPanel bottomPanel = new JPanel(new BorderLayout(10, 0));
		bottomPanel.add("East", rightPanel);
		bottomPanel.add("Center", accountListDisplayScroller);
		bottomPanel.setBorder(BorderFactory.createTitledBorder(TextPool.getString("labelAccountListCurrent")));

		setLayout(new BorderLayout(10, 10));
		add("North", topPanel);
		add("Center", bottomPanel);

		listHasChanged = false;
		enableButtons();
	}

	
	/**
	 * Installs a new list with its used-account set. A new TableModel makes the table build its
	 * columns again, so the type and rounding editors and the type, rounding and percent renderers
	 * must be attached again on every call.
	 */
	private void setNewAccountList(AccountList<TaxAccount> list, Collection<Integer> accountsUsed) {
		listHasChanged = true;
		taxAccountList = list;
		this.accountsUsed = accountsUsed;
		
		TableModel model = new TaxAccountTableModel(taxAccountList, this.accountsUsed);
		accountListDisplay.setModel(model);
		accountListDisplay.setPreferredScrollableViewportSize(GuiTools.getJTablePreferredWidth(accountListDisplay));
		
		JComboBox<String> typeSelector = new JComboBox<>(accountTypes);
		TableColumn typeColumn = accountListDisplay.getColumnModel().getColumn(3);
		typeColumn.setCellEditor(new DefaultCellEditor(typeSelector));
		typeColumn.setCellRenderer(new TypeCellRenderer());
		
		RoundingStrategySelection roundingStrategySelector = new RoundingStrategySelection();
		TableColumn roundingStrategyColumn = accountListDisplay.getColumnModel().getColumn(5);
		roundingStrategyColumn.setCellEditor(new DefaultCellEditor(roundingStrategySelector));
		roundingStrategyColumn.setCellRenderer(new TooltipCellRenderer(TextPool.getString("tooltipTaxAccountRounding")));
		
		LocalizationManager localizationManager = LocalizationManagerFactory.getScreenLocalization(dataCenter);
		TableColumn percentColumn = accountListDisplay.getColumnModel().getColumn(2);
		percentColumn.setCellRenderer(new PercentCellRenderer(() -> localizationManager));
		
		SwingSuiteUtilities.autoFitTableColumns(accountListDisplay, Integer.MAX_VALUE);
	}

	/**
	 * The selected view row is passed straight to the model as its index; with no selection
	 * nothing happens.
	 */
	private void removeSelectedAccount() {
		int index = accountListDisplay.getSelectedRow();
		if (index < 0) {
			return;
		}

		TaxAccountTableModel model = (TaxAccountTableModel) accountListDisplay.getModel();
		model.removeItem(index);
		enableButtons();
	}

	/**
	 * getAccount is asked even when nothing is selected (row -1), which is why the remove
	 * condition checks both the row and the returned account. Remove is allowed only for accounts
	 * not in use, and apply and import only while no account is in use at all.
	 */
	private void enableButtons() {
		int sel = accountListDisplay.getSelectedRow();
		Account account = ((TaxAccountTableModel) accountListDisplay.getModel()).getAccount(sel);
		
		removeButton.setEnabled(sel >= 0 && account != null && !isAccountUsed(account));
		if (okAction != null) {
			okAction.setEnabled(accountListDisplay.getModel().getRowCount() > 0);
		}
		applySelectedAccountListButton.setEnabled(accountsUsed.isEmpty());
		importAccountListButton.setEnabled(accountsUsed.isEmpty());
	}

	public AccountList<TaxAccount> getAccountList() {
		return taxAccountList;
	}

	/**
	 * When the panel becomes visible and the DataCenter now holds a different list object, for
	 * example after setImportedAccountList, that list is loaded and the used accounts are
	 * collected again. Columns are refitted on every showing.
	 */
	@Override
	public void panelNowShowing(boolean isShowing) {
		if (isShowing) {
			if (importedTaxAccountList != dataCenter.getTaxAccountList()) {
				setNewAccountList(dataCenter.getTaxAccountList(), getUsedAccounts());
				importedTaxAccountList = dataCenter.getTaxAccountList();
			}
			SwingSuiteUtilities.autoFitTableColumns(accountListDisplay, Integer.MAX_VALUE);
		}
	}

	@Override
	public String getTitle() {
		return TextPool.getString("titleDataAccountsTax");
	}

	@Override
	public boolean isFinished() {
		return isFinished;
	}

	@Override
	public void setFinished(boolean finished) {
		isFinished = finished;
	}

	@Override
	public void setNextAction(Action okAction) {
		this.okAction = okAction;		
	}

	/**
	 * The DataCenter is updated only when the list was replaced or supplemented, or when cells or
	 * rows changed inside the model.
	 */
	@Override
	public void saveDialogData() {
		if (listHasChanged || ((TaxAccountTableModel) accountListDisplay.getModel()).hasChanged()) {
			dataCenter.setTaxAccountList(taxAccountList);
		}
	}

	/**
	 * Cancelling without edits is always allowed. With edits, the cancel strategy decides, for
	 * instance by asking the user, and without a strategy cancelling is allowed.
	 */
	@Override
	public boolean mayBeCancelled() {
		if (!listHasChanged && !((TaxAccountTableModel) accountListDisplay.getModel()).hasChanged()) {
			return true;
		}

		if (cancelStratey != null) {
			return cancelStratey.cancelConfirmed(parent);
		} else {
			return true;
		}
	}
	
	@Override
	public String getInformationText() {
		return TextPool.getString("informationTaxAccountList");
	}

	/**
	 * Gets account numbers in use.
	 * <p>
	 * Tax account numbers are used
	 * <ul>
	 * 	<li>by receipt groups</li>
	 * 	<li>by pools</li>
	 * 	</ul>
	 *
	 * @return A collection of accounts in use
	 */
	private Collection<Integer> getUsedAccounts() {
		Collection<Integer> usedAccounts = dataCenter.getReceiptGroupManager().getAllTaxAccounts();
		usedAccounts.addAll(dataCenter.getPoolManager().getAllTaxAccounts());
		
		return usedAccounts;
	}

	/**
	 * A null set counts every account as used, so no row can be removed.
	 */
	private boolean isAccountUsed(int accountNumber) {
		if (accountsUsed == null) {
			return true;
		}
		return accountsUsed.contains(accountNumber);
	}
	
	private boolean isAccountUsed(Account account) {
		return isAccountUsed(account.getAccountNumber());
	}

	/**
	 * The result is read after setVisible returns and the dialog has been disposed. A null account
	 * means nothing was saved, and the table stays unchanged.
	 */
	private void addTaxAccount() {
		AccountDialogPanel accountPanel = new AccountDialogPanel();
		StandardDialog dialog = new StandardDialog(parent, TextPool.getString("titleNewAccount"), accountPanel);
		dialog.setVisible(true);
		dialog.dispose();

		if (accountPanel.getAccount() != null) {
			((TaxAccountTableModel) accountListDisplay.getModel()).addItem(accountPanel.getAccount());
			enableButtons();
		}
	}

	/**
	 * Replaces the whole list with a predefined one after a yes/no confirmation. The used set is
	 * emptied, which fits because this button is only enabled while no account is in use. A
	 * provider returning null ends the method silently.
	 */
	private void applySelectedAccountList() {
		@SuppressWarnings("unchecked")
		AccountListProvider<TaxAccount> provider = (AccountListProvider<TaxAccount>) accountListSelection.getSelectedItem();
		AccountList<TaxAccount> newAccountList = provider.getProvider().get();
		if (newAccountList == null) {
			return;
		}
		int res = JOptionPane.showConfirmDialog(this, TextPool.getString("msgApplyAccountList"), TextPool.getString("titleApplyAccountList"), JOptionPane.YES_NO_OPTION);
		if (res == JOptionPane.YES_OPTION) {
			setNewAccountList(newAccountList, new ArrayList<>());
			enableButtons();
		}
	}

	/**
	 * Adds every predefined account whose number is not yet in the current list, keeping existing
	 * accounts untouched. For example, with current numbers 1571 and 1576 and predefined 1571 and
	 * 1575, only 1575 is added, and sorting gives 1571, 1575, 1576. The list is changed directly
	 * rather than through the model, so the model is told to refresh afterwards.
	 */
	private void supplementAccountList() {
		@SuppressWarnings("unchecked")
		AccountListProvider<TaxAccount> provider = (AccountListProvider<TaxAccount>) accountListSelection.getSelectedItem();
		AccountList<TaxAccount> newAccountList = provider.getProvider().get();
		if (newAccountList == null) {
			return;
		}
		int res = JOptionPane.showConfirmDialog(this, TextPool.getString("msgSupplementAccountList"), TextPool.getString("titleSupplementAccountList"), JOptionPane.YES_NO_OPTION);
		if (res == JOptionPane.YES_OPTION) {
			for (TaxAccount account : newAccountList) {
				if (!taxAccountList.hasAccountNumber(account.getAccountNumber())) {
					// Adds the getCopy() result rather than the provider's own instance.
					taxAccountList.add(account.getCopy());
				}
			}
			taxAccountList.sort();
			((TaxAccountTableModel) accountListDisplay.getModel()).fireTableDataChanged();
			enableButtons();
			listHasChanged = true;
		}
	}

	public void setCancelStratey(DialogCancelStrategy cancelStratey) {
		this.cancelStratey = cancelStratey;		
	}
	
	/**
	 * Writes the imported list to the DataCenter at once instead of waiting for saveDialogData,
	 * and treats no account as used. A later panelNowShowing will see a list object different from
	 * importedTaxAccountList and reload it with the used accounts collected again.
	 */
	public void setImportedAccountList(AccountList<TaxAccount> newAccountList) {
		dataCenter.setTaxAccountList(newAccountList);
		setNewAccountList(newAccountList, new ArrayList<>());
		enableButtons();
	}

}
