/*
 * Collects a receipt's payments one at a time and shows them in a table. The user picks a booking
 * account, an incoming and/or outgoing tax account, a description and an amount, and chooses
 * whether that amount includes tax, excludes tax or is tax only; addPayment checks these inputs,
 * builds a payment through PaymentFactory and appends it to the payments list that also backs the
 * table model. A double click or the context menu on a table row moves that payment back into the
 * inputs for editing, splits it through a percentage dialog, or deletes it. Each change to the
 * list is followed by dataChanged on the table model and updateInfo, and most are also followed by
 * re-running the tax account enabler. The description combo merges receipt templates with
 * previously used descriptions, and picking a template fills the other inputs from it.
 */
package de.fenbebex.eur.receipt.gui;

import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.accounts.TaxAccount;
import de.fenbebex.eur.accounts.TaxAccountFilter;
import de.fenbebex.eur.accounts.gui.AccountComboBox;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.data.LocalizationManagerFactory;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.gui.SimpleNonEmptyIconValidationPanel;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.gui.renderer.MoneyCellRenderer;
import de.fenbebex.eur.gui.renderer.PercentCellRenderer;
import de.fenbebex.eur.gui.renderer.ThinkingComboBoxModelRenderer;
import de.fenbebex.eur.receipt.Receipt;
import de.fenbebex.eur.receipt.SimpleReceiptTemplate;
import de.fenbebex.eur.receipt.SplitReceipt;
import de.fenbebex.eur.receipt.payment.DefaultPayment;
import de.fenbebex.eur.receipt.payment.IllegalTaxException;
import de.fenbebex.eur.receipt.payment.Payment;
import de.fenbebex.eur.receipt.payment.PaymentFactory;
import de.fenbebex.guitools.ActionForLambda;
import de.fenbebex.guitools.ClipboardTools;
import de.fenbebex.guitools.GuiTools;
import de.fenbebex.guitools.MultiListComboBoxModel;
import de.fenbebex.guitools.Tables;
import de.fenbebex.guitools.ThinkingComboBoxModel;
import de.fenbebex.guitools.components.AutoLengthPopupComboBox;
import de.fenbebex.guitools.components.AutocompleteComboBox;
import de.fenbebex.guitools.components.CalculatorButton;
import de.fenbebex.guitools.components.IconValidationPanel;
import de.fenbebex.guitools.components.JButtonForLambda;
import de.fenbebex.guitools.components.JFloatField;
import de.fenbebex.guitools.components.JTableExtended;
import de.fenbebex.guitools.dialogs.StandardDialog;
import de.fenbebex.guitools.validators.UnprintableCharFilterValidator;
import de.fenbebex.guitools.validators.ValidatorHook;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.table.TableCellRenderer;

/**
 * Overrides the hooks of MultiplePaymentsInputPanel so the surrounding receipt editor can load,
 * reset, enable and read the payment list. The constructor must run its setup steps in order,
 * because listeners, validators and column widths all refer to components built in
 * createComponentTree.
 */
public class IndependentPaymentsInputPanel extends MultiplePaymentsInputPanel {
    // magic index numbers for combo box including_excluding_tax
    // TODO use a enum here
    private static final int INCLUDING_EXCLUDING_LIST_INDEX_INCLUDING = 0;
    /**
     * These indices must match the order of the entries in the INCLUDING_EXCLUDING_TAX text array.
     * addPayment maps them to a factory method, editPayment maps a payment's amount type back to
     * them, and setValuesFromTemplate writes a template's stored value straight into the combo as
     * an index.
     */
    private static final int INCLUDING_EXCLUDING_LIST_INDEX_EXCLUDING = 1;
    private static final int INCLUDING_EXCLUDING_LIST_INDEX_TAX_ONLY = 2;
    /**
     * Buchungskonto.
     */
    private AccountComboBox<BookingAccount> bookingAccountInput;
    /**
     * Umsatzsteuerkonto.
     */
    private AccountComboBox<TaxAccount> taxAccountIncomingInput;
    /**
     * Vorsteuerkonto.
     */
    private AccountComboBox<TaxAccount> taxAccountOutgoingInput;
    /**
     * Built in connectListeners from the three account combos; init(true) is called again after
     * the payment list changes, because the table may now hold entries.
     */
    private TaxAccountEnabler taxAccountEnabler;
    /**
     * Buchungstext.
     */
    private AutocompleteComboBox<Object> paymentDescriptionInput;
    /**
     * Dazugehöriger Betrag.
     */
    private final JFloatField amountInput = new JFloatField();
    /**
     * Taschenrechner für den Betragseingabe-Button.
     */
    private CalculatorButton calculatorButton;
    /**
     * Created in createComponentTree and toggled by setEditMode together with the other inputs.
     */
    private JButton addPaymentButton;
    /**
     * Gesamt oder Teilbetrag inklusive USt.
     */
    private final JComboBox<String> includingExcludingTaxInput = new JComboBox<>(TextPool.getArray(
            "INCLUDING_EXCLUDING_TAX"));
    /**
     * Liste der verfügbaren Buchungskonten.
     */
    private AccountList<BookingAccount> bookingAccountList;
    /**
     * Liste der verfügbaren Steuerkonten.
     */
    private AccountList<TaxAccount> taxAccountList;
    /**
     * Liste aller eingegebenen Teil-Zahlungen.
     */
    private final List<Payment> payments = new ArrayList<>();
    /**
     * Tabelle der eingegebenen Zahlungen.
     */
    private JTableExtended paymentsTable;
    /**
     * Sprach-Ausgabeklasse für die aktuelle Sitzung.
     */
    private final LocalizationManager screenLocalization;
    /**
     * Supplies the template and description lists for the description combo, fresh account lists
     * in updateSelectionComponents and the localization for the split dialog title.
     */
    private final DataCenter dataCenter;
    /**
     * Owner window of the split dialog opened in splitPayment.
     */
    private final JFrame parent;

