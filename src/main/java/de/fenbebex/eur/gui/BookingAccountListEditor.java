/*
 * Swing assistant panel for editing the booking account list held by the DataCenter. It shows the
 * accounts in an editable table, where columns 2 to 4 get combo box editors for the account type
 * and the related outgoing and incoming tax accounts. The user can add, remove, replace,
 * supplement or import accounts, and inconsistent tax relations show in red and keep the next
 * action disabled. Most handlers end in enableButtons, which recomputes button states from the
 * current model, the set of booking accounts already used by receipts or pools, and the sanity
 * check. Replacement default accounts for depreciation settings are collected on removal and
 * written, together with the list, only in saveDialogData.
 */
package de.fenbebex.eur.gui;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.eur.accounts.Account;
import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.accounts.BookingAccount.AccountType;
import de.fenbebex.eur.accounts.DefaultAccountListsProvider;
import de.fenbebex.eur.accounts.DefaultAccountListsProvider.AccountListProvider;
import de.fenbebex.eur.accounts.TaxAccount;
import de.fenbebex.eur.accounts.TaxAccountFilter;
import de.fenbebex.eur.accounts.gui.AccountComboBox;
import de.fenbebex.eur.accounts.gui.BookingAccountTableModel;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.depreciation.DecliningBalanceDepreciationStrategy;
import de.fenbebex.eur.depreciation.DefinedAmountsDepreciationStrategy;
import de.fenbebex.eur.depreciation.ExtraDepreciation;
import de.fenbebex.eur.depreciation.LinearDepreciationStrategy;
import de.fenbebex.eur.depreciation.NullDepreciationStrategy;
import de.fenbebex.eur.depreciation.PoolDepreciationStrategy;
import de.fenbebex.eur.gui.actions.ActionCorrectAccountList;
import de.fenbebex.eur.gui.actions.ActionImportAccounts;
import de.fenbebex.eur.gui.actions.ActionPrintAccountsList;
import de.fenbebex.eur.gui.actions.ActionSetAccountRelations;
import de.fenbebex.eur.receipt.DepreciationPool;
import de.fenbebex.guitools.GuiTools;
import de.fenbebex.guitools.components.IconValidationPanel;
import de.fenbebex.guitools.components.JButtonForLambda;
import de.fenbebex.guitools.components.JTableExtended;
import de.fenbebex.guitools.dialogs.AbstractSimpleAssistantPanel;
import de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel;
import de.fenbebex.guitools.dialogs.DialogCancelStrategy;
import de.fenbebex.guitools.dialogs.StandardDialog;
import de.fenbebex.guitools.events.TextFieldInputUpdateListener;
import de.fenbebex.guitools.events.TextFieldInputUpdater;
import de.fenbebex.guitools.validators.IntegerValidator;
import de.fenbebex.guitools.validators.ValidatorHook;
import de.fenbebex.guitools.validators.ValidatorTest;
import de.fenbebex.guitools.validators.ValidatorType;
import de.fenbebex.settings.SettingsCluster;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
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

import net.nextencia.dj.swingsuite.JWidePopupComboBox;
import net.nextencia.dj.swingsuite.SwingSuiteUtilities;

/**
 * Flow: the constructor loads the lists and used accounts from the DataCenter, installs a table
 * model via setNewAccountList, then builds the components. Later list swaps also go through
 * setNewAccountList, or update the existing model in place.
 */
public class BookingAccountListEditor extends AbstractSimpleAssistantPanel {

  /**
   * Table editor, which repairs the account type selection for the current
   * row.
   */
  private final class BookingAccountEditTable extends JTableExtended {
    /**
     * Before each edit starts, the editor's combo box is positioned on the value stored for the
     * row, so that editing begins from the current value rather than from the last selection left
     * in the reused combo box.
     */
    @Override
    public TableCellEditor getCellEditor(int row, int col) {
      // The account is read from the bookingAccountList field at the row index, so this relies on
      // the table rows following that list's order.
      TableCellEditor editor = super.getCellEditor(row, col);
      // Column 2 holds the account type. The type set is compared with the four entries of
      // accountTypeValues, and the matching index selects the same position in the combo box,
      // whose items come from the parallel accountTypes array. If no entry matches, for example an
      // empty type set, the previous selection stays.
      if (col == 2) {
        @SuppressWarnings("unchecked")
        JComboBox<String> box = (JComboBox<String>) editor
            .getTableCellEditorComponent(this, null, true, row, col);
        if (box != null) {
          Set<AccountType> type = bookingAccountList.get(row).getAccountType();
          for (int i = 0; i < accountTypeValues.size(); i++) {
            if (type.equals(accountTypeValues.get(i))) {
              box.setSelectedIndex(i);
              break;
            }
          }
        }
      }

      // Column 3 is the related outgoing tax account and column 4 the related incoming one,
      // matching the editors installed in setNewAccountList.
      if (col == 4 || col == 3) {
        @SuppressWarnings("unchecked")
        AccountComboBox<TaxAccount> box = (AccountComboBox<TaxAccount>) editor
            .getTableCellEditorComponent(this, null, true, row, col);
        if (box != null) {
          BookingAccount selectedAccount = bookingAccountList.get(row);
          // -1 stays when neither branch applies. Together with any stored value of 0 or below, it
          // counts as no relation.
          int relatedAccount = -1;
          if (col == 4) {
            relatedAccount = selectedAccount
                .getRelatedIncomingTaxAccountNumber();
          }
          if (col == 3) {
            relatedAccount = selectedAccount
                .getRelatedOutgoingTaxAccountNumber();
          }
          // A stored relation such as 1576 selects that account in the box. Without a relation,
          // index 0 is selected, which is the first entry of a box built with the second
          // constructor argument true.
          if (relatedAccount > 0) {
            box.setSelectedAccount(relatedAccount);
          } else {
            box.setSelectedIndex(0);
          }
        }
      }

      return editor;
    }
  }

