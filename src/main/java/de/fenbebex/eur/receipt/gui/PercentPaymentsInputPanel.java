/*
 * Builds a Swing form that splits one entered amount into two payments by a slider percentage,
 * each with its own booking account and both sharing the selected incoming and outgoing tax
 * accounts. The constructor builds the components, wires listeners and the popup menu, optionally
 * fills the form from an existing payment, then calls updateInfo once. Every slider move, amount
 * edit or combobox change calls updateInfo. That call saves the slider position and chosen booking
 * accounts to SettingsManager, rebuilds the shared payments list, updates the percentage labels
 * and message, and enables or disables the OK action.
 */
package de.fenbebex.eur.receipt.gui;

import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.accounts.AccountListFilterBookingAccountsByType;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.accounts.TaxAccount;
import de.fenbebex.eur.accounts.TaxAccountFilter;
import de.fenbebex.eur.accounts.gui.AccountComboBox;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.data.LocalizationManagerFactory;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.eur.gui.SimpleNonEmptyIconValidationPanel;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.Receipt;
import de.fenbebex.eur.receipt.payment.DefaultPayment;
import de.fenbebex.eur.receipt.payment.IllegalTaxException;
import de.fenbebex.eur.receipt.payment.Payment;
import de.fenbebex.eur.receipt.payment.PaymentFactory;
import de.fenbebex.guitools.ClipboardTools;
import de.fenbebex.guitools.GuiTools;
import de.fenbebex.guitools.components.CalculatorButton;
import de.fenbebex.guitools.components.IconValidationPanel;
import de.fenbebex.guitools.components.JFloatField;
import de.fenbebex.guitools.components.PushUpPanel;
import de.fenbebex.guitools.dialogs.StandardDialogPanel;
import de.fenbebex.guitools.events.TextFieldInputUpdater;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.event.ItemListener;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;

/**
 * This is a payment input form for a simple income or loss which is split into
 * two parts according to a user-defined percentage. Both parts get a separate booking account
 * but share the same tax account.
 */
public class PercentPaymentsInputPanel extends MultiplePaymentsInputPanel implements StandardDialogPanel {
    // combobox entries (including tax, excluding tax or tax only)
    /**
     * index if the user enters something including tax
     */
    private static final int INCLUDING_EXCLUDING_LIST_INDEX_INCLUDING = 0;
    /**
     * index if the user enters something excluding tax
     */
    private static final int INCLUDING_EXCLUDING_LIST_INDEX_EXCLUDING = 1;
    /**
     * index if the user enters the tax value only
     */
    private static final int INCLUDING_EXCLUDING_LIST_INDEX_TAX_ONLY = 2;

    // fields which are part of the GUI structure
    // booking accounts
    private AccountComboBox<BookingAccount> bookingAccountInput1;
    /**
     * Second booking account; it receives the remainder after the first account's rounded share.
     */
    private AccountComboBox<BookingAccount> bookingAccountInput2;
    // tax accounts
    private AccountComboBox<TaxAccount> taxAccountIncomingInput;
    private AccountComboBox<TaxAccount> taxAccountOutgoingInput;
    // amount input
    private final JLabel amountLabel = new JLabel(TextPool.getString("labelAmount"));
    /**
     * Gross or net amount to split, depending on the tax combobox; its text is parsed in
     * updateInfo with commas turned into dots.
     */
    private final JFloatField amountInput = new JFloatField(10);
    private CalculatorButton calculatorButton;
    // labels of the tax account comboboxes
    private final JLabel taxIncomingLabel = new JLabel(TextPool.getString("labelAccountTaxIncoming"));
    private final JLabel taxOutgoingLabel = new JLabel(TextPool.getString("labelAccountTaxOutgoing"));
    /**
     * Shows the first account's percentage, plus its computed amount once an amount could be
     * calculated.
     */
    private final JLabel percentLabel1 = new JLabel();
    private final JLabel percentLabel2 = new JLabel();
    /**
     * The slide bar for the percentage of the first account.
     * Percent positions from 0 to 100.
     */
    private final JSlider percentSlider = new JSlider(0, 0, 100, 50);
    /**
     * Including/excluding tax choice; the tax-only entry at index 2 is removed during
     * construction, so updateInfo builds payments only for indices 0 and 1.
     */
    private final JComboBox<String> includingExcludingTaxInput = new JComboBox<>(TextPool.getArray("INCLUDING_EXCLUDING_TAX"));