    /**
     * Konstruktor der Klasse, initialisiert alle wichtigen Variablen.
     *
     * @param parent             Fenster, zu dem Dialoge dieses Panels gehören.
     * @param dataCenter         Datenzentrale für verfügbare Kontenlisten und Konfiguration.
     * @param bookingAccountList Liste der verfügbaren Buchungskonten.
     * @param taxAccountList     Liste der verfügbaren Steuerkonten.
     */
    public IndependentPaymentsInputPanel(JFrame parent, DataCenter dataCenter,
            AccountList<BookingAccount> bookingAccountList,
            AccountList<TaxAccount> taxAccountList) {
        this.parent = parent;
        this.dataCenter = dataCenter;
        this.bookingAccountList = bookingAccountList;
        this.taxAccountList = taxAccountList;
        // Must be set before createComponentTree, which reads the decimal separator and money
        // format from it directly.
        screenLocalization = LocalizationManagerFactory.getScreenLocalization(dataCenter);
        // Builds every component that the following setup calls attach listeners, validators,
        // popup menus and saved column widths to.
        createComponentTree();
        connectListeners();
        connectValidators();
        connectPopupMenus();
        restoreColumnWidths();
    }

    private void createComponentTree() {
        final JPanel paymentsPanel = new JPanel(new BorderLayout());
        paymentsPanel.setBorder(BorderFactory.createTitledBorder(TextPool.getString("titlePayments")));
        // The model wraps this panel's own payments list, so each mutation of that list must be
        // followed by dataChanged to refresh the table.
        paymentsTable = new JTableExtended(new PaymentTableModel(payments));
        // The height of 80 keeps the table short, and the width of 1 leaves the actual width to
        // the BorderLayout.
        paymentsTable.setPreferredScrollableViewportSize(new Dimension(1, 80));
        // Columns 2 to 5 show money values and column 6 shows a percentage; the renderers receive
        // a supplier, so they read screenLocalization each time they render.
        setColumnRenderer(paymentsTable, 2, new MoneyCellRenderer(() -> screenLocalization));
        setColumnRenderer(paymentsTable, 3, new MoneyCellRenderer(() -> screenLocalization));
        setColumnRenderer(paymentsTable, 4, new MoneyCellRenderer(() -> screenLocalization));
        setColumnRenderer(paymentsTable, 5, new MoneyCellRenderer(() -> screenLocalization));
        setColumnRenderer(paymentsTable, 6, new PercentCellRenderer(() -> screenLocalization));
        paymentsPanel.add("Center", new JScrollPane(paymentsTable));
        
        bookingAccountInput = new AccountComboBox<>(bookingAccountList.getFilteredList(), false);
        bookingAccountInput.setToolTipText(TextPool.getString("tooltipInputBookingAccount"));
        // The tax combos list only incoming or only outgoing accounts, each filtered from the same
        // taxAccountList.
        taxAccountIncomingInput = new AccountComboBox<>(TaxAccountFilter.getIncomingTaxAccounts(taxAccountList, true),
                true);
        taxAccountIncomingInput.setToolTipText(TextPool.getString("tooltipInputTaxIncomingAccount"));
        taxAccountOutgoingInput = new AccountComboBox<>(TaxAccountFilter.getOutgoingTaxAccounts(taxAccountList, true),
                true);
        taxAccountOutgoingInput.setToolTipText(TextPool.getString("tooltipInputTaxOutgoingAccount"));
        
        // combined model for paymentDescriptionInput
        MultiListComboBoxModel model = new MultiListComboBoxModel();
        // Template entries come first in the merged list, followed by the stored free-text
        // descriptions; only SimpleReceiptTemplate entries are taken from the template list.
        model.addList(dataCenter.getReceiptTemplateList().getComboboxModel(SimpleReceiptTemplate.class));
        model.addList(dataCenter.getReceiptDescriptionList());
        paymentDescriptionInput = new AutocompleteComboBox<>(model);
        // Editable so that any text can be typed; addPayment reads the editor text, not the
        // selected item.
        paymentDescriptionInput.setEditable(true);
        paymentDescriptionInput.setStrict(false);
        paymentDescriptionInput.setRenderer(new ThinkingComboBoxModelRenderer(model));
        // normal model will still be active, although our extended model is active, too.
        // this will ensure we have no preselected value in the so far unused default model
        // for example we first select a receiptTemplate that contains a description and
        // afterwards we remove the selection. This will clear the edit and select the empty
        // element from the internal model. We then don't want a preselected template to be added
        // if we add the manually typed payment.
        paymentDescriptionInput.getModel().setSelectedItem(null);
        paymentDescriptionInput.setToolTipText(TextPool.getString("tooltipInputPaymentDesc"));
        AutoLengthPopupComboBox.extendComboBoxPopup(paymentDescriptionInput);
        
        // prevent jagged shapes caused by resized popup oversize
        paymentDescriptionInput.setPreferredSize(new Dimension(200, paymentDescriptionInput.getPreferredSize().height));
        paymentDescriptionInput.setMaximumSize(new Dimension(200, paymentDescriptionInput.getPreferredSize().height));
        
        // listeners
        paymentDescriptionInput.addItemListener(e -> {
            // we need to listen to the model, not the edit component
            // editing something will track into the edit component but has no real effect on the model.
            if (e.getStateChange() == ItemEvent.SELECTED) {
                // Only SELECTED events pass, so deselection does nothing; selecting a plain
                // description string leaves the other inputs unchanged, and only a template fills
                // them.
                Object obj = paymentDescriptionInput.getSelectedItem();
                if (obj instanceof SimpleReceiptTemplate simpleReceiptTemplate) {
                    setValuesFromTemplate(simpleReceiptTemplate);
                    setValuesFromTemplate(simpleReceiptTemplate);
                }
            }
        });
        // Wraps the combo with a validation icon; update() is called once so the icon reflects the
        // empty starting state.
        IconValidationPanel paymentDescriptionInputPanel = new SimpleNonEmptyIconValidationPanel(
                paymentDescriptionInput);
        paymentDescriptionInputPanel.update();
        includingExcludingTaxInput.setToolTipText(TextPool.getString("tooltipIncludingExcludingTax"));
        // The field uses the screen locale's decimal separator; addPayment later turns a comma
        // into a dot before parsing, so "19,99" becomes 19.99.
        amountInput.setDecimalSeparator(JFloatField.DecimalSeparator.fromString(screenLocalization.getDecimalSeparator()
                .getSeparator()));
        amountInput.setToolTipText(TextPool.getString("tooltipInputAmount"));
        IconValidationPanel amountInputPanel = new SimpleNonEmptyIconValidationPanel(amountInput);
        amountInputPanel.update();
        JPanel amountPanel = new JPanel(new BorderLayout());
        amountPanel.add("Center", amountInputPanel);
        calculatorButton = new CalculatorButton(amountInput);
        // set format to amount format
        calculatorButton.setTooltipFormat(screenLocalization.getMoneyNumberFormat());
        amountPanel.add("East", calculatorButton);
        
        // labels
        JLabel bookingAccountLabel = new JLabel(TextPool.getString("labelAccountBooking"));
        JLabel taxIncomingAccountLabel = new JLabel(TextPool.getString("labelAccountTaxIncoming"));
        JLabel taxOutgoingAccountLabel = new JLabel(TextPool.getString("labelAccountTaxOutgoing"));
        JLabel paymentDescriptionLabel = new JLabel(TextPool.getString("labelDescription"));
        JLabel amountLabel = new JLabel(TextPool.getString("labelAmount"));
        
        // lay out the input panel
        GridBagLayout gridBag = new GridBagLayout();
        JPanel paymentInputPanel = new JPanel(gridBag);
        paymentInputPanel.setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleEditPayments")));
        GuiTools.addComponent(paymentInputPanel, gridBag, bookingAccountLabel, 0, 1, 1, 1, 0, 0);
        GuiTools.addComponent(paymentInputPanel, gridBag, bookingAccountInput, 1, 1, 3, 1, 1, 0);
        GuiTools.addComponent(paymentInputPanel, gridBag, taxIncomingAccountLabel, 0, 2, 1, 1, 0, 0);
        GuiTools.addComponent(paymentInputPanel, gridBag, taxAccountIncomingInput, 1, 2, 3, 1, 1, 0);
        GuiTools.addComponent(paymentInputPanel, gridBag, taxOutgoingAccountLabel, 0, 3, 1, 1, 0, 0);
        GuiTools.addComponent(paymentInputPanel, gridBag, taxAccountOutgoingInput, 1, 3, 3, 1, 1, 0);
        GuiTools.addComponent(paymentInputPanel, gridBag, paymentDescriptionLabel, 0, 4, 1, 1, 0, 0);
        GuiTools.addComponent(paymentInputPanel, gridBag, paymentDescriptionInputPanel, 1, 4, 3, 1, 1, 0);
        GuiTools.addComponent(paymentInputPanel, gridBag, amountLabel, 0, 5, 1, 1, 0, 0);
        GuiTools.addComponent(paymentInputPanel, gridBag, amountPanel, 1, 5, 1, 1, 1, 0);
        // The button and the Ctrl+Plus shortcut below both call the same addPayment(), so they
        // behave identically.
        addPaymentButton = new JButtonForLambda(TextPool.getString("buttonAddPayment"), () -> addPayment());
        // In netbook mode the tax-mode combo and the add button share the amount row; otherwise
        // the combo spans the rest of that row and the button gets a full-width row of its own.
        if (SettingsManager.getInstance().useNetbookMode()) {
            GuiTools.addComponent(paymentInputPanel, gridBag, includingExcludingTaxInput, 2, 5, 1, 1, 0, 0);
            GuiTools.addComponent(paymentInputPanel, gridBag, addPaymentButton, 3, 5, 1, 1, 1, 0);
        } else {
            GuiTools.addComponent(paymentInputPanel, gridBag, includingExcludingTaxInput, 2, 5, 2, 1, 0, 0);
            GuiTools.addComponent(paymentInputPanel, gridBag, addPaymentButton, 0, 6, 4, 1, 1, 0);
        }
        
        // short cuts
        InputMap map = paymentInputPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        ActionMap actionMap = paymentInputPanel.getActionMap();
        
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_PLUS, KeyEvent.CTRL_DOWN_MASK), "addPayment");
        // VK_PLUS covers the main keyboard plus key and VK_ADD covers the numeric keypad plus key.
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_ADD, KeyEvent.CTRL_DOWN_MASK), "addPayment");
        actionMap.put("addPayment", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                addPayment();
            }
        });
        
        // lay out the whole panel
        setLayout(new BorderLayout());
        add(paymentsPanel, "Center");
        add(paymentInputPanel, "South");
    }
    
    /*
     * EVENTS
     */
    private void connectListeners() {
        // add payment description listener
        paymentDescriptionInput.addActionListener(e -> {
            // Template values are applied on action events as well as on item events; a plain
            // string selection again leaves the other inputs untouched.
            Object obj = paymentDescriptionInput.getSelectedItem();
            if (obj instanceof SimpleReceiptTemplate simpleReceiptTemplate) {
                setValuesFromTemplate(simpleReceiptTemplate);
                setValuesFromTemplate(simpleReceiptTemplate);
            }
        });
        // Tabelle reagiert auf doppelten Klick
        paymentsTable.addMouseListener(new MouseAdapter() {
            // Holds the payment for which the popup was opened, so the menu actions act on it even
            // if the table selection changes while the menu is open.
            private Payment currentPayment;
            
            @Override
            public void mouseClicked(MouseEvent e) {
                // Nur reagieren, wenn zweimal geklickt wird
                if (e.getClickCount() > 1) {
                    // Only double clicks count; a disabled table, set through setEditMode(false),
                    // ignores them entirely.
                    JTable table = (JTable) e.getComponent();
                    // no editing allowed in table?
                    if (!table.isEnabled()) {
                        return;
                    }
                    // rowAtPoint returns -1 when the click lies below the last row, so nothing is
                    // edited.
                    int y = table.rowAtPoint(e.getPoint());
                    // click outside of any row
                    if (y < 0) {
                        return;
                    }
                    // The row is selected for visual feedback; editPayment then moves the payment
                    // into the inputs and removes it from the table.
                    table.setRowSelectionInterval(y, y);
                    @SuppressWarnings("unchecked")
                    PaymentTableModel model = (PaymentTableModel) table.getModel();
                    Payment p = model.getItemAt(y);
                    editPayment(p);
                }
            }
            
            @Override
            public void mousePressed(MouseEvent e) {
                // The popup trigger is tested on both press and release, because Swing reports it
                // on different events on different platforms.
                if (e.isPopupTrigger()) {
                    selectTableRow(e);
                    showPopupMenu(e.getComponent(), e.getX(), e.getY());
                }
            }
            
            @Override
            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    selectTableRow(e);
                    showPopupMenu(e.getComponent(), e.getX(), e.getY());
                }
            }
            
            // Selects the row under the pointer so showPopupMenu acts on it; a click outside every
            // row keeps the previous selection.
            private void selectTableRow(MouseEvent e) {
                JTable tabelle = (JTable) e.getComponent();
                int y = tabelle.rowAtPoint(e.getPoint());
                if (y >= 0) {
                    tabelle.setRowSelectionInterval(y, y);
                }
            }
            
            private void showPopupMenu(Component c, int x, int y) {
                JTable tabelle = (JTable) c;
                // no editing allowed in table?
                if (!tabelle.isEnabled()) {
                    return;
                }
                // Without a selected row no menu is shown.
                int selected = tabelle.getSelectedRow();
                if (selected < 0) {
                    return;
                }
                @SuppressWarnings("unchecked")
                PaymentTableModel model = (PaymentTableModel) tabelle.getModel();
                currentPayment = model.getItemAt(selected);
                JPopupMenu menu = new JPopupMenu();
                menu.add(new ActionForLambda(TextPool.getString("menuPopupEditPayment"), () -> editPayment(
                        currentPayment)));
                menu.add(new ActionForLambda(TextPool.getString("menuPopupSplitPayment"), () -> splitPayment(
                        currentPayment)));
                menu.add(new ActionForLambda(TextPool.getString("menuPopupDeletePayment"), () -> removePayment(
                        currentPayment)));
                menu.show(c, x, y);
            }
        });
        
        // load tax account enabler
        taxAccountEnabler = new TaxAccountEnabler(bookingAccountInput, taxAccountIncomingInput,
                taxAccountOutgoingInput);
        taxAccountEnabler.init(true);
    }
    
    private void connectPopupMenus() {
        // The amount field's popup offers the calculator action in addition to the clipboard
        // entries.
        ClipboardTools.addClipboardToPopupMenu(amountInput, List.of(calculatorButton.getCalculatorAction()));
        ClipboardTools.addClipboardToPopupMenu(paymentDescriptionInput);
    }
    
    private void connectValidators() {
        // Hooks into the combo editor's text field; the cast requires the editor component to be a
        // JTextField.
        new ValidatorHook((JTextField) paymentDescriptionInput.getEditor().getEditorComponent(),
                new UnprintableCharFilterValidator());
    }
    
    /**
     * Helferfunktion, um eine neue TableCellRenderer-Klasse für eine Tabellenspalte zu setzen.
     *
     * @param spaltennummer Nummer der Spalte, die verändert wird
     * @param renderer      CellRenderer für die Tabellenspalte
     */
    private void setColumnRenderer(JTable table, int spaltennummer, TableCellRenderer renderer) {
        // Looks up the column by the model's column name, which JTable uses as the default column
        // identifier.
        table.getColumn(table.getModel().getColumnName(spaltennummer)).setCellRenderer(renderer);
    }
    
    /**
     * Spaltenbreite der Tabellen der globalen Einstellungsklasse werden übernommen.
     */
    private void restoreColumnWidths() {
        // Widths saved by dispose on an earlier run are applied to the table again.
        int[] columnWidths = SettingsManager.getInstance().getIndependentPaymentsTableColumnWidths();
        Tables.setColumnWidths(paymentsTable, columnWidths);
    }
    
    /**
     * Anlegen einer neuen Zahlung und Anhängen an die Liste der Zahlungen.
     * Die Funktion liest die Daten aus den Eingabefeldern und erzeugt die neue Zahlung zunächst in einer
     * Temporären Variable. Wenn das klappt, wird die Zahlung im Array "payments" gespeichert.
     */
    @SuppressFBWarnings("SF_SWITCH_NO_DEFAULT")
    private void addPayment() {
        // Checks run in a fixed order: tax accounts, description, amount and tax mode, then
        // account type. Each failure focuses the offending input, shows an error dialog and
        // returns before the list or any input changes.
        DefaultPayment p = null;
        // Wenn trotzdem beide Steuerkonten fehlen, kann man die Zahlung nicht anlegen
        // Alle Eingaben auf korrektheit prüfen und Zahlung anlegen
        BookingAccount bookingAccount = bookingAccountInput.getSelectedAccount();
        TaxAccount taxAccountIncoming = taxAccountIncomingInput.getSelectedAccount();
        TaxAccount taxAccountOutgoing = taxAccountOutgoingInput.getSelectedAccount();
        // One tax account is enough; the payment is rejected only when both are missing.
        if (taxAccountIncoming == null && taxAccountOutgoing == null) {
            taxAccountIncomingInput.requestFocus();
            JOptionPane.showMessageDialog(this, TextPool.getString("msgNoTaxAccountSelected"),
                    TextPool.getString("titleErrorMessage"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The text is trimmed first, so a description made only of spaces counts as empty.
        String text = paymentDescriptionInput.getEditor().getItem().toString().trim();
        if (text.isEmpty()) {
            paymentDescriptionInput.requestFocus();
            JOptionPane.showMessageDialog(this, TextPool.getString("msgInvalidDescription"),
                    TextPool.getString("titleErrorMessage"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Betrag wird achtungsvoll gefüttert und mit Fehler behandelt falls nötig.
        try {
            // An empty amount field also throws NumberFormatException here and ends in the
            // invalid-amount message.
            BigDecimal amount = new BigDecimal(amountInput.getText().replace(",", "."));
            // The selected index picks the factory method; for example, index 1 treats the typed
            // amount as net and lets the factory derive the tax from it.
            switch (includingExcludingTaxInput.getSelectedIndex()) {
                case INCLUDING_EXCLUDING_LIST_INDEX_INCLUDING:
                    p = PaymentFactory.createPaymentFromAmountIncludingTax(bookingAccount, taxAccountIncoming,
                            taxAccountOutgoing, amount, text);
                    break;
                case INCLUDING_EXCLUDING_LIST_INDEX_EXCLUDING:
                    p = PaymentFactory.createPaymentFromAmountExcludingTax(bookingAccount, taxAccountIncoming,
                            taxAccountOutgoing, amount, text);
                    break;
                case INCLUDING_EXCLUDING_LIST_INDEX_TAX_ONLY:
                    p = PaymentFactory.createPaymentFromTaxOnlyAmount(bookingAccount, taxAccountIncoming,
                            taxAccountOutgoing, amount, text);
            }
        } catch (NumberFormatException e) {
            amountInput.requestFocus();
            JOptionPane.showMessageDialog(this, TextPool.getString("msgInvalidAmount"),
                    TextPool.getString("titleErrorMessage"), JOptionPane.ERROR_MESSAGE);
            return;
        } catch (IllegalTaxException e) {
            includingExcludingTaxInput.requestFocus();
            JOptionPane.showMessageDialog(this, TextPool.getString("msgInvalidTax"),
                    TextPool.getString("titleErrorMessage"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        // all payments must use booking accounts of the same account type
        if (!payments.isEmpty()) {
            BookingAccount firstPaymentAccount = payments.get(0).getBookingAccount();
            if (firstPaymentAccount != null &&
                !firstPaymentAccount.getAccountType().equals(bookingAccount.getAccountType())) {
                bookingAccountInput.requestFocus();
                JOptionPane.showMessageDialog(this, TextPool.getString("msgMultipleAccountTypes"),
                        TextPool.getString("titleErrorMessage"), JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        // addPayment(Payment) also refreshes the table and the info line.
        if (p != null) {
            addPayment(p);
            taxAccountEnabler.init(true); // we have items in the paymentTable now
        }
        // The account selections stay as they are, so the next payment can reuse them; only the
        // amount, description and tax mode are reset.
        amountInput.setText("");
        // store the currently selected item as receiptDescription, unless it is a template
        Object selectedInDescriptionField = paymentDescriptionInput.getSelectedItem();
        if (selectedInDescriptionField != null && !(selectedInDescriptionField instanceof SimpleReceiptTemplate)) {
            ThinkingComboBoxModel<String> model = dataCenter.getReceiptDescriptionList();
            model.addToList(selectedInDescriptionField.toString());
        }
        dataCenter.getReceiptDescriptionList().addToList(text);
        // The selection is cleared before the editor text, so no template stays selected behind
        // the empty editor.
        paymentDescriptionInput.setSelectedItem(null);
        paymentDescriptionInput.getEditor().setItem("");
        // Standard auf Gesamtbetrag zurücksetzen
        includingExcludingTaxInput.setSelectedIndex(0);
        
        // Fokus auf Beschreibungs-Eingabe setzen, dann kann ohne Maus weitergemacht werden
        paymentDescriptionInput.requestFocus();
    }
    
    /**
     * Helper function for adding Payments to the payment-list.
     * This function handles the necessary cleanup after the append operation. Use this function whenever you need to
     * add payments to the table. Don't use the raw {@link List#add} for that.
     *
     * @param p the payment we want to add.
     */
    private void addPayment(Payment p) {
        // Appends at the end, so the new payment becomes the last table row.
        payments.add(p);
        ((PaymentTableModel) paymentsTable.getModel()).dataChanged();
        // update the info line
        updateInfo();
    }
    
    /**
     * Bearbeitet eine bereits eingegebene Zahlung.
     * Die Werte der Zahlung werden wieder in die Eingabefelder geschrieben
     * und die Zahlung wird aus der Liste entfernt.
     *
     * @param p Zu editierende Zahlung.
     */
    private void editPayment(Payment p) {
        // Does nothing while the panel is disabled, matching the early return of the table
        // handlers.
        if (p != null && isEnabled()) {
            bookingAccountInput.setSelectedAccount(p.getBookingAccount());
            taxAccountIncomingInput.setSelectedAccount(p.getTaxAccountIncoming());
            taxAccountOutgoingInput.setSelectedAccount(p.getTaxAccountOutgoing());
            // Maps the payment's amount type back to the same combo indices that addPayment reads.
            switch (p.getAmount().getType()) {
                case INCLUDING_TAX:
                    includingExcludingTaxInput.setSelectedIndex(INCLUDING_EXCLUDING_LIST_INDEX_INCLUDING);
                    // amountToPlainString(false) produces text that addPayment can parse again
                    // after its comma-to-dot replacement.
                    amountInput.setText(screenLocalization.amountToPlainString(p.getAmountIncludingTax(), false));
                    break;
                case EXCLUDING_TAX:
                    includingExcludingTaxInput.setSelectedIndex(INCLUDING_EXCLUDING_LIST_INDEX_EXCLUDING);
                    amountInput.setText(screenLocalization.amountToPlainString(p.getAmountExcludingTax(), false));
                    break;
                case TAX_ONLY:
                    includingExcludingTaxInput.setSelectedIndex(INCLUDING_EXCLUDING_LIST_INDEX_TAX_ONLY);
                    amountInput.setText(screenLocalization.amountToPlainString(p.getAmountIncludingTax(), false));
                    break;
                default:
                    break;
            }
            paymentDescriptionInput.getEditor().setItem(p.getText());
            // The payment now exists only in the inputs; it returns to the list only when it is
            // added again.
            payments.remove(p);
            ((PaymentTableModel) paymentsTable.getModel()).dataChanged();
            // update the info line
            updateInfo();
        }
    }
    
    /**
     * split one Payment into several payments.
     *
     * @param p the payment we want to split
     */
    private void splitPayment(Payment p) {
        // The percentage panel receives the original payment so it can divide it into parts.
        if (p != null) {
            PercentPaymentsInputPanel panel = new PercentPaymentsInputPanel(dataCenter, bookingAccountList,
                    taxAccountList, p);
            LocalizationManager lm = LocalizationManagerFactory.getScreenLocalization(dataCenter);
            String amount = lm.amountToCurrencyString(p.getAmountIncludingTax());
            // The dialog title contains the amount including tax, formatted as currency.
            String dialogTitle = String.format(TextPool.getString("titleSplitPayment"), amount);
            StandardDialog dialog = new StandardDialog(parent, dialogTitle, panel);
            dialog.setVisible(true);
            // Only on confirmation is the original removed and each part appended at the end of
            // the list; after a cancel the list stays unchanged, and the dialog is disposed in
            // both cases.
            if (dialog.isConfirmed()) {
                removePayment(p);
                List<Payment> newPayments = panel.getPayments();
                for (Payment newPayment : newPayments) {
                    addPayment(newPayment);
                }
            }
            dialog.dispose();
        }
    }
    
    /**
     * Löscht eine bereits eingegebene Zahlung.
     *
     * @param p Zu löschende Zahlung.
     */
    private void removePayment(Payment p) {
        // Removes the first element equal to p through List.remove(Object).
        if (p != null) {
            payments.remove(p);
            ((PaymentTableModel) paymentsTable.getModel()).dataChanged();
            // update the info line
            updateInfo();
        }
    }
    
    /**
     * setzt Konten und Steuer abhängig von einer übergebenen Quittungsvorlage.
     *
     * @param template Vorlage, die übertragen werden soll
     */
    private void setValuesFromTemplate(SimpleReceiptTemplate template) {
        // Each template field is applied only when it is non-null, so a template that stores no
        // amount keeps whatever amount was already typed.
        if (template == null) {
            return;
        }
        // Account numbers are stored as numbers and passed to the combos as int values.
        if (template.getBookingAccountNumber() != null) {
            bookingAccountInput.setSelectedAccount(template.getBookingAccountNumber().intValue());
        }
        if (template.getAmount() != null) {
            amountInput.setText(template.getAmount().toPlainString());
        }
        if (template.getIncomingTaxAccount() != null) {
            taxAccountIncomingInput.setSelectedAccount(template.getIncomingTaxAccount().intValue());
        }
        if (template.getOutgoingTaxAccount() != null) {
            taxAccountOutgoingInput.setSelectedAccount(template.getOutgoingTaxAccount().intValue());
        }
        if (template.getIncludingExcludingTax() != null) {
            // The stored value is used directly as the combo index, so templates must follow the
            // 0/1/2 order of the constants above.
            includingExcludingTaxInput.setSelectedIndex(template.getIncludingExcludingTax());
        }
    }
    
    /*
     * METHODEN
     */
    // Zweirichtungsmethoden zwischen Eingabefenster und interner Datenhaltung
    @Override
    public void setPaymentsChain(List<Payment> payments) {
        // The entries are copied into this panel's own list, which also backs the table; a null
        // argument just empties it.
        if (payments == null) {
            this.payments.clear();
        } else {
            this.payments.clear();
            this.payments.addAll(payments);
        }
        ((PaymentTableModel) paymentsTable.getModel()).dataChanged();
        taxAccountEnabler.init(true); // we may have table entries now
        updateInfo();
    }
    
    @Override
    public void resetInputs() {
        // Clears the amount, tax mode, tax accounts and payment list; the booking account and
        // description inputs keep their values.
        amountInput.setText("");
        includingExcludingTaxInput.setSelectedIndex(0);
        taxAccountIncomingInput.setSelectedIndex(0);
        taxAccountOutgoingInput.setSelectedIndex(0);
        taxAccountEnabler.init(true);
        payments.clear();
        ((PaymentTableModel) paymentsTable.getModel()).dataChanged();
        taxAccountEnabler.init(true); // we may have table entries now
        updateInfo();
    }
    
    @Override
    public void setReceiptContents(Receipt r) {
        // Only a SplitReceipt is accepted; any other type fails the cast on the next line.
        assert r instanceof SplitReceipt : "SplitReceiptInput editing wrong receipt type";
        SplitReceipt sr = (SplitReceipt) r;
        payments.clear();
        payments.addAll(sr.getPayments());
        ((PaymentTableModel) paymentsTable.getModel()).dataChanged();
        taxAccountEnabler.init(true); // we now have perhaps items in the paymentTable
        updateInfo();
    }
    
    @Override
    public void setEditMode(boolean canEditPayments) {
        // Disabling the table also makes the double-click and popup handlers return early, so no
        // payment can be edited, split or deleted.
        amountInput.setEnabled(canEditPayments);
        taxAccountIncomingInput.setEnabled(canEditPayments);
        taxAccountOutgoingInput.setEnabled(canEditPayments);
        includingExcludingTaxInput.setEnabled(canEditPayments);
        paymentDescriptionInput.setEnabled(canEditPayments);
        paymentsTable.setEnabled(canEditPayments);
        bookingAccountInput.setEnabled(canEditPayments);
        addPaymentButton.setEnabled(canEditPayments);
    }
    
    @Override
    public void setEnabled(boolean enabled) {
        // Keeps the enabled state and the edit mode in step, which editPayment relies on through
        // isEnabled().
        super.setEnabled(enabled);
        setEditMode(enabled);
    }
    
    // Abfragemethoden
    @Override
    public String getTitle() {
        return TextPool.getString("titleReceiptInputPaymentsDirect");
    }
    
    @Override
    public List<Payment> getPayments() {
        // Returns a new list so that callers cannot change the panel's list; the Payment objects
        // themselves are shared.
        return new ArrayList<>(payments);
    }
    
    @Override
    void setAmount(BigDecimal amount) {
        // Uses the same plain format as editPayment, so the value can be parsed again by
        // addPayment.
        amountInput.setText(screenLocalization.amountToPlainString(amount, false));
    }
    
    @Override
    public String getMessage() {
        // This panel supplies no message of its own.
        return null;
    }
    
    @Override
    public void updateSelectionComponents() {
        // Replaces the stored lists, so later split dialogs also receive the refreshed accounts.
        bookingAccountList = dataCenter.getBookingAccountList().getFilteredList();
        taxAccountList = dataCenter.getTaxAccountList();
        
        bookingAccountInput.setAccountList(bookingAccountList);
        taxAccountIncomingInput.setAccountList(TaxAccountFilter.getIncomingTaxAccounts(taxAccountList, true));
        taxAccountOutgoingInput.setAccountList(TaxAccountFilter.getOutgoingTaxAccounts(taxAccountList, true));
    }
    
    /**
     * Spaltenbreite wird global abgespeichert und beim nächsten Starten wieder eingelesen.
     */
    @Override
    public void dispose() {
        // Column widths are saved before the superclass disposes the panel, and
        // restoreColumnWidths applies them again next time.
        int[] columnWidths = Tables.getColumnWidths(paymentsTable);
        SettingsManager.getInstance().setIndependentPaymentsTableColumnWidth(columnWidths);
        super.dispose();
    }
}
