/*
 * Builds and runs the Swing form for entering or editing a split receipt, which is one receipt
 * whose amount is spread over several payments. The top of the form holds the date, an unpaid
 * flag, a receipt ID checked for duplicates and a description box that offers both split-receipt
 * templates and earlier descriptions. Below it, tabbed payment panels offer an independent-amounts
 * panel and a percentage panel. Each panel reports edits back through the Observer callback, and
 * the totals at the bottom are recomputed from the payments of the selected tab. Templates,
 * imports and metadata fill the form, createYourReceiptNow validates it and builds the
 * SplitReceipt, and setReceiptContents loads a stored receipt, optionally marking fields that
 * differ from an original.
 */
package de.fenbebex.eur.receipt.gui;

import com.toedter.calendar.JDateChooser;

import de.fenbebex.datetools.Date;
import de.fenbebex.eur.accounts.AccountListUtil;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.EurConstants;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.data.LocalizationManagerFactory;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.eur.gui.ReceiptDataException;
import de.fenbebex.eur.gui.SimpleNonEmptyIconValidationPanel;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.gui.extimport.DefaultAccountSet;
import de.fenbebex.eur.gui.extimport.ImportableReceiptData;
import de.fenbebex.eur.gui.metadata.MetaDataItem;
import de.fenbebex.eur.gui.renderer.ThinkingComboBoxModelRenderer;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.DuplicateReceiptIdChecker;
import de.fenbebex.eur.receipt.Receipt;
import de.fenbebex.eur.receipt.ReceiptFactory;
import de.fenbebex.eur.receipt.ReceiptTemplate;
import de.fenbebex.eur.receipt.SplitReceipt;
import de.fenbebex.eur.receipt.SplitReceiptTemplate;
import de.fenbebex.eur.receipt.payment.Amount;
import de.fenbebex.eur.receipt.payment.AmountInclTax;
import de.fenbebex.eur.receipt.payment.DefaultPayment;
import de.fenbebex.eur.receipt.payment.Payment;
import de.fenbebex.eur.receipt.payment.PaymentFactory;
import de.fenbebex.guitools.ClipboardTools;
import de.fenbebex.guitools.GuiTools;
import de.fenbebex.guitools.MultiListComboBoxModel;
import de.fenbebex.guitools.components.AutoLengthPopupComboBox;
import de.fenbebex.guitools.components.AutocompleteComboBox;
import de.fenbebex.guitools.components.IconValidationPanel;
import de.fenbebex.guitools.dialogs.StandardDialog;
import de.fenbebex.guitools.validators.UnprintableCharFilterValidator;
import de.fenbebex.guitools.validators.ValidatorHook;
import de.fenbebex.tools.CollectionFactory;
import de.fenbebex.tools.observer.Observable;
import de.fenbebex.tools.observer.Observer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.Border;

/**
 * Panel fUr EingabeeintrSge fUr aufgeteilte Belege.
 */
public class SplitReceiptInput extends AbstractReceiptInput implements Observer {

    /** Logger */
    private static final Logger log = Logger.getLogger(SplitReceiptInput.class.getName());

    /** Datensteuerung. */
    private final DataCenter dataCenter;

    /** Dupletten-PrUfer */
    private final DuplicateReceiptIdChecker idChecker;

    /** Referenz auf die Lokalisierung fUr die Betragsausgabe. */
    private final LocalizationManager screenLocalization;

    /** Eingabefeld fUr Datum. */
    private final JDateChooser dateInput = new JDateChooser();
    /** Eingabefeld fUr Beleg-ID. */
    private final JTextField idInput = new JTextField(10);
    /** Panel fUr Beleg-ID-Eingabe samt Anzeige GUlitgkeit */
    private IconValidationPanel idInputPanel;
    /** Eingabefeld fUr Beschreibung. */
    private AutocompleteComboBox<Object> descriptionInput;
    /** Ausgabefeld fUr Belegnummer. */
    private JLabel infoReceiptNoOutput;
    /** Ausgabefeld fUr Gesamtbetrag inklusive Steuer. */
    private JLabel infoIncludingTaxOutput;
    /** Ausgabefeld fUr Gesamtbetrag exklusive Steuer. */
    private JLabel infoExcludingTaxOutput;
    /** Ausgabefeld fUr vereinnahmte Steuer. */
    private JLabel infoTaxIncomingAmountOutput;
    /** Ausgabefeld fUr verauslagte Steuer. */
    private JLabel infoTaxOutgoingAmountOutput;
    /** Checkbox, ob der Beleg mit dem Offen-Status oder abgeschlossen hinzugefUgt werden soll. */
    private final JCheckBox unpaidInput = new JCheckBox(TextPool.getString("labelUnpaid"));
    /** Tabbedpane fUr verschiedene Eingabemethoden. */
    private JTabbedPane tabbedPane;
    /** Eingabemaske fUr Belegaufteilung mit unabhUngigen BetrUgen */
    private IndependentPaymentsInputPanel independentPaymentsInputPanel;
    /** Liste aller Eingabemasken. Beinhaltet auch Tabs, die hier ggf. nicht angezeigt werden. */
    private List<MultiplePaymentsInputPanel> inputPanels;