    // accounts as internal references
    private AccountList<BookingAccount> bookingAccountList;
    private AccountList<TaxAccount> taxAccountList;
    /**
     * One enabler per booking combobox, but both act on the same two tax comboboxes.
     */
    private TaxAccountEnabler taxAccountEnabler1;
    private TaxAccountEnabler taxAccountEnabler2;

    /**
     * Rebuilt in place by updateInfo and handed out as-is by getPayments, so a caller holding the
     * list sees later recalculations.
     */
    private final List<Payment> payments = new ArrayList<>();
    /**
     * Null after a successful calculation, otherwise the error text from updateInfo; returned by
     * getMessage.
     */
    private String message;

    private final LocalizationManager screenLocalization;

    // API and communication
    private final DataCenter dataCenter;
    /**
     * When set, its text becomes a prefix of both generated payment texts, e.g. "Rent - 30%".
     */
    private final Payment originalPayment;
    /**
     * Stays null until setOkAction is called; enableButtons does nothing while it is null.
     */
    private Action okAction;

    public PercentPaymentsInputPanel(DataCenter dataCenter, AccountList<BookingAccount> bookingAccountList,
                                     AccountList<TaxAccount> taxAccountList, Payment payment) {
        super();
        this.dataCenter = dataCenter;
        this.bookingAccountList = bookingAccountList;
        this.taxAccountList = taxAccountList;
        this.screenLocalization = LocalizationManagerFactory.getScreenLocalization(dataCenter);

        // The components must exist before listeners and popup menus are attached, and the popup
        // menu needs calculatorButton from this step.
        createComponentTree();
        connectListeners();
        connectPopupMenus();

        // Assigned before the form is filled, because filling fires listeners that run updateInfo,
        // and those runs already use the original payment's text as prefix.
        originalPayment = payment;
        if (payment != null) setupPanelFromPayment(payment);
        // Runs even without a payment so that the labels, message and OK state match the initial
        // empty amount.
        updateInfo();
    }

    public PercentPaymentsInputPanel(DataCenter dataCenter, AccountList<BookingAccount> bookingAccountList,
                                     AccountList<TaxAccount> taxAccountList) {
        // Starts an empty form with no original payment.
        this(dataCenter, bookingAccountList, taxAccountList, null);
    }