  /**
   * Formats the "Type"-column in the table
   */
  private static class TypeCellRenderer implements TableCellRenderer {

    /**
     * One label instance is reused for every cell this renderer paints.
     */
    private final JLabel label = new JLabel();
    private final DefaultTableCellRenderer dtcr = new DefaultTableCellRenderer();

    /**
     * The cell value is cast to an EnumSet of account types, so this renderer is only for the type
     * column (column 2).
     */
    @SuppressWarnings("unchecked")
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
        boolean isSelected, boolean hasFocus, int row, int column) {
      EnumSet<BookingAccount.AccountType> types
          = (EnumSet<BookingAccount.AccountType>) value;
      String labelText = null;

      // Tax accounts get the tax variants of the texts. If a set held both incoming and outgoing,
      // the later outgoing check would win. For example, {OUTGOING_ACCOUNT, TAX_ACCOUNT} gives
      // accountTypeSpendingTax.
      if (types.contains(AccountType.TAX_ACCOUNT)) {
        if (types.contains(AccountType.INCOMING_ACCOUNT)) {
          labelText = TextPool.getString("accountTypeIncomeTax");
        }
        if (types.contains(AccountType.OUTGOING_ACCOUNT)) {
          labelText = TextPool.getString("accountTypeSpendingTax");
        }
      } else {
        if (types.contains(AccountType.INCOMING_ACCOUNT)) {
          labelText = TextPool.getString("accountTypeIncome");
        }
        if (types.contains(AccountType.OUTGOING_ACCOUNT)) {
          labelText = TextPool.getString("accountTypeSpending");
        }
      }
      if (labelText != null) {
        label.setText(labelText);
      } else {
        // The label is shared by all rows, so clear text of a previous row
        label.setText("");
      }
      // Selection and focus colours are borrowed from a default renderer painting the same cell,
      // so the custom label matches the table's look. The label must be opaque for its background
      // to show.
      label.setOpaque(true);
      label.setForeground(dtcr.getTableCellRendererComponent(table, value,
          isSelected, hasFocus, row, column).getForeground());
      label.setBackground(dtcr.getTableCellRendererComponent(table, value,
          isSelected, hasFocus, row, column).getBackground());
      return label;
    }
  }

  /**
   * Paints the relation columns 3 and 4 in red for rows whose account fails accountRelationIsSane.
   * Otherwise the normal colours are used.
   */
  private class SanityTableCellRenderer extends DefaultTableCellRenderer {
    /**
     * Calling setForeground on a DefaultTableCellRenderer also changes the colour it uses for
     * later unselected cells. The first colours seen for each selection state are therefore cached
     * before any red is applied, so sane rows can be restored to them.
     */
    private Color defaultFontColorSelected;
    private Color defaultFontColorUnselected;

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
        boolean isSelected, boolean hasFocus, int row, int column) {
      Component c = super.getTableCellRendererComponent(table, value,
          isSelected, hasFocus, row, column);
      if (isSelected) {
        if (defaultFontColorSelected == null) {
          defaultFontColorSelected = c.getForeground();
        }
      } else {
        if (defaultFontColorUnselected == null) {
          defaultFontColorUnselected = c.getForeground();
        }
      }
      // The account is taken from the model by row index, not from the cell value, because sanity
      // depends on both relations and the account's own type.
      BookingAccount account = ((BookingAccountTableModel) table.getModel())
          .getAccount(row);
      if (!accountRelationIsSane(account)) {
        c.setForeground(Color.RED);
      } else {
        if (isSelected) {
          c.setForeground(defaultFontColorSelected);
        } else {
          c.setForeground(defaultFontColorUnselected);
        }
      }
      return c;
    }
  }

  // JPanel to enter a new account
  private class AccountDialogPanel extends AbstractStandardDialogPanel
      implements TextFieldInputUpdateListener {

    /**
     * The number field only accepts integer input, via the ValidatorHook set up in the
     * constructor, and the OK action stays disabled until the number passes the validator test.
     * That is why saveDialogData can parse it with Integer.parseInt.
     */
    private final JTextField accountNumber = new JTextField(40);
    private final JTextField accountDescription = new JTextField(40);
    /**
     * Offers the same four type texts as the table editor. saveDialogData looks the chosen text up
     * in accountTypeMap.
     */
    private final JComboBox<String> accountType = new JComboBox<>(accountTypes);
    /**
     * Supplied by the surrounding dialog through setOkAction, and used by enableButtons in this
     * panel.
     */
    private Action okAction;
    /**
     * Stays null until saveDialogData runs. The add button treats null as "no account created".
     */
    private BookingAccount account;

    /**
     * A separate validator test instance, used for enabling OK. The icon panel in the constructor
     * gets its own instance.
     */
    @SuppressFBWarnings("SE_BAD_FIELD_STORE")
    private final ValidatorTest accountNumberValidatorTest
        = new AccountNumberValidatorTest(bookingAccountList);

    /**
     * Lays out labels in column 0 and inputs in column 1, for rows number, description and type.
     * Text changes in either field call textFieldHasChanged, so the OK state follows each
     * keystroke.
     */
    public AccountDialogPanel() {
      setBorder(BorderFactory
          .createTitledBorder(TextPool.getString("titleNewAccount")));
      GridBagLayout gbl = new GridBagLayout();
      setLayout(gbl);
      IconValidationPanel inputPanelNumber = new IconValidationPanel(
          new AccountNumberValidatorTest(bookingAccountList), accountNumber,
          JesIcons.ICON_GREEN_CHECKMARK, JesIcons.ICON_NOT_ALLOWED,
          JesIcons.ICON_NOT_ALLOWED);
      IconValidationPanel inputPanelDescription
          = new SimpleNonEmptyIconValidationPanel(accountDescription);
      GuiTools.addComponent(this, gbl,
          new JLabel(TextPool.getString("labelAccountNumber")), 0, 0, 1, 1,
          0.0, 1.0);
      GuiTools.addComponent(this, gbl,
          new JLabel(TextPool.getString("labelDescription")), 0, 1, 1, 1,
          0.0, 1.0);
      GuiTools.addComponent(this, gbl,
          new JLabel(TextPool.getString("labelAccountType")), 0, 2, 1, 1,
          0.0, 1.0);
      GuiTools.addComponent(this, gbl, inputPanelNumber, 1, 0, 1, 1,
          1.0, 1.0);
      GuiTools.addComponent(this, gbl, inputPanelDescription, 1, 1, 1, 1,
          1.0, 1.0);
      GuiTools.addComponent(this, gbl, accountType, 1, 2, 1, 1, 1.0, 1.0);
      new TextFieldInputUpdater(accountNumber, this);
      new TextFieldInputUpdater(accountDescription, this);
      new ValidatorHook(accountNumber,
          new IntegerValidator(ValidatorType.BLOCKS_WRONG_INPUT));
      inputPanelNumber.setTooltipProvider(
          new AccountNumberTooltipProvider(bookingAccountList));
      // Initial update so the icons reflect the empty fields before any typing.
      inputPanelNumber.update();
      inputPanelDescription.update();
    }

    /**
     * OK is enabled only when the number passes the account number test and the description is not
     * empty. Each failing check disables OK and returns early.
     */
    private void enableButtons() {
      if (!accountNumberValidatorTest.isValid(accountNumber.getText())) {
        okAction.setEnabled(false);
        return;
      }
      if (accountDescription.getText().isEmpty()) {
        okAction.setEnabled(false);
        return;
      }
      okAction.setEnabled(true);
    }

    public BookingAccount getAccount() {
      return account;
    }

    @Override
    public void dialogOpens() {
      // Sets the OK state when the dialog appears. Without this, OK would keep whatever state the
      // action had before any typing.
      enableButtons();
    }

    @Override
    public void saveDialogData() {
      String typeText = accountType.getSelectedItem().toString();
      // EnumSet.copyOf gives the new account its own set instead of sharing the set stored in
      // accountTypeValues.
      Set<AccountType> type = EnumSet.copyOf(accountTypeMap
          .get(typeText));
      account = new BookingAccount(Integer.parseInt(accountNumber.getText()),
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

    @Override
    public void textFieldHasChanged(JTextField textField) {
      enableButtons();
    }
  }

  /// Constant data fields

  // List of types shown in the types combo box
  private final String[] accountTypes = new String[] {
      TextPool.getString("accountTypeSpending"),
      TextPool.getString("accountTypeIncome"),
      TextPool.getString("accountTypeSpendingTax"),
      TextPool.getString("accountTypeIncomeTax")};

  // Conversion of the above list to data object
  private final List<Set<AccountType>> accountTypeValues = new ArrayList<>();

  // Conversion of the above list to data object
  private final Map<String, Set<AccountType>> accountTypeMap = new HashMap<>();

  // Default accounts to be set at close of this dialog because the current
  // one must be deleted
  private final Map<SettingsCluster, Integer> changeDefaultAccoutTo
      = new HashMap<>();

  ///// Variable data fields

  private final Window parent;
  /**
   * Optional. When null, mayBeCancelled allows cancelling without asking.
   */
  private DialogCancelStrategy cancelStrategy;
  /**
   * The list being edited. It is replaced by setNewAccountList and applyAccountList, and extended
   * in place by supplementAccountList.
   */
  private AccountList<BookingAccount> bookingAccountList;
  private AccountList<TaxAccount> taxAccountList;
  /**
   * The DataCenter list last loaded by panelNowShowing. It is compared by identity to avoid
   * reloading the same list on each showing.
   */
  private AccountList<BookingAccount> importedBookingAccountList;
  private final JScrollPane accountListDisplayScroller;
  /**
   * A BookingAccountEditTable whose model is always a BookingAccountTableModel, an assumption
   * behind the casts throughout this class.
   */
  private final JTableExtended accountListDisplay;
  private JButton addButton;

  // Button to remove the selected account
  private JButton removeButton;

  // Button to display account list
  private JButton displayButton;

  // Selection for account list to be used
  private JWidePopupComboBox<DefaultAccountListsProvider.
      AccountListProvider<BookingAccount>> accountListSelection;

  // Button to activate the selected account list
  private JButton applySelectedAccountListButton;
  /**
   * Shown instead of the apply button when any account is already in use, so that the current list
   * can only be extended and not replaced.
   */
  private JButton supplementAccountListButton;
  /**
   * Enabled by enableButtons only while no account is in use.
   */
  private JButton importAccountListButton;

  // Defines the dialog has had the finish button pressed
  private boolean isFinished;

  // We need to check if list has changed, so we need to set this one manually.
  private boolean listHasChanged;

  /**
   * Numbers of booking accounts referenced by receipt groups and depreciation pools. Accounts in
   * here cannot be removed. An empty collection also enables import and selects the apply button.
   */
  private Collection<Integer> bookingAccountsUsed;

  // Action des Weiter-Buttons, wird in enableButtons aktiviert und
  // deaktiviert.
  private Action okAction;

  /**
   * Created in createComponentTree, after the first setNewAccountList call, and kept in sync with
   * the list and model on later calls.
   */
  private ActionSetAccountRelations actionSetAccountRelations;

  private final DataCenter dataCenter;

  ///// Methods

  /**
   * Dialog to display and edit account list
   *
   * @param parent Parent window
   * @param dataCenter Settings manager to load data from
   */
  public BookingAccountListEditor(Window parent, DataCenter dataCenter) {
    // Index i of accountTypeValues must correspond to index i of accountTypes: spending, income,
    // spending tax, income tax. The type editor and renderer both rely on this order.
    accountTypeValues.add(EnumSet.of(AccountType.OUTGOING_ACCOUNT));
    accountTypeValues.add(EnumSet.of(AccountType.INCOMING_ACCOUNT));
    accountTypeValues.add(EnumSet.of(AccountType.OUTGOING_ACCOUNT,
        AccountType.TAX_ACCOUNT));
    accountTypeValues.add(EnumSet.of(AccountType.INCOMING_ACCOUNT,
        AccountType.TAX_ACCOUNT));
    // Builds the text-to-type map used when saving the new-account dialog.
    for (int i = 0; i < accountTypes.length; i++) {
      accountTypeMap.put(accountTypes[i], accountTypeValues.get(i));
    }
    this.parent = parent;
    this.dataCenter = dataCenter;
    bookingAccountList = dataCenter.getBookingAccountList();
    taxAccountList = dataCenter.getTaxAccountList();
    // Must run before setNewAccountList, because the table model receives the used accounts.
    bookingAccountsUsed = getUsedBookingAccounts();
    accountListDisplay = new BookingAccountEditTable();
    accountListDisplayScroller = new JScrollPane(accountListDisplay);
    // Installs the model, editors and renderers before createComponentTree. The listHasChanged
    // flag that this call sets to true is reset at the end of createComponentTree.
    setNewAccountList(bookingAccountList, taxAccountList, bookingAccountsUsed);
    createComponentTree();
  }

  /**
   * Initializes the component tree.
   */
  private void createComponentTree() {
    // Öffnet einen Dialog für ein neues Konto
    addButton = new JButtonForLambda(TextPool.getString("buttonAdd"), e -> {
      // The dialog is modal in effect here: the code after setVisible reads the result, and a
      // created account is appended to the model, which enables the model's changed state checked
      // on save.
      AccountDialogPanel accountPanel = new AccountDialogPanel();
      StandardDialog dialog = new StandardDialog(parent,
          TextPool.getString("titleNewAccount"), accountPanel);
      dialog.setVisible(true);
      dialog.dispose();
      if (accountPanel.getAccount() != null) {
        ((BookingAccountTableModel) accountListDisplay.getModel())
            .addItem(accountPanel.getAccount());
        enableButtons();
      }
    });
    removeButton = new JButtonForLambda(TextPool.getString("buttonRemove"),
        this::removeSelectedAccount);
    displayButton = new JButton(new ActionPrintAccountsList(dataCenter));
    displayButton.setText(TextPool.getString("buttonDisplayPrintAccountsList"));
    // Row and column selection changes both refresh the remove button, which depends on the
    // selected row.
    accountListDisplay.getSelectionModel()
        .addListSelectionListener(e -> enableButtons());
    accountListDisplay.getColumnModel().getSelectionModel()
        .addListSelectionListener(e -> enableButtons());

    JPanel buttonPanel = new JPanel(new GridLayout(4, 1, 5, 5));
    buttonPanel.add(addButton);
    buttonPanel.add(removeButton);
    buttonPanel.add(displayButton);
    // Given the current list, tax list and model. setNewAccountList later pushes replacements into
    // this action.
    actionSetAccountRelations = new ActionSetAccountRelations(parent,
        bookingAccountList, taxAccountList,
        (BookingAccountTableModel) accountListDisplay.getModel());
    buttonPanel.add(new JButton(actionSetAccountRelations));
    // The correction button is only added when some account has an empty type set at the time the
    // panel is built.
    boolean unassignedAccountFound = false;
    for (BookingAccount account : bookingAccountList) {
      if (account.getAccountType().isEmpty()) {
        unassignedAccountFound = true;
        break;
      }
    }
    if (unassignedAccountFound) {
      buttonPanel.add(new JButton(
          new ActionCorrectAccountList(this, bookingAccountList,
              (BookingAccountTableModel) accountListDisplay.getModel())));
    }

    JPanel rightPanel = new JPanel(new BorderLayout());
    rightPanel.add("North", buttonPanel);

    GridBagLayout gbl = new GridBagLayout();

    JPanel topPanel = new JPanel(gbl);
    accountListSelection = new JWidePopupComboBox<>();
    for (AccountListProvider<BookingAccount> list
        : DefaultAccountListsProvider.getAvailableBookingAccountLists()) {
      accountListSelection.addItem(list);
    }
    applySelectedAccountListButton = new JButtonForLambda(
        TextPool.getString("buttonApply"), e -> applyAccountList());
    supplementAccountListButton = new JButtonForLambda(
        TextPool.getString("buttonSupplement"), e -> supplementAccountList());
    importAccountListButton = new JButton(
        new ActionImportAccounts<>(parent, dataCenter, BookingAccount.class,
            this::setImportedAccountList));
    GuiTools.addComponent(topPanel, gbl, accountListSelection,
        0, 0, 1, 1, 1.0, 1.0);
    // Chooses supplement when accounts are in use and apply otherwise. The choice is fixed when
    // the panel is built.
    GuiTools.addComponent(topPanel, gbl, !bookingAccountsUsed.isEmpty()
        ? supplementAccountListButton : applySelectedAccountListButton,
        1, 0, 1, 1, 0.0, 1.0);
    GuiTools.addComponent(topPanel, gbl, importAccountListButton,
        2, 0, 1, 1, 0.0, 1.0);
    topPanel.setBorder(BorderFactory.createTitledBorder(
        TextPool.getString("labelAccountListPredefined")));

    JPanel bottomPanel = new JPanel();
    GridBagLayout gblBottom = new GridBagLayout();
    bottomPanel.setLayout(gblBottom);
    // The table spans two grid rows. The button panel sits at the top right, and an empty vertical
    // box below it takes the extra height.
    GuiTools.addComponent(bottomPanel, gblBottom,
        accountListDisplayScroller, 0, 0, 1, 2, 1.0, 1.0);
    GuiTools.addComponent(bottomPanel, gblBottom,
        rightPanel, 1, 0, 1, 1, 0.0, 0.0);
    GuiTools.addComponent(bottomPanel, gblBottom,
        Box.createVerticalBox(), 1, 1, 1, 1, 0.0, 1.0);
    bottomPanel.setBorder(BorderFactory.createTitledBorder(
        TextPool.getString("labelAccountListCurrent")));

    setLayout(new BorderLayout(10, 10));
    add("North", topPanel);
    add("Center", bottomPanel);
    // Reset because the earlier setNewAccountList call marked the list as changed, although
    // nothing has been edited yet.
    listHasChanged = false;
    enableButtons();
  }

  /**
   * Width needed to show all table columns plus one button, as the add button's width stands for
   * the button column.
   */
  public int getPreferredWidth() {
    double tableWidth
        = GuiTools.getJTablePreferredWidth(accountListDisplay).getWidth();
    double buttonWidth = addButton.getPreferredSize().getWidth();
    return (int) (tableWidth + buttonWidth);
  }

  /**
   * Swaps in a new list with a fresh table model, then re-installs editors and renderers on the
   * column objects of the new model. It always marks the list as changed, and callers that load
   * without editing reset the flag afterwards.
   */
  private void setNewAccountList(AccountList<BookingAccount> bookingAccountList,
      AccountList<TaxAccount> taxAccountList, Collection<Integer> accountsUsed) {

    listHasChanged = true;

    this.bookingAccountList = bookingAccountList;
    this.taxAccountList = taxAccountList;
    this.bookingAccountsUsed = accountsUsed;

    BookingAccountTableModel model = new BookingAccountTableModel(
        bookingAccountList, taxAccountList, bookingAccountsUsed);
    accountListDisplay.setModel(model);
    Dimension preferredWidth = GuiTools
        .getJTablePreferredWidth(accountListDisplay);
    // A viewport height of 1 leaves the table's visible height to the layout instead of the row
    // count.
    preferredWidth.setSize(preferredWidth.width, 1);
    accountListDisplay.setPreferredScrollableViewportSize(preferredWidth);

    // Selection for the type

    // Handle the type column
    JComboBox<String> typeSelector = new JComboBox<>(accountTypes);
    TableColumn typeColumn = accountListDisplay.getColumnModel().getColumn(2);
    typeColumn.setCellEditor(new DefaultCellEditor(typeSelector));
    typeColumn.setCellRenderer(new TypeCellRenderer());

    // Handle incoming and outgoing relations
    TableColumn incomingRelationColumn
        = accountListDisplay.getColumnModel().getColumn(4);
    incomingRelationColumn.setCellRenderer(new SanityTableCellRenderer());

    TableColumn outgoingRelationColumn
        = accountListDisplay.getColumnModel().getColumn(3);
    outgoingRelationColumn.setCellRenderer(new SanityTableCellRenderer());

    // Filter accounts to display only incoming accounts
    AccountList<TaxAccount> incomingTaxAccountList
        = TaxAccountFilter.getIncomingTaxAccounts(taxAccountList, false);
    // The incoming-relation editor offers only incoming tax accounts. The outgoing editor below
    // does the same with outgoing ones.
    AccountComboBox<TaxAccount> incomingTaxAccountComboBox
        = new AccountComboBox<>(incomingTaxAccountList, true);
    // Choosing a related tax account can make a row sane or insane, so the OK state is recomputed
    // on each selection.
    incomingTaxAccountComboBox.addActionListener(e -> enableButtons());
    TableColumn incomingTaxAccountColumn
        = accountListDisplay.getColumnModel().getColumn(4);
    incomingTaxAccountColumn
        .setCellEditor(new DefaultCellEditor(incomingTaxAccountComboBox));

    // Filter accounts to display only outgoing accounts
    AccountList<TaxAccount> outgoingTaxAccountList
        = TaxAccountFilter.getOutgoingTaxAccounts(taxAccountList, false);
    AccountComboBox<TaxAccount> outgoingTaxAccountComboBox
        = new AccountComboBox<>(outgoingTaxAccountList, true);
    outgoingTaxAccountComboBox.addActionListener(e -> enableButtons());
    TableColumn outgoingTaxAccountColumn
        = accountListDisplay.getColumnModel().getColumn(3);
    outgoingTaxAccountColumn
        .setCellEditor(new DefaultCellEditor(outgoingTaxAccountComboBox));

    // We should autofit the columns
    SwingSuiteUtilities.autoFitTableColumns(accountListDisplay,
        Integer.MAX_VALUE);
    // Null during the constructor call, which happens before createComponentTree creates the
    // action.
    if (actionSetAccountRelations != null) {
      actionSetAccountRelations.setBookingAccountList(bookingAccountList);
      actionSetAccountRelations.setModel(model);
    }
  }

  /**
   * Removes the selected row. If the account is the default account of any of the six depreciation
   * settings, the user must first pick a replacement for each one.
   */
  private void removeSelectedAccount() {
    int index = accountListDisplay.getSelectedRow();
    if (index < 0) {
      return;
    }
    BookingAccountTableModel model
        = (BookingAccountTableModel) accountListDisplay.getModel();
    Account accountToDelete = model.getAccount(index);

    // Parallel to titlesList: entry i of each array describes the same depreciation kind.
    SettingsCluster[] clusterList = new SettingsCluster[] {
        dataCenter.getDepreciationSettings(LinearDepreciationStrategy.class),
        dataCenter
            .getDepreciationSettings(DecliningBalanceDepreciationStrategy.class),
        dataCenter
            .getDepreciationSettings(DefinedAmountsDepreciationStrategy.class),
        dataCenter.getDepreciationSettings(NullDepreciationStrategy.class),
        dataCenter.getDepreciationSettings(PoolDepreciationStrategy.class),
        dataCenter.getDepreciationSettings(ExtraDepreciation.class)};
    String[] titlesList = new String[] {
        TextPool.getString("titleDepreciationLinear"),
        TextPool.getString("titleDepreciationDeclining"),
        TextPool.getString("titleDepreciationDefinedAmounts"),
        TextPool.getString("titleDepreciationNull"),
        TextPool.getString("titleDepreciationPool"),
        TextPool.getString("titleDepreciationExtra")};
    // If this account is the default account of any depreciation strategy,
    // ask for a replacement, which is applied when the dialog data is saved
    for (int i = 0; i < clusterList.length; i++) {
      SettingsCluster cluster = clusterList[i];
      String title = titlesList[i];
      // A missing value means this setting has no default account, so it is skipped.
      Number defaultAccount = (Number) cluster.getSettingValue("defaultAccount");
      if (defaultAccount != null) {
        int defaultAccountNumber = defaultAccount.intValue();
        if (defaultAccountNumber == accountToDelete.getAccountNumber()) {
          // Erzeuge eine liste mit allen Konten außer dem zu löschenden
          AccountList<BookingAccount> tempAccountList = new AccountList<>();
          // Candidates are all other accounts of the current list. For example, when deleting
          // 4830, every account except 4830 is offered.
          for (Iterator<BookingAccount> iterator = bookingAccountList
              .iterator(); iterator.hasNext();) {
            BookingAccount account = iterator.next();
            if (account.getAccountNumber() != defaultAccountNumber) {
              tempAccountList.add(account);
            }
          }
          // Stelle die restlichen Konten zur Auswahl und warte auf Eingabe
          AccountComboBox<BookingAccount> accountSelection
              = new AccountComboBox<>(tempAccountList, false);
          String message = String
              .format(TextPool.getString("msgDeletingDefaultAccountFor"), title);
          JPanel displayPanel = new JPanel(new BorderLayout(0, 10));
          displayPanel.add(new JLabel(message), "North"); // NOI18N
          displayPanel.add(accountSelection, "South");
          // A plain message dialog, so closing it leaves whatever the combo box shows as the
          // answer.
          JOptionPane
              .showMessageDialog(this, displayPanel,
                  TextPool.getString("titleDeletingDefaultAccountFor"),
                  JOptionPane.WARNING_MESSAGE);

          // Beende den Vorgang, wenn kein Konto gewählt wurde
          if (accountSelection.getSelectedAccount() == null) {
            return;
          }

          // Merke Entscheidung. Sie wird erst beim Speichern der
          // Dialogdaten übernommen
          changeDefaultAccoutTo.put(cluster,
              accountSelection.getSelectedAccountNumber());
        }
      }
    }
    // Reached only after every matching setting got a replacement.
    model.removeItem(index);
    enableButtons();
  }

  /**
   * Central state refresh. Remove needs a selected, non-null, unused account. Next needs at least
   * one row and all relations sane. Import needs no used accounts.
   */
  private void enableButtons() {
    // -1 when nothing is selected. The getAccount result is only trusted together with sel >= 0.
    int sel = accountListDisplay.getSelectedRow();
    Account account = ((BookingAccountTableModel) accountListDisplay.getModel())
        .getAccount(sel);
    removeButton.setEnabled(sel >= 0 && account != null
        && !isAccountUsed(account));
    // okAction is null until the assistant calls setNextAction.
    if (okAction != null) {
      okAction.setEnabled(accountListDisplay.getModel().getRowCount() > 0);
      // Konten-Relationen müssen korrekt sein
      if (!allAccountRelationsAreSane()) {
        okAction.setEnabled(false);
      }
    }
    importAccountListButton.setEnabled(bookingAccountsUsed.isEmpty());
  }

  /**
   * Checks the account relations of all accounts managed in this list
   *
   * @return Returns true if all relation are confirmed
   */
  private boolean allAccountRelationsAreSane() {
    // Stops at the first row failing accountRelationIsSane. An empty model counts as sane, but
    // enableButtons already disables next for zero rows.
    BookingAccountTableModel model
        = (BookingAccountTableModel) accountListDisplay.getModel();
    for (int i = 0; i < model.getRowCount(); i++) {
      BookingAccount account = model.getAccount(i);
      if (!accountRelationIsSane(account)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Checks the consistency of the account relation
   *
   * @param account Account to check
   *
   * @return Returns true if consistent
   */
  private boolean accountRelationIsSane(BookingAccount account) {
    // Accepted cases: no relation at all, both relations when both tax accounts allow double tax,
    // an incoming account related only to an incoming tax account, or an outgoing account related
    // only to an outgoing tax account. For example, an outgoing account with only an incoming
    // relation of 1776 returns false.
    int relatedIncoming = account.getRelatedIncomingTaxAccountNumber();
    int relatedOutgoing = account.getRelatedOutgoingTaxAccountNumber();
    if (relatedIncoming <= 0 && relatedOutgoing <= 0) {
      return true;
    }
    // Both relations are only valid when both numbers resolve in taxAccountList and both tax
    // accounts allow double tax. An unknown number falls through to the later checks, which then
    // fail, because both relations are above 0.
    if (relatedIncoming > 0 && relatedOutgoing > 0) {
      TaxAccount incoming = taxAccountList.getByAccountNumber(relatedIncoming);
      TaxAccount outgoing = taxAccountList.getByAccountNumber(relatedOutgoing);
      if (incoming != null && incoming.isDoubleTaxAllowed()
          && outgoing != null && outgoing.isDoubleTaxAllowed()) {
        return true;
      }
    }
    if (account.isIncomingAccount() && relatedIncoming > 0
        && relatedOutgoing <= 0) {
      return true;
    }
    if (account.isOutgoingAccount() && relatedIncoming <= 0
        && relatedOutgoing > 0) {
      return true;
    }
    return false;
  }

  /**
   * @return Account list constructed in the dialog
   */
  public AccountList<BookingAccount> getAccountList() {
    return bookingAccountList;
  }

  ///// methods from AbstractSimpleAssistantPanel

  @Override
  public String getTitle() {
    return TextPool.getString("titleDataAccountsBooking");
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
   * Nothing is written when neither the list swap flag nor the model's own change tracking reports
   * an edit.
   */
  @Override
  public void saveDialogData() {
    // Checks if list has been edited
    if (listHasChanged
        || ((BookingAccountTableModel) accountListDisplay.getModel())
            .hasChanged()) {
      // Setze alle Settings auf die vom Benutzer gesetzten neuen Werte. Dies
      // tritt nur dann auf, wenn das veränderte Konto
      // die Standard-Ausbuchungskonten beinhaltet
      for (Entry<SettingsCluster, Integer> entry : changeDefaultAccoutTo
          .entrySet()) {
        // Applies the replacement default accounts collected in removeSelectedAccount.
        SettingsCluster cluster = entry.getKey();
        Integer accountNumber = entry.getValue();
        cluster.setSettingValue("defaultAccount", accountNumber);
      }
      // Enthält der Pool das momentane Geschäftsjahr, dann erhält der
      // aktuelle Pool das Default-Ausbuchungskonto
      BusinessYear currentYear = dataCenter.getBusinessYear();
      List<BusinessYear> poolYears = dataCenter.getPoolManager()
          .getContainedYears();
      if (poolYears.contains(currentYear)) {
        DepreciationPool currentPool = dataCenter.getPoolManager()
            .getCurrentDepreciationPool();
        int newDefaultAccount = dataCenter.getDefaultBookingAccountNumber(
            PoolDepreciationStrategy.class);
        currentPool.setAccount(newDefaultAccount);
      }
      // Switch over to the new list
      dataCenter.setBookingAccountList(bookingAccountList);
    }

  }

  @Override
  public boolean mayBeCancelled() {
    // Asks for confirmation only when there is something to lose, by the same test as
    // saveDialogData.
    if (listHasChanged
        || ((BookingAccountTableModel) accountListDisplay.getModel())
            .hasChanged()) {
      // Without cancel strategy cancelling is allowed, otherwise ask as
      // defined
      return cancelStrategy == null ? true
          : cancelStrategy.cancelConfirmed(parent);
    }
    return true;
  }

  @Override
  public String getInformationText() {
    return TextPool.getString("informationBookingAccountList");
  }

  /**
   * Union of account numbers used by receipt groups and by depreciation pools. The pool numbers
   * are added into the collection returned by the receipt group manager.
   */
  private Collection<Integer> getUsedBookingAccounts() {
    Collection<Integer> usedAccounts
        = dataCenter.getReceiptGroupManager().getAllBookingAccounts();
    usedAccounts.addAll(dataCenter.getPoolManager().getAllBookingAccounts());
    return usedAccounts;
  }

  private boolean isAccountUsed(int accountNumber) {
    // Without usage data every account counts as used, so none can be removed.
    if (bookingAccountsUsed == null) {
      return true;
    }
    return bookingAccountsUsed.contains(accountNumber);
  }

  private boolean isAccountUsed(Account account) {
    return isAccountUsed(account.getAccountNumber());
  }

  /**
   * On each showing, reloads from the DataCenter if its list is not the one last loaded here. This
   * picks up lists changed elsewhere, such as by an import, and refreshes the used accounts.
   */
  @Override
  public void panelNowShowing(boolean isShowing) {
    if (isShowing
        && importedBookingAccountList != dataCenter.getBookingAccountList()) {
      // Reloading the very list that is already shown is no edit, so the changed flag is kept.
      boolean changed = listHasChanged
          || bookingAccountList != dataCenter.getBookingAccountList();
      setNewAccountList(dataCenter.getBookingAccountList(),
          dataCenter.getTaxAccountList(), getUsedBookingAccounts());
      listHasChanged = changed;
      importedBookingAccountList = dataCenter.getBookingAccountList();
    }
  }

  /**
   * Replaces the whole list with the provider's list after a yes/no confirmation. A null result
   * from the provider does nothing. The existing model is updated in place, keeping its editors.
   */
  private void applyAccountList() {
    AccountListProvider<BookingAccount> provider
        = (AccountListProvider<BookingAccount>) accountListSelection
            .getSelectedItem();
    AccountList<BookingAccount> newAccountList = provider.getProvider().get();
    if (newAccountList == null) {
      return;
    }

    int res = JOptionPane.showConfirmDialog(this,
        TextPool.getString("msgApplyAccountList"), // NOI18N
        TextPool.getString("titleApplyAccountList"), // NOI18N
        JOptionPane.YES_NO_OPTION);
    if (res == JOptionPane.YES_OPTION) {
      bookingAccountList = newAccountList;
      ((BookingAccountTableModel) accountListDisplay.getModel())
          .setAccountList(newAccountList, bookingAccountsUsed);
      enableButtons();
    }

  }

  /**
   * Adds copies of those provider accounts whose numbers are missing from the current list.
   * Existing accounts with the same number are kept as they are. For example, supplementing {1000,
   * 1200} into {1000} adds only 1200.
   */
  private void supplementAccountList() {
    AccountListProvider<BookingAccount> provider
        = (AccountListProvider<BookingAccount>) accountListSelection
            .getSelectedItem();
    AccountList<BookingAccount> newAccountList = provider.getProvider().get();
    if (newAccountList == null) {
      return;
    }

    int res = JOptionPane.showConfirmDialog(this,
        TextPool.getString("msgSupplementAccountList"),
        TextPool.getString("titleSupplementAccountList"),
        JOptionPane.YES_NO_OPTION);

    if (res == JOptionPane.YES_OPTION) {
      for (BookingAccount account : newAccountList) {
        if (!bookingAccountList.hasAccountNumber(account.getAccountNumber())) {
          bookingAccountList.add(account.getCopy());
        }
      }
      // New entries are appended, so the list is sorted again before the table repaints it.
      bookingAccountList.sort();
      ((BookingAccountTableModel) accountListDisplay.getModel())
          .fireTableDataChanged();
      enableButtons();
      listHasChanged = true;
    }
  }

  /**
   * Definiert eine Strategie, die aufgerufen wird, wenn
   * der Dialog nach Änderungen abgebrochen werden soll.
   *
   * @param cancelStrategy DialogCancelStrategy-Objekt zum Abbrechen
   */
  public void setCancelStrategy(DialogCancelStrategy cancelStrategy) {
    this.cancelStrategy = cancelStrategy;
  }

  /**
   * Import callback. The imported list goes to the DataCenter at once, and no account counts as
   * used afterwards, so every row becomes removable.
   */
  public void setImportedAccountList(
      AccountList<BookingAccount> newAccountList) {
    dataCenter.setBookingAccountList(newAccountList);
    setNewAccountList(newAccountList, taxAccountList, new ArrayList<>());
    enableButtons();
  }

}