    /** Zuletzt gewaehlte Vorlage, um sie nach dem Zuruecksetzen wiederzuverwenden. */
    private SplitReceiptTemplate previousTemplate;

    /** Standardrahmen der Eingabefelder */
    private final Border defaultBorderDateChooser;
    /**
     * Border of the ID field as it was after construction, passed to markChanges so a field that
     * is not changed keeps its normal look.
     */
    private final Border defaultBorderIdInput;
    /**
     * Border of the description combo box as it was after construction, used in the same way by
     * markChanges.
     */
    private final Border defaultBorderDescriptionInput;
    /**
     * Borders of the payment panels, captured in the order of inputPanels, so index i belongs to
     * inputPanels.get(i); setReceiptContents relies on this pairing.
     */
    private final List<Border> defaultBorderPaymentsInputPanels;

    /**
     * Konstruiert eine neue Eingabemaske fUr Splittbelege.
     * @param dataCenter Zentrale Steuerung.
     * @param idChecker PrUfer fUr DuplettenausschluUs von Belegnummern
     */
    public SplitReceiptInput(final DataCenter dataCenter, final DuplicateReceiptIdChecker idChecker) {
        // The three final fields are set first because createComponentTree uses idChecker, and
        // updateInfo later uses screenLocalization.
        super(dataCenter);
        this.dataCenter = dataCenter;
        this.idChecker = idChecker;
        this.screenLocalization = LocalizationManagerFactory.getScreenLocalization(dataCenter);

        // Komponenten laden
        createComponentTree();

        // Popupmenues erstellen
        connectPopupMenus();

        // Standardrahmen merken
        this.defaultBorderDateChooser = dateInput.getBorder();
        // Borders can only be captured here, after createComponentTree has built descriptionInput
        // and filled inputPanels; capturing them earlier would dereference null.
        this.defaultBorderIdInput = idInput.getBorder();
        this.defaultBorderDescriptionInput = descriptionInput.getBorder();
        // One border is stored per payment panel at the same index, so the list has exactly as
        // many entries as inputPanels has at this point.
        this.defaultBorderPaymentsInputPanels = new ArrayList<>(inputPanels.size());
        for (int i = 0; i < inputPanels.size(); i++) {
            defaultBorderPaymentsInputPanels.add(i, inputPanels.get(i).getBorder());
        }
    }