    /**
     * Creates and fills all components.
     */
    private void createComponentTree() {
        // The saved account numbers and slider position restore the previous split across dialog
        // openings.
        SettingsManager settingsManager = SettingsManager.getInstance();

        bookingAccountInput1 = new AccountComboBox<>(bookingAccountList.getFilteredList(), false);
        bookingAccountInput1.setToolTipText(TextPool.getString("tooltipInputBookingAccount"));

        bookingAccountInput2 = new AccountComboBox<>(bookingAccountList.getFilteredList(), false);
        bookingAccountInput2.setToolTipText(TextPool.getString("tooltipInputBookingAccount"));

        // restore old account selection, if the account types match
        {
            // An account number is looked up only if the list still contains it; otherwise that
            // side counts as null.
            int bookingAccountNumber1 = settingsManager.getPercentPartitionReceiptAccount1();
            BookingAccount bookingAccount1 = bookingAccountList.hasAccountNumber(bookingAccountNumber1) ?
                    bookingAccountList.getByAccountNumber(bookingAccountNumber1) : null;

            int bookingAccountNumber2 = settingsManager.getPercentPartitionReceiptAccount2();
            BookingAccount bookingAccount2 = bookingAccountList.hasAccountNumber(bookingAccountNumber2) ?
                    bookingAccountList.getByAccountNumber(bookingAccountNumber2) : null;

            // find out whether these accounts share an incoming or outgoing type
            if (bookingAccount1 != null && bookingAccount2 != null) {
                // Intersects the two accounts' type sets, so both saved accounts are restored only
                // if they share the incoming or the outgoing type, and neither is restored
                // otherwise.
                Set<BookingAccount.AccountType> commonType = bookingAccount1.getAccountType();
                commonType.retainAll(bookingAccount2.getAccountType());
                if (commonType.contains(BookingAccount.AccountType.INCOMING_ACCOUNT)
                        || commonType.contains(BookingAccount.AccountType.OUTGOING_ACCOUNT)) {
                    bookingAccountInput1.setSelectedAccount(bookingAccountNumber1);
                    bookingAccountInput2.setSelectedAccount(bookingAccountNumber2);
                }
            }
        }

        percentLabel1.setHorizontalAlignment(SwingConstants.LEFT);
        percentLabel2.setHorizontalAlignment(SwingConstants.RIGHT);

        taxAccountIncomingInput = new AccountComboBox<>(TaxAccountFilter.getIncomingTaxAccounts(taxAccountList, true), true);
        taxAccountIncomingInput.setToolTipText(TextPool.getString("tooltipInputTaxIncomingAccount"));
        taxAccountOutgoingInput = new AccountComboBox<>(TaxAccountFilter.getOutgoingTaxAccounts(taxAccountList, true), true);
        taxAccountOutgoingInput.setToolTipText(TextPool.getString("tooltipInputTaxOutgoingAccount"));

        // remove the tax-only entry
        includingExcludingTaxInput.setToolTipText(TextPool.getString("tooltipIncludingExcludingTax"));
        // Removing index 2 leaves the including and excluding entries at indices 0 and 1, matching
        // the constants used in updateInfo.
        includingExcludingTaxInput.removeItemAt(INCLUDING_EXCLUDING_LIST_INDEX_TAX_ONLY);

        amountInput.setToolTipText(TextPool.getString("tooltipInputAmount"));
        amountInput.setDecimalSeparator(JFloatField.DecimalSeparator.fromString(
                screenLocalization.getDecimalSeparator().getSeparator()));
        IconValidationPanel amountInputPanel = new SimpleNonEmptyIconValidationPanel(amountInput);
        // Refreshes the validation icon for the initial empty amount.
        amountInputPanel.update();
        JPanel amountPanel = new JPanel(new BorderLayout());
        amountPanel.add(BorderLayout.CENTER, amountInputPanel);
        calculatorButton = new CalculatorButton(amountInput);
        calculatorButton.setTooltipFormat(screenLocalization.getMoneyNumberFormat());
        amountPanel.add(BorderLayout.EAST, calculatorButton);

        // slider data
        percentSlider.setMajorTickSpacing(10);
        percentSlider.setMinorTickSpacing(1);
        // Set before connectListeners runs, so restoring the saved position does not trigger
        // updateInfo.
        percentSlider.setValue(settingsManager.getPercentPartitionReceiptSliderPosition());

        // layouts
        {
            // tax account panel information
            GridBagLayout gb0 = new GridBagLayout();
            JPanel taxAccountPanel = new JPanel(gb0);
            taxAccountPanel.setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleAccountsTax")));
            GuiTools.addComponent(taxAccountPanel, gb0, taxIncomingLabel, 0, 0, 1, 1, 0, 0);
            GuiTools.addComponent(taxAccountPanel, gb0, taxAccountIncomingInput, 1, 0, 1, 1, 1, 1);
            GuiTools.addComponent(taxAccountPanel, gb0, taxOutgoingLabel, 0, 1, 1, 1, 0, 0);
            GuiTools.addComponent(taxAccountPanel, gb0, taxAccountOutgoingInput, 1, 1, 1, 1, 1, 1);

            // payment contents
            GridBagLayout gb1 = new GridBagLayout();
            JPanel paymentInputPanel = new JPanel(gb1);
            paymentInputPanel.setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleEditPayment")));
            GuiTools.addComponent(paymentInputPanel, gb1, amountLabel, 0, 0, 1, 1, 0, 0);
            GuiTools.addComponent(paymentInputPanel, gb1, amountPanel, 1, 0, 1, 1, 1, 0);
            GuiTools.addComponent(paymentInputPanel, gb1, includingExcludingTaxInput, 2, 0, 2, 1, 1, 0);

            // partition information
            GridBagLayout gb2 = new GridBagLayout();
            JPanel partitionInputPanel = new JPanel(gb2);

            partitionInputPanel.setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleEditPartition")));
            // Account 1 sits above the slider and account 2 below it; each arrow icon points from
            // a percentage label to the account it belongs to.
            GuiTools.addComponent(partitionInputPanel, gb2, bookingAccountInput1, 0, 0, 4, 1, 1, 0);
            GuiTools.addComponent(partitionInputPanel, gb2, new JLabel(JesIcons.ICON_ARROW_UP), 0, 1, 1, 1, 0, 0);
            GuiTools.addComponent(partitionInputPanel, gb2, percentLabel1, 1, 1, 1, 1, 1, 0);
            GuiTools.addComponent(partitionInputPanel, gb2, percentSlider, 0, 2, 4, 1, 1, 0);
            GuiTools.addComponent(partitionInputPanel, gb2, percentLabel2, 2, 3, 1, 1, 1, 0);
            GuiTools.addComponent(partitionInputPanel, gb2, new JLabel(JesIcons.ICON_ARROW_DOWN), 3, 3, 1, 1, 0, 0);
            GuiTools.addComponent(partitionInputPanel, gb2, bookingAccountInput2, 0, 4, 4, 1, 1, 0);

            JPanel contentsPanel = new JPanel();
            BoxLayout box = new BoxLayout(contentsPanel, BoxLayout.Y_AXIS);

            contentsPanel.setLayout(box);
            contentsPanel.add(partitionInputPanel);
            contentsPanel.add(taxAccountPanel);
            contentsPanel.add(paymentInputPanel);

            // main panel
            setLayout(new BorderLayout());
            add(new PushUpPanel(contentsPanel), BorderLayout.CENTER);
        }

        // enable the tax accounts depending on each selected booking account
        taxAccountEnabler1 = new TaxAccountEnabler(bookingAccountInput1,
                taxAccountIncomingInput, taxAccountOutgoingInput);
        // Each enabler watches its own booking combobox and adjusts the shared tax comboboxes.
        taxAccountEnabler1.init(true);
        taxAccountEnabler2 = new TaxAccountEnabler(bookingAccountInput2,
                taxAccountIncomingInput, taxAccountOutgoingInput);
        taxAccountEnabler2.init(true);
    }

    private void setupPanelFromPayment(Payment payment) {
        // temporary suspension for account restrictions while the original account set is arranged
        taxAccountEnabler1.setSuspended(true);
        taxAccountEnabler2.setSuspended(true);
        // override some settings and let the user alter the accounts
        BookingAccount bookingAccount = payment.getBookingAccount();
        TaxAccount taxAccountIncoming = payment.getTaxAccountIncoming();
        TaxAccount taxAccountOutgoing = payment.getTaxAccountOutgoing();

        // restrict the booking account selection to the type of the original account
        if (bookingAccount != null && bookingAccount.getAccountType().contains(BookingAccount.AccountType.INCOMING_ACCOUNT)) {
            bookingAccountInput1.setAccountList(bookingAccountList.getFilteredList(
                    new AccountListFilterBookingAccountsByType(BookingAccount.AccountType.INCOMING_ACCOUNT, true)));
            bookingAccountInput2.setAccountList(bookingAccountList.getFilteredList(
                    new AccountListFilterBookingAccountsByType(BookingAccount.AccountType.INCOMING_ACCOUNT, true)));
        }
        if (bookingAccount != null && bookingAccount.getAccountType().contains(BookingAccount.AccountType.OUTGOING_ACCOUNT)) {
            bookingAccountInput1.setAccountList(bookingAccountList.getFilteredList(
                    new AccountListFilterBookingAccountsByType(BookingAccount.AccountType.OUTGOING_ACCOUNT, true)));
            bookingAccountInput2.setAccountList(bookingAccountList.getFilteredList(
                    new AccountListFilterBookingAccountsByType(BookingAccount.AccountType.OUTGOING_ACCOUNT, true)));
        }
        if (bookingAccount != null) {
            // Both sides start with the original account; the user then changes one of them to
            // split the payment.
            bookingAccountInput1.setSelectedAccount(bookingAccount);
            bookingAccountInput2.setSelectedAccount(bookingAccount);
        }
        if (taxAccountIncoming != null) {
            taxAccountIncomingInput.setSelectedAccount(taxAccountIncoming);
        }
        if (taxAccountOutgoing != null) {
            taxAccountOutgoingInput.setSelectedAccount(taxAccountOutgoing);
        }
        // The original gross amount is entered, so the including-tax entry that the combobox shows
        // by default fits this value.
        amountInput.setText(payment.getAmountIncludingTax().toPlainString());

        // end the suspension and reinitialize the enablers
        taxAccountEnabler1.setSuspended(false);
        taxAccountEnabler2.setSuspended(false);
        // Reinitialising after the suspension lets the enablers evaluate the final account
        // selection once.
        taxAccountEnabler1.init(false);
        taxAccountEnabler2.init(false);
    }