    /**
     * Erstellt und fuellt alle Hauptkomponenten dieses Elements.
     */
    private void createComponentTree() {
        // Labels/Beschriftungen
        JLabel dateLabel = new JLabel(TextPool.getString("labelDate"));
        JLabel idLabel = new JLabel(TextPool.getString("labelReceiptId"));
        JLabel descriptionLabel = new JLabel(TextPool.getString("labelDescription"));

        // Datumselemente erstellen
        initDateInput(dateInput);
        // The date chooser sits in the centre of its own panel, with the date-editing buttons from
        // the superclass placed to its east.
        JPanel datePanel = new JPanel(new BorderLayout());
        datePanel.add(BorderLayout.CENTER, dateInput);
        datePanel.add(BorderLayout.EAST, getDateEditingButtonPanel(dateInput));

        // Beleg-ID-Element erstellen
        idInputPanel = new IconValidationPanel(idChecker, idInput, JesIcons.ICON_GREEN_CHECKMARK,
                JesIcons.ICON_EXCLAMATION, JesIcons.ICON_GREEN_CHECKMARK);
        idInputPanel.setTooltipProvider(idChecker);
        idInputPanel.update();
        // Attaches the UnprintableCharFilterValidator to the ID field through a ValidatorHook; the
        // hook object is not kept in a field.
        new ValidatorHook(idInput, new UnprintableCharFilterValidator());

        // Beleg-Text-Element erstellen
        MultiListComboBoxModel model = new MultiListComboBoxModel();
        model.addList(dataCenter.getReceiptTemplateList().getComboboxModel(SplitReceiptTemplate.class));
        model.addList(dataCenter.getReceiptDescriptionList());
        descriptionInput = new AutocompleteComboBox<>(model);
        // The box is editable and not strict, so free text that matches no list entry is accepted
        // as the description.
        descriptionInput.setEditable(true);
        descriptionInput.setStrict(false);
        descriptionInput.setRenderer(new ThinkingComboBoxModelRenderer(model));
        // Clears both the selection and the editor text so the form starts with an empty
        // description instead of the first list entry.
        descriptionInput.getModel().setSelectedItem(null);
        descriptionInput.getEditor().setItem("");
        descriptionInput.setToolTipText(TextPool.getString("tooltipInputDesc"));
        new ValidatorHook((JTextField)descriptionInput.getEditor().getEditorComponent(),
                new UnprintableCharFilterValidator());
        AutoLengthPopupComboBox.extendComboBoxPopup(descriptionInput);

        // Fixiere die maximale GrUsse der Beleg-Text-Eingabe
        descriptionInput.setPreferredSize(new Dimension(200, descriptionInput.getPreferredSize().height));
        descriptionInput.setMaximumSize(new Dimension(200, descriptionInput.getPreferredSize().height));

        // When a template is picked, the popup is closed, the first tab (independent payments) is
        // selected, the template values are applied, and the template is remembered for
        // resetInputs. Any other selection, such as a plain description, clears the remembered
        // template so it is not applied again after a reset.
        descriptionInput.addItemListener((event) -> {
            if (event.getStateChange() == ItemEvent.SELECTED) {
                Object obj = descriptionInput.getSelectedItem();
                if (obj instanceof SplitReceiptTemplate) {
                    descriptionInput.getUI().setPopupVisible(descriptionInput, false);
                    tabbedPane.setSelectedIndex(0);
                    SplitReceiptTemplate template = (SplitReceiptTemplate)obj;
                    setValuesFromTemplate(template);
                    previousTemplate = template;
                } else {
                    // Eingabefeld wird geUndert, also zurUcksetzen.
                    previousTemplate = null;
                }
            }
        });

        // Wraps the description box in a validation panel whose icon reflects whether the
        // description is empty; the first update sets the icon for the cleared field.
        IconValidationPanel descriptionInputPanel = new SimpleNonEmptyIconValidationPanel(descriptionInput);
        descriptionInputPanel.update();

        // Allgemeine Informationen
        idInput.setToolTipText(TextPool.getString("tooltipInputId"));

        // Panel fUr allgemeine Daten
        GridBagLayout generalLayout = new GridBagLayout();
        JPanel generalInputPanel = new JPanel(generalLayout);
        generalInputPanel.setBorder(
                BorderFactory.createTitledBorder(TextPool.getString("titleGeneralReceiptData")));
        // Grid layout: row 0 holds the date label, the date panel and the unpaid checkbox spanning
        // two columns. Rows 2 and 3 hold the ID and description panels, each spanning three
        // columns. Only the middle column grows horizontally.
        GuiTools.addComponent(generalInputPanel, generalLayout, dateLabel, 0, 0, 1, 1, 0, 0);
        GuiTools.addComponent(generalInputPanel, generalLayout, datePanel, 1, 0, 1, 1, 1, 0);
        GuiTools.addComponent(generalInputPanel, generalLayout, unpaidInput, 2, 0, 2, 1, 0, 0);
        GuiTools.addComponent(generalInputPanel, generalLayout, idLabel, 0, 2, 1, 1, 0, 0);
        GuiTools.addComponent(generalInputPanel, generalLayout, idInputPanel, 1, 2, 3, 1, 1, 0);
        GuiTools.addComponent(generalInputPanel, generalLayout, descriptionLabel, 0, 3, 1, 1, 0, 0);
        GuiTools.addComponent(generalInputPanel, generalLayout, descriptionInputPanel, 1, 3, 3, 1, 1, 0);

        // Hinzufugen der Info-Komponenten
        ReceiptInfoPanel infoPanel = new ReceiptInfoPanel();
        this.infoExcludingTaxOutput = infoPanel.getInfoExcludingTaxOutput();
        this.infoIncludingTaxOutput = infoPanel.getInfoIncludingTaxOutput();
        this.infoReceiptNoOutput = infoPanel.getInfoReceiptNoOutput();
        this.infoTaxIncomingAmountOutput = infoPanel.getInfoTaxIncomingAmountOutput();
        this.infoTaxOutgoingAmountOutput = infoPanel.getInfoTaxOutgoingAmountOutput();

        // Mehrere Tabs fUr Belegdaten
        tabbedPane = new JTabbedPane();
        // Tab switches recompute the totals for the newly selected panel. The null check covers a
        // model change while no tab is selected, for example while setReceiptContents removes all
        // tabs.
        tabbedPane.getModel().addChangeListener((event) -> {
            if (getCurrentPanel() != null) {
                updateInfo();
            }
        });
        inputPanels = new ArrayList<>();

        // Verschiedene Eingabemasken ...
        independentPaymentsInputPanel = new IndependentPaymentsInputPanel(getParentFrame(),
                dataCenter, dataCenter.getBookingAccountList(), dataCenter.getTaxAccountList());
        inputPanels.add(independentPaymentsInputPanel);
        inputPanels.add(new PercentPaymentsInputPanel(dataCenter, dataCenter.getBookingAccountList(),
                dataCenter.getTaxAccountList()));

        // ... alle zu den Tabs hinzufUgen
        for (MultiplePaymentsInputPanel panel : inputPanels) {
            tabbedPane.addTab(panel.getTitle(), panel);
            panel.addObserver(this);
        }

        //
        // HauptaufmachungsanwendungsLayout
        //

        // Das Gesamtlayout und Hinzufuegen aller Komponenten
        GridBagLayout belegLayout = new GridBagLayout();
        JPanel belegPanel = new JPanel(belegLayout);
        // The general data row only stretches horizontally, while the tabbed pane takes all extra
        // vertical space.
        GuiTools.addComponent(belegPanel, belegLayout, generalInputPanel, 0, 0, 1, 1, 1, 0);
        GuiTools.addComponent(belegPanel, belegLayout, tabbedPane, 0, 1, 1, 1, 1, 1);

        // Hinzufugen des Belegpanels zur ReceiptInput-Komponente
        setLayout(new BorderLayout());
        add(BorderLayout.CENTER, belegPanel);
        add(BorderLayout.SOUTH, infoPanel);

        // Erstelle alle Oberflaeche
        doLayout();
    }

    @Override
    public void setValuesFromImport(final ImportableReceiptData data, final DefaultAccountSet defaultAccountSet) {
        // A null import leaves the form unchanged. The date, description and ID are only
        // overwritten when a value is present and the field is enabled, so locked fields in edit
        // mode are not changed.
        if (data == null) {
            return;
        }
        if (data.getDate() != null && dateInput.isEnabled()) {
            dateInput.setCalendar(data.getDate().toJavaCalendar());
        }
        if (data.getDescription() != null && descriptionInput.isEnabled()) {
            descriptionInput.getEditor().setItem(data.getDescription());
        }
        if (data.getId() != null && idInput.isEnabled()) {
            idInput.setText(data.getId());
        }

        Amount amount;
        // Only the first imported amount is used. With no amount, a zero amount is used and the
        // expected total is cleared. Otherwise, the amount is negated when the import data reports
        // it should be negative for the given account set; for example, an import of 25.00 flagged
        // negative becomes -25.00. The resulting value is then set as the expected total that
        // createYourReceiptNow checks against.
        if (data.getAmounts() == null || data.getAmounts().isEmpty() || data.getAmounts().get(0) == null) {
            // Betrag null
            amount = new AmountInclTax(EurConstants.ZERO);
            setExpectedTotalAmount(null);
        } else {
            amount = new AmountInclTax(data.getAmounts().get(0));
            if (data.getPaymentType() != null && defaultAccountSet != null && data.amountShouldBeNegative(defaultAccountSet)) {
                amount = amount.negate();
            }
            setExpectedTotalAmount(amount.getOriginalAmount());
        }

        // Betragsdaten setzen
        DefaultPayment p = PaymentFactory.createPaymentFromAmount(null, null, null,
                amount, data.getDescription());
        if (data.getPaymentType() != null) {
            // Default-Bezahlsystem setzen
            if (data.getPaymentType() == ImportableReceiptData.PaymentType.INCOMING) {
                if (defaultAccountSet != null && defaultAccountSet.getDefaultBookingAccountIncoming() != null) {
                    p.setBookingAccount(defaultAccountSet.getDefaultBookingAccountIncoming());
                } else {
                    BookingAccount firstIncomingAccount = AccountListUtil.firstAccountOfType(
                            dataCenter.getBookingAccountList().getFilteredList(),
                                BookingAccount.AccountType.INCOMING_ACCOUNT);
                    if (firstIncomingAccount == null) {
                        firstIncomingAccount = AccountListUtil.firstAccountOfType(
                                dataCenter.getBookingAccountList(),
                                BookingAccount.AccountType.INCOMING_ACCOUNT);
                    }
                    p.setBookingAccount(firstIncomingAccount);
                }
                if (defaultAccountSet != null && defaultAccountSet.getDefaultTaxAccountIncoming() != null) {
                    p.setTaxAccountIncoming(defaultAccountSet.getDefaultTaxAccountIncoming());
                }
            }
            // Outgoing payments follow the same order of fallbacks using outgoing accounts, and
            // the outgoing tax account is only set from the account set.
            if (data.getPaymentType() == ImportableReceiptData.PaymentType.OUTGOING) {
                if (defaultAccountSet != null && defaultAccountSet.getDefaultBookingAccountOutgoing() != null) {
                    p.setBookingAccount(defaultAccountSet.getDefaultBookingAccountOutgoing());
                } else {
                    BookingAccount firstOutgoingAccount = AccountListUtil.firstAccountOfType(
                                dataCenter.getBookingAccountList().getFilteredList(),
                                BookingAccount.AccountType.OUTGOING_ACCOUNT);
                    if (firstOutgoingAccount == null) {
                        firstOutgoingAccount = AccountListUtil.firstAccountOfType(
                                dataCenter.getBookingAccountList(),
                                BookingAccount.AccountType.OUTGOING_ACCOUNT);
                    }
                    p.setBookingAccount(firstOutgoingAccount);
                }
                if (defaultAccountSet != null && defaultAccountSet.getDefaultTaxAccountOutgoing() != null) {
                    p.setTaxAccountOutgoing(defaultAccountSet.getDefaultTaxAccountOutgoing());
                }
            }
        }
        // alten Inhalt loeschen und Betrag setzen
        for (MultiplePaymentsInputPanel panel : inputPanels) {
            panel.setPaymentsChain(CollectionFactory.listOf(p));
        }
    }