    private void connectListeners() {
        // update for all input fields and even the slider
        percentSlider.addChangeListener(e -> updateInfo());
        new TextFieldInputUpdater(amountInput, t -> updateInfo());

        // change all comboboxes
        ItemListener comboboxListener = e -> updateInfo();
        bookingAccountInput1.addItemListener(comboboxListener);
        bookingAccountInput2.addItemListener(comboboxListener);
        taxAccountIncomingInput.addItemListener(comboboxListener);
        taxAccountOutgoingInput.addItemListener(comboboxListener);
        includingExcludingTaxInput.addItemListener(comboboxListener);
    }

    private void connectPopupMenus() {
        // clipboard entry
        ClipboardTools.addClipboardToPopupMenu(amountInput, List.of(calculatorButton.getCalculatorAction()));
    }

    @Override
    void setPaymentsChain(List<Payment> payments) {
        // Null or empty chains are ignored, and only the first payment's gross amount is taken;
        // its accounts are not.
        if (payments != null && !payments.isEmpty()) {
            // only the gross sum of the first payment is used
            amountInput.setText(payments.get(0).getAmountIncludingTax().toPlainString());
            taxAccountEnabler1.init(true);
            taxAccountEnabler2.init(true);
            updateInfo();
        }
    }

    @Override
    public void resetInputs() {
        // Only the amount, tax mode and tax accounts are reset; booking accounts and slider keep
        // their values.
        amountInput.setText("");
        includingExcludingTaxInput.setSelectedIndex(0);
        taxAccountIncomingInput.setSelectedIndex(0);
        taxAccountOutgoingInput.setSelectedIndex(0);
        // recalculate the payments and labels
        updateInfo();
    }

    @Override
    public void setReceiptContents(Receipt r) {
        // nothing to do for this panel
    }

    @Override
    void setEditMode(boolean canEditPayments) {
        // nothing to do for this panel
    }

    @Override
    public String getTitle() {
        return TextPool.getString("titleReceiptInputPercentPartition");
    }

    @Override
    public List<Payment> getPayments() {
        // Returns the live list rather than a copy.
        return payments;
    }

    @Override
    void setAmount(BigDecimal amount) {
        // Formats the amount with the screen localization so the field shows the user's decimal
        // separator.
        amountInput.setText(screenLocalization.amountToPlainString(amount, false));
    }