    /**
     * Setzt alle Werte aus einem Template in diese Eingabemaske
     * @param template
     */
    private void setValuesFromTemplate(final SplitReceiptTemplate template) {
        // When the template asks for amounts and has payments, the user confirms them in a dialog
        // first; a null result means cancel, and the form is then left untouched. Otherwise, each
        // template payment goes through PaymentFactory.createPaymentFromPayment so the receipt
        // does not share payment objects with the template.
        if (template == null) {
            return;
        }
        List<Payment> oldPaymentsChain = template.getPayments();
        List<Payment> newPaymentsChain;
        if (template.doAskForAmounts() && !oldPaymentsChain.isEmpty()) {
            newPaymentsChain = confirmPaymentsFromTemplate(template);
            // null means the dialog has been cancelled
            if (newPaymentsChain == null) {
                return;
            }
        } else {
            // copy the existing array of payments again to keep the template independent of the receipt,
            // otherwise changing a booking in the receipt would change the template
            newPaymentsChain = oldPaymentsChain
                    .stream()
                    .map(p -> PaymentFactory.createPaymentFromPayment((Payment) p))
                    .collect(Collectors.toCollection(ArrayList::new));
        }

        // The template ID is only copied into an enabled ID field, in the same way imported values
        // are.
        if (template.getReceiptID() != null && idInput.isEnabled()) {
            idInput.setText(template.getReceiptID());
        }
        if (template.getPayments() != null) {
            setPaymentsChain(newPaymentsChain);
        }
        // Template tags replace the current tags entirely; a template without a tag list leaves
        // the tags unchanged.
        if (template.getTaglist() != null) {
            clearTags();
            addTags(template.getTaglist());
        }
        // The template stores a paid flag, while the checkbox means unpaid, so the value is
        // inverted; a template with no paid value leaves the checkbox as it is.
        if (template.getPaid() != null) {
            unpaidInput.setSelected(!template.getPaid());
        }
    }


    /**
     * Adds clipboard actions to the context menus of the ID field and the description box.
     */
    private void connectPopupMenus() {
        ClipboardTools.addClipboardToPopupMenu(idInput);
        ClipboardTools.addClipboardToPopupMenu(descriptionInput);
    }

    @Override
    public void setCurrentReceiptNumber(final int number) {
        // This label is also the source of the receipt number that createYourReceiptNow parses.
        infoReceiptNoOutput.setText(String.valueOf(number));
    }