    @Override
    public void updateInfo() {
        // Settings are written on every call, so the last slider position and accounts are kept
        // without a separate save step.
        SettingsManager settingsManager = SettingsManager.getInstance();

        // update the payments from all fields (and the percentage slider position)
        int currentPercentInt = percentSlider.getValue();

        // save new percent position in settings
        settingsManager.setPercentPartitionReceiptSliderPosition(currentPercentInt);

        String percentText1 = currentPercentInt + "%";
        String percentText2 = (100 - currentPercentInt) + "%";
        BigDecimal amount1 = null;
        BigDecimal amount2 = null;
        DefaultPayment p1 = null;
        DefaultPayment p2 = null;
        BookingAccount account1 = null;
        BookingAccount account2 = null;
        TaxAccount taxAccountIncoming = null;
        TaxAccount taxAccountOutgoing = null;

        try {
            // The selected accounts are saved before the amount is parsed, so they are stored even
            // when the amount text is invalid.
            account1 = bookingAccountInput1.getSelectedAccount();
            if (account1 != null) {
                settingsManager.setPercentPartitionReceiptAccount1(account1.getAccountNumber());
            }
            account2 = bookingAccountInput2.getSelectedAccount();
            if (account2 != null) {
                settingsManager.setPercentPartitionReceiptAccount2(account2.getAccountNumber());
            }
            // An empty or non-numeric text throws NumberFormatException here, which leads to the
            // msgInvalidTax message and an empty payments list.
            BigDecimal amount = new BigDecimal(amountInput.getText().replace(",", "."));
            taxAccountIncoming = taxAccountIncomingInput.getSelectedAccount();
            taxAccountOutgoing = taxAccountOutgoingInput.getSelectedAccount();
            // either one must be set
            if (taxAccountIncoming == null && taxAccountOutgoing == null) {
                message = TextPool.getString("msgTaxAccountNotSelected");
                percentLabel1.setText(percentText1);
                percentLabel2.setText(percentText2);
                payments.clear();
                super.updateInfo();
                enableButtons();
                return;
            }
            BigDecimal currentPercent = new BigDecimal(currentPercentInt);
            // The first share is rounded half-up to cents, e.g. 10.01 at 33% gives 330.33, then
            // 3.3033, then 3.30; the second share is the remainder 6.71, so both shares always add
            // up to the entered amount.
            amount1 = amount.multiply(currentPercent).scaleByPowerOfTen(-2).setScale(2, RoundingMode.HALF_UP);
            amount2 = amount.subtract(amount1);

            // create the payments with the chosen values
            String originalPaymentsText = originalPayment != null ? originalPayment.getText() + " - " : "";
            switch (includingExcludingTaxInput.getSelectedIndex()) {
                case INCLUDING_EXCLUDING_LIST_INDEX_INCLUDING:
                    p1 = PaymentFactory.createPaymentFromAmountIncludingTax(account1, taxAccountIncoming, taxAccountOutgoing,
                            amount1, originalPaymentsText + percentText1);
                    p2 = PaymentFactory.createPaymentFromAmountIncludingTax(account2, taxAccountIncoming, taxAccountOutgoing,
                            amount2, originalPaymentsText + percentText2);
                    break;
                case INCLUDING_EXCLUDING_LIST_INDEX_EXCLUDING:
                    p1 = PaymentFactory.createPaymentFromAmountExcludingTax(account1, taxAccountIncoming, taxAccountOutgoing,
                            amount1, originalPaymentsText + percentText1);
                    p2 = PaymentFactory.createPaymentFromAmountExcludingTax(account2, taxAccountIncoming, taxAccountOutgoing,
                            amount2, originalPaymentsText + percentText2);
                    break;
                default:
                    // Returns without updating the message, labels, payments list or OK state, so
                    // these keep their previous values.
                    return;
            }
            message = null;
        } catch (NumberFormatException | IllegalTaxException e) {
            message = TextPool.getString("msgInvalidTax");
        }
        // The amount in parentheses uses the screen localization's currency format.
        if (amount1 == null) percentLabel1.setText(percentText1);
        else percentLabel1.setText(percentText1 + " (" + screenLocalization.amountToCurrencyString(amount1) + ")");
        if (amount2 == null) percentLabel2.setText(percentText2);
        else percentLabel2.setText(percentText2 + " (" + screenLocalization.amountToCurrencyString(amount2) + ")");
        // The list is refilled with only the payments that were created, so on errors it may hold
        // zero or one entry.
        payments.clear();
        if (p1 != null) payments.add(p1);
        if (p2 != null) payments.add(p2);
        super.updateInfo();
        enableButtons();
    }

    /**
     * Only checks that the amount text parses as a double; the amount field gives its text with a
     * dot as separator.
     */
    private void enableButtons() {
        // The OK state depends only on the amount text, not on whether payments were built; with
        // no tax account selected, a numeric amount still enables OK.
        if (okAction != null) {
            try {
                String amount = amountInput.getText();
                Double.parseDouble(amount);
                okAction.setEnabled(!amount.isEmpty());
            } catch (NumberFormatException e) {
                okAction.setEnabled(false);
            }
        }
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public void updateSelectionComponents() {
        // Only the tax comboboxes get new lists here; the booking comboboxes keep their current
        // entries and only the field is replaced.
        bookingAccountList = dataCenter.getBookingAccountList().getFilteredList();
        taxAccountList = dataCenter.getTaxAccountList();
        taxAccountIncomingInput.setAccountList(TaxAccountFilter.getIncomingTaxAccounts(taxAccountList, true));
        taxAccountOutgoingInput.setAccountList(TaxAccountFilter.getOutgoingTaxAccounts(taxAccountList, true));
    }

    @Override
    public void dialogOpens() {
        // nothing to do when the dialog opens
    }

    @Override
    public void saveDialogData() {
        // nothing to save here; settings are stored whenever changed
    }

    @Override
    public Component getComponent() {
        // This panel itself is the dialog content.
        return this;
    }

    @Override
    public void setOkAction(Action okAction) {
        this.okAction = okAction;
    }

    @Override
    public boolean mayBeCancelled() {
        // Cancelling is always allowed because settings are already stored on each change.
        return true;
    }
}