    /**
     * Clears all four total labels first, so they stay empty when the selected tab has no
     * payments. Otherwise, the payments are summed field by field. For example, payments of 119.00
     * and 59.50 including tax, with 100.00 and 50.00 excluding tax, show 178.50 and 150.00. Each
     * payment's incoming and outgoing tax is taken from its own tax accounts.
     */
    public void updateInfo() {
        // Vorherige Eintraege loeschen
        infoExcludingTaxOutput.setText("");
        infoIncludingTaxOutput.setText("");
        infoTaxIncomingAmountOutput.setText("");
        infoTaxOutgoingAmountOutput.setText("");

        // Sind bereits Werte eingegeben?
        if (!getCurrentPayments().isEmpty()) {
            // Summiere alle Eingaben auf
            BigDecimal amountExcludingTax = EurConstants.ZERO;
            BigDecimal amountIncludingTax = EurConstants.ZERO;
            BigDecimal amountTaxIncoming = EurConstants.ZERO;
            BigDecimal amountTaxOutgoing = EurConstants.ZERO;
            for (Payment p : getCurrentPayments()) {
                amountExcludingTax = amountExcludingTax.add(p.getAmountExcludingTax());
                amountIncludingTax = amountIncludingTax.add(p.getAmountIncludingTax());

                amountTaxIncoming = amountTaxIncoming.add(p.getAmountTax(p.getTaxAccountIncoming()));
                amountTaxOutgoing = amountTaxOutgoing.add(p.getAmountTax(p.getTaxAccountOutgoing()));
            }

            infoExcludingTaxOutput.setText(screenLocalization.amountToCurrencyString(amountExcludingTax));
            infoIncludingTaxOutput.setText(screenLocalization.amountToCurrencyString(amountIncludingTax));
            infoTaxIncomingAmountOutput.setText(screenLocalization.amountToCurrencyString(amountTaxIncoming));
            infoTaxOutgoingAmountOutput.setText(screenLocalization.amountToCurrencyString(amountTaxOutgoing));
        }
    }

    /**
     * Returns the panel of the selected tab, or null when no tab is selected. Callers other than
     * the tab listener assume a tab is selected.
     */
    private MultiplePaymentsInputPanel getCurrentPanel() {
        return (MultiplePaymentsInputPanel) tabbedPane.getSelectedComponent();
    }

    private List<Payment> getCurrentPayments() {
        return getCurrentPanel().getPayments();
    }

    @Override
    List<DefaultPayment> getPaymentsChain() {
        return getCurrentPayments()
                .stream()
                .map(PaymentFactory::createPaymentFromPayment)
                .collect(Collectors.toList());
    }

    @Override
    void setPaymentsChain(final List<Payment> payments) {
        // Writes the same list into every panel so that switching tabs shows the same payments,
        // then refreshes the totals once.
        for (MultiplePaymentsInputPanel panel : inputPanels) {
            panel.setPaymentsChain(payments);
        }
        updateInfo();
    }

    @Override
    public AbstractReceipt createYourReceiptNow() throws ReceiptDataException {
        // Hole das aktuelle Datum
        Calendar c = dateInput.getCalendar();
        Date date;
        if (c == null) {
            // unzulUssiges Datum eingegeben - kann eigenstaendiges Feld sein
            // Warnen und Eingabe erneut anzeigen
            dateInput.requestFocus();
            throw new ReceiptDataException(TextPool.getString("msgInvalidDate"));
        }
        date = Date.getDate(c);
        if (!dataCenter.getBusinessYear().containsDate(date)) {
            // unzulUssiges Datum eingegeben - kann eigenstaendiges Feld sein
            // Warnen und Eingabe erneut anzeigen
            dateInput.requestFocus();
            throw new ReceiptDataException(TextPool.getString("msgInvalidDate"));
        }

        // Get the currently entered description
        String description = descriptionInput.getEditor().getItem().toString().trim();
        if (description.isEmpty()) {
            // Warning
            descriptionInput.requestFocus();
            throw new ReceiptDataException(TextPool.getString("msgInvalidDescription"));
        }

        // Get current amounts (directly from current panel)
        String panelMessage = getCurrentPanel().getMessage();
        if (panelMessage != null) {
            throw new ReceiptDataException(panelMessage);
        }

        List<Payment> payments = getCurrentPayments();
        if (payments.isEmpty()) {
            throw new ReceiptDataException(TextPool.getString("msgPaymentsListEmpty"));
        }

        // Check all payments are consistent regarding their accounts
        BookingAccount firstAccount = payments.get(0).getBookingAccount();
        if (firstAccount != null) {
            boolean isOutgoingAccount = firstAccount.isOutgoingAccount();
            for (Payment p : payments) {
                BookingAccount account = p.getBookingAccount();
                if (account == null) {
                    // partial amounts exist but no account is configured
                    throw new ReceiptDataException(TextPool.getString("msgMultipleAccountTypes"));
                } else if (isOutgoingAccount == account.isOutgoingAccount()) {
                    // account is of the same type as the first one
                } else {
                    throw new ReceiptDataException(TextPool.getString("msgMultipleAccountTypes"));
                }
            }
        }

        // Make sure the total amount equals the expected value
        BigDecimal totalAmount = payments.stream()
                .map(payment -> payment.getAmountIncludingTax())
                .reduce(EurConstants.ZERO, BigDecimal::add);
        checkExpectedTotalAmount(totalAmount);

        // neuen Splitbeleg erstellen
        log.finer("Create Split Receipt");
        // Integer.parseInt needs the receipt number label to hold a number, as written by
        // setCurrentReceiptNumber or setReceiptContents. Other text makes it throw
        // NumberFormatException. The ID is trimmed and may be empty.
        SplitReceipt r = ReceiptFactory.createSplitReceipt(
                Integer.parseInt(infoReceiptNoOutput.getText()), date, idInput.getText().trim(),
                payments, description);

        // add receipt text to dataCenter unless it was chosen from the (template) list
        Object selectedInDescriptionField = descriptionInput.getSelectedItem();
        // A description typed or picked from the description list is added to both the combo model
        // and the data center list for later completion, while a selected template is not added as
        // a description.
        if (!(selectedInDescriptionField instanceof SplitReceiptTemplate)) {
            // Add text to automatic completion and internal list
            ((MultiListComboBoxModel) descriptionInput.getModel()).addElement(description);
            dataCenter.getReceiptDescriptionList().addToList(description);
        }

        // The paid state is only changed when the checkbox is ticked, so it otherwise stays as
        // ReceiptFactory created it.
        if (unpaidInput.isSelected()) {
            // Mark the receipt as unpaid
            r.setPaid(false);
        }

        return r;
    }

    @Override
    public void resetInputs() {
        // The date is not cleared, so the next receipt starts with the same date.
        unpaidInput.setSelected(false);
        idInput.setText("");
        descriptionInput.setSelectedItem(null);
        descriptionInput.getEditor().setItem("");

        // Clear payment panels
        inputPanels.forEach(MultiplePaymentsInputPanel::resetInputs);

        // clear info panel
        infoExcludingTaxOutput.setText("");
        infoIncludingTaxOutput.setText("");
        infoTaxIncomingAmountOutput.setText("");
        infoTaxOutgoingAmountOutput.setText("");

        // Set focus on date input field
        Component[] allComponents = dateInput.getComponents();
        for (Component c : allComponents) {
            if (c instanceof JTextField) {
                // Set focus on first JTextField we find
                c.requestFocus();
                break;
            }
        }

        // If previous template is set: Reuse last template
        if (previousTemplate != null && SettingsManager.getInstance().doReuseReceiptTemplates() && !dialogIsClosing()) {
            setValuesFromTemplate(previousTemplate);
        }

        // Update info fields
        updateInfo();
    }

    @Override
    public boolean hasUnsavedInput() {
        // Input counts as unsaved if the untrimmed description text, the ID or the selected tab's
        // payments are non-empty; a description of only spaces therefore counts.
        return !descriptionInput.getEditor().getItem().toString().isEmpty()
                || !idInput.getText().isEmpty()
                || !getCurrentPayments().isEmpty();
    }

    @Override
    public void setReceiptContents(final Receipt r) {
        // Loads the receipt without an original, so no fields are marked as changed.
        setReceiptContents(r, null);
    }

    @Override
    public void setReceiptContents(final Receipt r, final Receipt original) {
        // The receipt must be a SplitReceipt; with assertions disabled, the cast below throws
        // ClassCastException for another type.
        assert (r instanceof SplitReceipt) : "SplitReceiptInput editing wrong receipt type";
        SplitReceipt sr = (SplitReceipt) r;
        // Unregisters this input as a receipt-number listener before the number of the edited
        // receipt is written into the info label.
        dataCenter.getReceiptNumberManager().removeReceiptNumberListener(this);

        // reset Tabs
        tabbedPane.removeAll();
        MultiplePaymentsInputPanel onlyPanel = inputPanels.get(0);
        tabbedPane.addTab(onlyPanel.getTitle(), onlyPanel);
        inputPanels.clear();
        inputPanels.add(onlyPanel);

        // Set values for all fields
        infoReceiptNoOutput.setText(Integer.toString(r.getNumber()));
        // Date uses months starting at 1, while Calendar starts at 0, hence the minus one; for
        // example, month 3 becomes Calendar.MARCH (2). The time fields keep the current time of
        // day.
        Calendar c = Calendar.getInstance();
        c.set(r.getDate().getYear(),
                r.getDate().getMonth() - 1,
                r.getDate().getDay());
        dateInput.setCalendar(c);
        // The stored paid flag is inverted for the unpaid checkbox.
        unpaidInput.setSelected(!r.isPaid());
        idInput.setText(r.getId());
        descriptionInput.getEditor().setItem(r.getReceiptDescription());

        inputPanels.forEach(panel -> panel
                .setPaymentsChain(sr.getPayments()));

        // With an original, each field is given its default border and a flag telling whether its
        // value differs from the original. Payments are compared as whole lists, so every
        // remaining panel gets the same changed flag.
        if (original != null) {
            SplitReceipt originalReceipt = (SplitReceipt) original;
            // Mark changes in fields
            markChanges(dateInput, defaultBorderDateChooser,
                    !original.getDate().equals(r.getDate()));
            markChanges(idInput, defaultBorderIdInput,
                    !original.getId().equals(r.getId()));
            markChanges(descriptionInput, defaultBorderDescriptionInput,
                    !original.getReceiptDescription().equals(r.getReceiptDescription()));
            List<Payment> originalPayments = originalReceipt.getPayments();
            List<Payment> currentPayments = sr.getPayments();
            // TODO keep in sync when new panels are added
            boolean paymentsEqual = originalPayments.equals(currentPayments);
            for (int i = 0; i < inputPanels.size(); i++) {
                markChanges(inputPanels.get(i), defaultBorderPaymentsInputPanels.get(i),
                        !paymentsEqual);
            }
        }

        updateInfo();

        // Remove own ID from the duplicate checker
        idChecker.removeReceiptId(r);
        idInputPanel.update();
    }

    @Override
    public void setDateInputValue(final Calendar value) {
        // Values that are null or outside the current business year are ignored and leave the date
        // unchanged.
        if (value != null && dataCenter.getBusinessYear().containsDate(Date.getDate(value))) {
            dateInput.setCalendar(value);
        }
    }

    @Override
    public String toString() {
        // This fixed German text is returned regardless of the localization.
        return "Aufgeteilter Beleg";
    }

    @Override
    public String getTitle() {
        return TextPool.getString("titleEditReceipt");
    }

    @Override
    void setEditMode(final boolean canEditDate, final boolean canEditText, final boolean canEditPayments,
            final boolean canEditPaidState) {
        // The ID field follows the text permission, like the description; of the payment panels,
        // only the independent-amounts panel receives the payment permission.
        dateInput.setEnabled(canEditDate);
        descriptionInput.setEnabled(canEditText);
        idInput.setEnabled(canEditText);
        unpaidInput.setEnabled(canEditPaidState);
        independentPaymentsInputPanel.setEditMode(canEditPayments);
    }

    @Override
    void setMetaData(final Object data, final MetaDataItem type) {
        // Amounts go to every panel and must be BigDecimal, or the cast fails. The holder is
        // written into the description editor, and the purpose becomes the ID text. All other
        // metadata types are ignored.
        switch(type) {
            case META_AMOUNT: // TODO remove cast
                inputPanels.forEach(panel -> panel.setAmount((BigDecimal)data));
                break;
            case META_HOLDER:
                descriptionInput.getEditor().setItem(data);
                break;
            case META_PURPOSE:
                idInput.setText(data.toString());
                break;
            default:
                // TODO bookingText, unpaid
                break;
        }
    }

    @Override
    public void update(final Observable o, final Object observedPanel) {
        // update info in any case
        updateInfo();
    }

    @Override
    protected Calendar getSelectedDate() {
        return this.dateInput.getCalendar();
    }

    @Override
    public void updateSelectionComponents() {
        // delegate call to all panels
        inputPanels.forEach(MultiplePaymentsInputPanel::updateSelectionComponents);
    }

    @Override
    public boolean isEditorFor(final Receipt r) {
        // Only split receipts are edited here; any other type, or null, gives false.
        return (r instanceof SplitReceipt);
    }

    @Override
    public void setEnabled(final boolean enabled) {
        // Passes the state to the superclass and the independent-amounts panel, then to all child
        // components through GuiTools.
        super.setEnabled(enabled);
        independentPaymentsInputPanel.setEnabled(enabled);
        GuiTools.setAllComponentsEnabled(this, enabled);
    }

    /**
     * Shows the template payments in a confirmation dialog. The edited list is read after
     * setVisible returns and before dispose. Null is returned when the dialog was not confirmed,
     * which setValuesFromTemplate treats as a cancel.
     */
    private List<Payment> confirmPaymentsFromTemplate(SplitReceiptTemplate template) {
        PaymentsConfirmationPanel panel = new PaymentsConfirmationPanel(screenLocalization, template.getPayments());
        StandardDialog dialog = new StandardDialog(getParentFrame(), TextPool.getString("titleSplitReceiptConfirmAmounts"), panel);
        dialog.setVisible(true);
        List<Payment> newPaymentsList = panel.getNewPaymentsList();
        dialog.dispose();

        if (dialog.isConfirmed()) {
            return newPaymentsList;
        } else {
            return null;
        }
    }

    @Override
    public void dispose() {
        // Each payment panel in inputPanels is disposed before the superclass.
        inputPanels.forEach(panel -> panel.dispose());
        super.dispose();
    }

    @Override
    public Class<? extends ReceiptTemplate> getTemplateClass() {
        // Tells the caller that templates for this input are SplitReceiptTemplate, matching the
        // templates offered in the description box.
        return SplitReceiptTemplate.class;
    }
}
