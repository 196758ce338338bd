/*
 * Swing panel for entering or editing a receipt with a single payment: a date, a booking account,
 * optional incoming and outgoing tax accounts, an ID, a description and one amount. The
 * constructor builds the component tree, attaches validators and popup menus, and then records
 * each input's default border for later change marking. Every change of the accounts, the amount
 * or its gross/net/tax-only mode reruns updateInfo, which caches the gross, net and tax amounts in
 * fields and shows them in the info panel. createYourReceiptNow validates the inputs, relies on
 * those cached amounts and builds a payment and a receipt through the factories.
 * setReceiptContents, setPaymentsChain, templates, imports and metadata fill the inputs the other
 * way, and a TaxAccountEnabler built over the three account selectors is suspended while values
 * are loaded and re-initialised afterwards.
 */
package de.fenbebex.eur.receipt.gui;

import com.toedter.calendar.JDateChooser;

import de.fenbebex.datetools.Date;
import de.fenbebex.eur.accounts.Account;
import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.accounts.TaxAccount;
import de.fenbebex.eur.accounts.TaxAccountFilter;
import de.fenbebex.eur.accounts.gui.AccountComboBox;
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
import de.fenbebex.eur.receipt.SimpleReceipt;
import de.fenbebex.eur.receipt.SimpleReceiptTemplate;
import de.fenbebex.eur.receipt.payment.DefaultPayment;
import de.fenbebex.eur.receipt.payment.Payment;
import de.fenbebex.eur.receipt.payment.PaymentFactory;
import de.fenbebex.guitools.ClipboardTools;
import de.fenbebex.guitools.GuiTools;
import de.fenbebex.guitools.MultiListComboBoxModel;
import de.fenbebex.guitools.components.AutoLengthPopupComboBox;
import de.fenbebex.guitools.components.AutocompleteComboBox;
import de.fenbebex.guitools.components.CalculatorButton;
import de.fenbebex.guitools.components.IconValidationPanel;
import de.fenbebex.guitools.components.JFloatField;
import de.fenbebex.guitools.events.TextFieldInputUpdater;
import de.fenbebex.guitools.validators.UnprintableCharFilterValidator;
import de.fenbebex.guitools.validators.ValidatorHook;
import de.fenbebex.tools.CollectionUtils;
import de.fenbebex.tools.Numbers;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

/**
 * This class provides the panel for the simple receipt input
 */
@SuppressWarnings("CPD-START")
public class SimpleReceiptInput extends AbstractReceiptInput {
	
	/**
	 * Logs, at FINER level, the steps of receipt creation in createYourReceiptNow.
	 */
	private static final Logger log = Logger
			.getLogger(SimpleReceiptInput.class.getName());
	
	/**
	 * Positions in the mode combo box, whose entries come from the TextPool array
	 * INCLUDING_EXCLUDING_TAX, so that array's order must match: 0 means the amount is gross, 1
	 * means it is net, 2 means it is tax only.
	 */
	private static final int INCLUDING_EXCLUDING_LIST_INDEX_INCLUDING = 0;
	private static final int INCLUDING_EXCLUDING_LIST_INDEX_EXCLUDING = 1;
	private static final int INCLUDING_EXCLUDING_LIST_INDEX_TAX_ONLY = 2;
	
	private final JDateChooser dateInput = new JDateChooser();
	private final JTextField idInput = new JTextField(10);
	/** Wrapper for smart color highlighting in the ID input field */
	private IconValidationPanel idInputPanel;
	/**
	 * The account selectors are created in createComponentTree, so they stay null until the
	 * constructor has called it.
	 */
	private AccountComboBox<BookingAccount> bookingAccountInput;
	private AccountComboBox<TaxAccount> taxIncomingInput;
	private AccountComboBox<TaxAccount> taxOutgoingInput;
	private TaxAccountEnabler taxAccountEnabler;
	private AutocompleteComboBox<Object> descriptionInput;
	/**
	 * Its text is parsed by updateInfo and getPaymentsChain after commas are replaced by dots.
	 */
	private final JFloatField amountInput = new JFloatField();
	private CalculatorButton calculatorButton;
	/**
	 * The selected index is one of the three INCLUDING_EXCLUDING_LIST_INDEX constants and decides
	 * how updateInfo, createYourReceiptNow and getPaymentsChain interpret the amount.
	 */
	private final JComboBox<String> incudingExcludingTaxInput =
			new JComboBox<>(TextPool.getArray("INCLUDING_EXCLUDING_TAX"));
	/**
	 * Holds the receipt number as text; createYourReceiptNow parses it back with Integer.parseInt,
	 * so it must contain a plain integer when a receipt is created.
	 */
	private JLabel infoReceiptNoOutput;
	private JLabel infoIncludingTaxOutput;
	private JLabel infoExcludingTaxOutput;
	private JLabel infoTaxAmountIncomingOutput;
	private JLabel infoTaxAmountOutgoingOutput;
	private final JCheckBox unpaidInput = new JCheckBox(
			TextPool.getString("labelUnpaid"));
	// Working account lists for the account selectors
	private AccountList<BookingAccount> bookingAccountList;
	private AccountList<TaxAccount> taxAccountIncomingList;
	private AccountList<TaxAccount> taxAccountOutgoingList;
	
	/**
	 * Set when a template is picked in the description box and cleared when a plain entry is
	 * picked; resetInputs applies it again when template reuse is enabled in the settings.
	 */
	private SimpleReceiptTemplate previousTemplate; // to reuse after register
	
	/**
	 * Captured in the constructor so that markChanges can switch each input between its normal
	 * border and a changed-value mark when a copied receipt is shown.
	 */
	private final Border defaultBorderDateChooser;
	private final Border defaultBorderIdInput;
	private final Border defaultBorderBookingAccount;
	private final Border defaultBorderTaxIncomingAccount;
	private final Border defaultBorderTaxOutgoingAccount;
	private final Border defaultBorderDescriptionInput;
	private final Border defaultBorderAmountInput;
	
	// Calculated by updateInfo(); null if the amount input is invalid
	private BigDecimal amountIncludingTax;
	private BigDecimal amountExcludingTax;
	private BigDecimal amountTaxIncoming;
	private BigDecimal amountTaxOutgoing;
	
	// needed to define date format and currency format
	private final LocalizationManager screenLocalization;
	private final DataCenter dataCenter;
	/**
	 * Serves as validator and tooltip provider for the ID field's icon panel; setReceiptContents
	 * removes the edited receipt's ID from it.
	 */
	private final DuplicateReceiptIdChecker idChecker;
	
	/**
	 * Constructs an input panel for simple receipts.
	 *
	 * @param dataCenter the dataCenter
	 * @param idChecker the checker for duplicated receipt IDs
	 */
	public SimpleReceiptInput(DataCenter dataCenter,
			DuplicateReceiptIdChecker idChecker) {
		super(dataCenter);
		this.dataCenter = dataCenter;
		this.idChecker = idChecker;
		// Show only visible accounts in the UI
		bookingAccountList = dataCenter.getBookingAccountList().getFilteredList();
		// The true flag requests only visible tax accounts, matching the filtered booking list;
		// setReceiptContents passes false to reach hidden ones.
		taxAccountIncomingList = TaxAccountFilter.getIncomingTaxAccounts(
				dataCenter, true);
		taxAccountOutgoingList = TaxAccountFilter.getOutgoingTaxAccounts(
				dataCenter, true);
		this.screenLocalization = LocalizationManagerFactory
				.getScreenLocalization(dataCenter);
		
		// The three calls run in this order because connectPopupMenus uses calculatorButton and
		// connectValidators uses descriptionInput, and createComponentTree creates both.
		createComponentTree();
		connectValidators();
		connectPopupMenus();
		
		// The borders can only be read now: the account and description boxes are created in
		// createComponentTree, so reading them earlier would dereference null fields.
		defaultBorderDateChooser = dateInput.getBorder();
		defaultBorderIdInput = idInput.getBorder();
		defaultBorderBookingAccount = bookingAccountInput.getBorder();
		defaultBorderTaxIncomingAccount = taxIncomingInput.getBorder();
		defaultBorderTaxOutgoingAccount = taxOutgoingInput.getBorder();
		defaultBorderDescriptionInput = descriptionInput.getBorder();
		defaultBorderAmountInput = amountInput.getBorder();
	}
	
	/**
	 * Creates the component tree.
	 */
	private void createComponentTree() {
		JLabel dateLabel = new JLabel(TextPool.getString("labelDate"));
		JLabel idLabel = new JLabel(TextPool.getString("labelReceiptId"));
		JLabel bookingAccountLabel = new JLabel(TextPool.getString("labelAccountBooking"));
		JLabel taxAccountIncomingLabel = new JLabel(
				TextPool.getString("labelAccountTaxIncoming"));
		JLabel taxAccountOutgoingLabel = new JLabel(
				TextPool.getString("labelAccountTaxOutgoing"));
		JLabel descriptionLabel = new JLabel(
				TextPool.getString("labelDescription"));
		JLabel amountLabel = new JLabel(TextPool.getString("labelAmount"));
		
		// Calendar field
		initDateInput(dateInput);
		
		// The date chooser sits in the centre, with the inherited date-editing buttons to its
		// right.
		JPanel datePanel = new JPanel(new BorderLayout(2, 0));
		datePanel.add(BorderLayout.CENTER, dateInput);
		datePanel.add(BorderLayout.EAST, getDateEditingButtonPanel(dateInput));
		
		// Panel holding all receipt inputs
		GridBagLayout gb1 = new GridBagLayout();
		JPanel receiptPanel = new JPanel(gb1);
		receiptPanel.setBorder(BorderFactory.createTitledBorder(
				TextPool.getString("labelReceipt")));
		
		// Assemble booking, debit and description inputs
		
		bookingAccountInput = new AccountComboBox<>(bookingAccountList, false);
		bookingAccountInput.setToolTipText(
				TextPool.getString("tooltipInputBookingAccount"));
		
		taxIncomingInput = new AccountComboBox<>(taxAccountIncomingList, true);
		taxIncomingInput.setToolTipText(
				TextPool.getString("tooltipInputTaxIncomingAccount"));
		
		taxOutgoingInput = new AccountComboBox<>(taxAccountOutgoingList, true);
		taxOutgoingInput.setToolTipText(
				TextPool.getString("tooltipInputTaxOutgoingAccount"));
		
		// The booking box uses an action listener and the tax boxes use item listeners; all three
		// recompute the amounts, so the info panel follows every account change.
		bookingAccountInput.addActionListener(e -> updateInfo());
		
		taxIncomingInput.addItemListener(e -> updateInfo());
		
		taxOutgoingInput.addItemListener(e -> updateInfo());
		
		idInputPanel = new IconValidationPanel(idChecker, idInput,
				JesIcons.ICON_GREEN_CHECKMARK, JesIcons.ICON_EXCLAMATION,
				JesIcons.ICON_GREEN_CHECKMARK);
		idInputPanel.setTooltipProvider(idChecker);
		// Evaluates the still empty ID field once, so the icon shows the initial state.
		idInputPanel.update();
		
		// Description input: also offer receipt templates
		
		MultiListComboBoxModel model = new MultiListComboBoxModel();
		// Templates are added first, then free descriptions, so the box mixes
		// SimpleReceiptTemplate objects with plain entries; the item listener below tells them
		// apart with instanceof.
		model.addList(
				dataCenter.getReceiptTemplateList().getComboboxModel(SimpleReceiptTemplate.class));
		model.addList(dataCenter.getReceiptDescriptionList());
		descriptionInput = new AutocompleteComboBox<>(model);
		descriptionInput.setEditable(true);
		descriptionInput.setStrict(false);
		
		descriptionInput.setRenderer(new ThinkingComboBoxModelRenderer(model));
		// Clearing the selection and the editor text makes the box start empty rather than on the
		// first template.
		descriptionInput.getModel().setSelectedItem(null);
		descriptionInput.getEditor().setItem("");		// forces refresh
		
		descriptionInput.setToolTipText(
				TextPool.getString("tooltipInputDesc"));
		
		AutoLengthPopupComboBox.extendComboBoxPopup(descriptionInput);
		// Preferred and maximum width are both fixed at 200 pixels, keeping the natural height, so
		// long entries do not widen the grid column.
		descriptionInput.setPreferredSize(new Dimension(200,
				descriptionInput.getPreferredSize().height));
		descriptionInput.setMaximumSize(new Dimension(200,
				descriptionInput.getPreferredSize().height));
		
		// Only SELECTED events act, so the DESELECTED event fired for the previous item does not
		// clear previousTemplate.
		descriptionInput.addItemListener(e -> {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				Object obj = descriptionInput.getSelectedItem();
				// Picking a template fills the other inputs and remembers it for reuse; picking a
				// plain description forgets any remembered template.
				if (obj instanceof SimpleReceiptTemplate template) {
					setValuesFromTemplate(template);
					setValuesFromTemplate(template);
					previousTemplate = template;
				}
				else {
					previousTemplate = null;
				}
			}
		});
		
		// Set as simple editable non-empty text input
		IconValidationPanel descriptionInputPanel =
				new SimpleNonEmptyIconValidationPanel(
						descriptionInput);
		descriptionInputPanel.update();
		
		// Text field for the amount
		amountInput.setDecimalSeparator(JFloatField.DecimalSeparator.fromString(
				screenLocalization.getDecimalSeparator().getSeparator()));
		// Switching between gross, net and tax-only recomputes the amounts at once.
		incudingExcludingTaxInput.addItemListener(e -> updateInfo());
		incudingExcludingTaxInput.setToolTipText(
				TextPool.getString("tooltipIncludingExcludingTax"));
		
		// Recomputes the cached amounts on edits of the amount text, so the info panel follows the
		// text as it is typed.
		new TextFieldInputUpdater(amountInput, textField -> updateInfo());
		amountInput.setToolTipText(TextPool.getString("tooltipInputAmount"));
		
		// Set as simple editable non-empty text input
		IconValidationPanel amountInputPanel = new SimpleNonEmptyIconValidationPanel(
				amountInput);
		amountInputPanel.update();
		
		JPanel amountPanel = new JPanel(new BorderLayout());
		amountPanel.add(BorderLayout.CENTER, amountInputPanel);
		
		// The calculator writes into amountInput, and its tooltip uses the screen money format.
		calculatorButton = new CalculatorButton(amountInput);
		calculatorButton.setTooltipFormat(screenLocalization.getMoneyNumberFormat());
		amountPanel.add(BorderLayout.EAST, calculatorButton);
		
		idInput.setToolTipText(TextPool.getString("tooltipInputId"));
		
		// Seven grid rows: date with the unpaid box, booking account, incoming tax, outgoing tax,
		// ID, description, and amount with the tax mode selector.
		GuiTools.addComponent(receiptPanel, gb1, dateLabel, 0, 0, 1, 1, 0, 0);
		GuiTools.addComponent(receiptPanel, gb1, datePanel, 1, 0, 2, 1, 1, 0);
		GuiTools.addComponent(receiptPanel, gb1, unpaidInput, 3, 0, 1, 1, 0, 0);
		
		GuiTools.addComponent(receiptPanel, gb1, bookingAccountLabel,
				0, 1, 1, 1, 0, 0);
		GuiTools.addComponent(receiptPanel, gb1, bookingAccountInput,
				1, 1, 3, 1, 1, 0);
		
		GuiTools.addComponent(receiptPanel, gb1, taxAccountIncomingLabel,
				0, 2, 1, 1, 0, 0);
		GuiTools.addComponent(receiptPanel, gb1, taxIncomingInput,
				1, 2, 3, 1, 1, 0);
		
		GuiTools.addComponent(receiptPanel, gb1, taxAccountOutgoingLabel,
				0, 3, 1, 1, 0, 0);
		GuiTools.addComponent(receiptPanel, gb1, taxOutgoingInput,
				1, 3, 3, 1, 1, 0);
		
		GuiTools.addComponent(receiptPanel, gb1, idLabel, 0, 4, 1, 1, 0, 0);
		GuiTools.addComponent(receiptPanel, gb1, idInputPanel, 1, 4, 3, 1, 1, 0);
		
		GuiTools.addComponent(receiptPanel, gb1, descriptionLabel,
				0, 5, 1, 1, 0, 0);
		GuiTools.addComponent(receiptPanel, gb1, descriptionInputPanel,
				1, 5, 3, 1, 1, 0);
		GuiTools
				.addComponent(receiptPanel, gb1, amountLabel, 0, 6, 1, 1, 0, 0);
		GuiTools.addComponent(receiptPanel, gb1, amountPanel, 1, 6, 2, 1, 1, 0);
		GuiTools.addComponent(receiptPanel, gb1, incudingExcludingTaxInput,
				3, 6, 1, 1, 0, 0);
		
		// The info panel's labels are kept in fields, so updateInfo, setCurrentReceiptNumber and
		// resetInputs can write to them.
		ReceiptInfoPanel infoPanel = new ReceiptInfoPanel();
		// Assign the result JLabels
		infoExcludingTaxOutput = infoPanel.getInfoExcludingTaxOutput();
		infoIncludingTaxOutput = infoPanel.getInfoIncludingTaxOutput();
		infoReceiptNoOutput = infoPanel.getInfoReceiptNoOutput();
		infoTaxAmountIncomingOutput = infoPanel.getInfoTaxIncomingAmountOutput();
		infoTaxAmountOutgoingOutput = infoPanel.getInfoTaxOutgoingAmountOutput();
		
		setLayout(new BorderLayout());
		add(BorderLayout.NORTH, receiptPanel);
		// An empty centre panel takes the spare height, keeping the inputs at the top and the info
		// panel at the bottom.
		add(BorderLayout.CENTER, new JPanel());
		add(BorderLayout.SOUTH, infoPanel);
		
		doLayout();
		
		// Built only after all three account selectors exist and have been placed.
		taxAccountEnabler = new TaxAccountEnabler(bookingAccountInput,
				taxIncomingInput, taxOutgoingInput);

		// Preselecting the first booking account avoids an empty selection whenever the list has
		// entries; an empty list leaves nothing selected.
		if (bookingAccountInput.getModel().getSize() > 0) {
			bookingAccountInput.setSelectedIndex(0);
		}
		taxAccountEnabler.init(true);
	}
	
	/**
	 * Connects the validators to the components.
	 */
	private void connectValidators() {
		// The ID field and the description's editor both get an UnprintableCharFilterValidator;
		// the cast expects the combo box editor component to be a JTextField.
		new ValidatorHook(idInput, new UnprintableCharFilterValidator());
		new ValidatorHook((JTextField) descriptionInput.getEditor().getEditorComponent(),
				new UnprintableCharFilterValidator());
	}
	
	/**
	 * Connects popup menus to the input fields.
	 */
	private void connectPopupMenus() {
		// The amount field's popup menu carries the calculator action next to the clipboard
		// actions.
		ClipboardTools.addClipboardToPopupMenu(amountInput,
				List.of(calculatorButton.getCalculatorAction()));
		ClipboardTools.addClipboardToPopupMenu(idInput);
		ClipboardTools.addClipboardToPopupMenu(descriptionInput);
	}
	
	/**
	 * Input values using a previously selected template.
	 *
	 * @param template Template with pre-defined input values
	 */
	private void setValuesFromTemplate(SimpleReceiptTemplate template) {
		// A null template leaves every input unchanged.
		if (template == null) {
			return;
		}
		// The description is always copied. ID, accounts, amount and tax mode are copied only when
		// the template sets them and the input is enabled, so inputs locked by the edit mode keep
		// their values; tags, recap statement info and the paid state ignore the enabled state.
		descriptionInput.getEditor().setItem(template.getDescription());
		
		if (template.getReceiptID() != null && idInput.isEnabled()) {
			idInput.setText(template.getReceiptID());
		}
		if (template.getBookingAccountNumber() != null && bookingAccountInput
				.isEnabled()) {
			// The template holds account numbers, which are passed on as int.
			bookingAccountInput.setSelectedAccount(template
					.getBookingAccountNumber().intValue());
		}
		if (template.getAmount() != null && amountInput.isEnabled()) {
			amountInput.setText(template.getAmount().toPlainString());
		}
		if (template.getIncomingTaxAccount() != null && taxIncomingInput
				.isEnabled()) {
			taxIncomingInput.setSelectedAccount(template
					.getIncomingTaxAccount().intValue());
		}
		if (template.getOutgoingTaxAccount() != null && taxOutgoingInput
				.isEnabled()) {
			taxOutgoingInput.setSelectedAccount(template
					.getOutgoingTaxAccount().intValue());
		}
		if (template.getIncludingExcludingTax() != null &&
				incudingExcludingTaxInput.isEnabled()) {
			incudingExcludingTaxInput.setSelectedIndex(template
					.getIncludingExcludingTax());
		}
		if (template.getTaglist() != null) {
			// A template's tag list replaces the current tags instead of adding to them.
			clearTags();
			addTags(template.getTaglist());
		}
		if (template.getRecapStmtInfo() != null) {
			setRecapStmtInfo(template.getRecapStmtInfo());
		}
		if (template.getPaid() != null) {
			// The template stores the paid state while the checkbox means unpaid, hence the
			// negation.
			unpaidInput.setSelected(!template.getPaid());
		}
	}
	
	@Override
	public void setValuesFromImport(ImportableReceiptData data,
			DefaultAccountSet defaultAccountSet) {
		// Without import data nothing changes; below, each input only changes when the import
		// supplies its value.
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
		
		if (data.getAmounts() != null && !data.getAmounts().isEmpty() &&
				amountInput.isEnabled()) {
			// the first amount is used as the total amount
			BigDecimal totalAmount = (BigDecimal) data.getAmounts().get(0);
			
			// A null first amount sets neither the amount text nor the expected total.
			if (totalAmount != null) {
				// For example, an imported 50.00 that must be negative for the given account set
				// is entered as -50.00.
				if (data.amountShouldBeNegative(defaultAccountSet)) {
					totalAmount = totalAmount.negate();
				}
				amountInput.setText(totalAmount.toPlainString());
				// The expected total is later compared with the created payment's gross amount by
				// checkExpectedTotalAmount in createYourReceiptNow.
				setExpectedTotalAmount(totalAmount);
			}
			
		}
		
		// The payment type selects the accounts: the booking account is the set's default for that
		// direction when present, otherwise the first booking account of the matching type; a tax
		// account only changes when the set names one.
		if (data.getPaymentType() != null) {
			if (data.getPaymentType() == ImportableReceiptData.PaymentType.INCOMING) {
				if (defaultAccountSet == null || defaultAccountSet
						.getDefaultBookingAccountIncoming() == null) {
					setFirstBookingAccountOfType(BookingAccount.AccountType.INCOMING_ACCOUNT);
				}
				else {
					bookingAccountInput.setSelectedAccount(defaultAccountSet
							.getDefaultBookingAccountIncoming());
				}
				if (defaultAccountSet != null && defaultAccountSet
						.getDefaultTaxAccountIncoming() != null) {
					taxIncomingInput.setSelectedAccount(defaultAccountSet
							.getDefaultTaxAccountIncoming());
				}
			}
			if (data.getPaymentType() == ImportableReceiptData.PaymentType.OUTGOING) {
				if (defaultAccountSet == null || defaultAccountSet
						.getDefaultBookingAccountOutgoing() == null) {
					setFirstBookingAccountOfType(BookingAccount.AccountType.OUTGOING_ACCOUNT);
				}
				else {
					bookingAccountInput.setSelectedAccount(defaultAccountSet
							.getDefaultBookingAccountOutgoing());
				}
				if (defaultAccountSet != null && defaultAccountSet
						.getDefaultTaxAccountOutgoing() != null) {
					taxOutgoingInput.setSelectedAccount(defaultAccountSet
							.getDefaultTaxAccountOutgoing());
				}
			}
		}
	}
	
	/**
	 * Set the booking account to the first one with a matching account type.
	 *
	 * @param accountType the account type
	 */
	private void setFirstBookingAccountOfType(BookingAccount.AccountType accountType) {
		// Searches the working booking list in list order, which is the filtered list unless
		// setReceiptContents switched to the full one; the first account whose type set contains
		// the requested type wins.
		BookingAccount firstAccount = bookingAccountList.stream()
				.filter(a -> a.getAccountType().contains(accountType)).findFirst().orElse(null);
		// If no account matches, the current selection stays.
		if (firstAccount != null) {
			bookingAccountInput.setSelectedAccount(firstAccount);
		}
	}
	
	@Override
	public void setCurrentReceiptNumber(int number) {
		infoReceiptNoOutput.setText(String.valueOf(number));
	}
	
	/**
	 * Update the information display for the new receipt by
	 * evaluating user input.
	 */
	public void updateInfo() {
		try {
			// The gross and net branches call the booking account's direction methods, so they
			// need a selected booking account.
			BookingAccount bookingAccount = bookingAccountInput
					.getSelectedAccount();
			TaxAccount accountTaxIncoming = taxIncomingInput
					.getSelectedAccount();
			TaxAccount accountTaxOutgoing = taxOutgoingInput
					.getSelectedAccount();
			// Commas become dots, so "12,50" parses as 12.50; empty or non-numeric text throws
			// NumberFormatException, which the catch block turns into null amounts.
			String amountAsString = amountInput.getText().replace(",", ".");
			
			// A missing tax account counts as a rate of zero, so its tax amount below becomes
			// zero.
			BigDecimal multiplierIncomingTax = EurConstants.ZERO;
			BigDecimal multiplierOutgoingTax = EurConstants.ZERO;
			
			// initialize the multiplier for the given tax accounts
			// using the percentage value (accounts can be "null")
			if (accountTaxIncoming != null) {
				multiplierIncomingTax = accountTaxIncoming.getPercent();
			}
			if (accountTaxOutgoing != null) {
				multiplierOutgoingTax = accountTaxOutgoing.getPercent();
			}
			// calculate the amounts in both directions;
			// the direction of calculation depends on the input selection
			if (incudingExcludingTaxInput.getSelectedIndex() == INCLUDING_EXCLUDING_LIST_INDEX_INCLUDING) {
				// Amount includes taxes
				amountIncludingTax = new BigDecimal(amountAsString);
				
				// Calculate tax amounts out of gross value
				// If the income tax percentage is not zero,
				// calculate the new tax amount
				if (!Numbers.isZero(multiplierIncomingTax)) {
					// Tax is extracted from the gross amount as gross × rate / (100 + rate),
					// rounded half up to cents; for example, 119.00 at 19 gives 2261.00 / 119 =
					// 19.00.
					amountTaxIncoming = amountIncludingTax
							.multiply(multiplierIncomingTax)
							.divide(Numbers.BIG_DECIMAL_ONEHUNDRED.add(
									multiplierIncomingTax), 2,
									RoundingMode.HALF_UP).setScale(2,
											RoundingMode.HALF_UP);
				}
				else {
					amountTaxIncoming = EurConstants.ZERO;
				}
				
				// If the sales tax percentage is not zero,
				// calculate the new tax amount
				if (!Numbers.isZero(multiplierOutgoingTax)) {
					// Same extraction with the outgoing rate; for example, 107.00 at 7 gives
					// 749.00 / 107 = 7.00.
					amountTaxOutgoing = amountIncludingTax
							.multiply(multiplierOutgoingTax)
							.divide(Numbers.BIG_DECIMAL_ONEHUNDRED.add(
									multiplierOutgoingTax), 2,
									RoundingMode.HALF_UP).setScale(2,
											RoundingMode.HALF_UP);
				}
				else {
					amountTaxOutgoing = EurConstants.ZERO;
				}
				
				// Calculate amount without tax out of gross value,
				// depending on the direction of the booking account
				if (bookingAccount.isIncomingAccount()) {
					// For an incoming booking account, net = gross − incoming tax + outgoing tax;
					// for example, 119.00 with only a 19 % incoming tax gives 119.00 − 19.00 + 0 =
					// 100.00. Outgoing accounts swap the two taxes.
					amountExcludingTax = amountIncludingTax
							.subtract(amountTaxIncoming).add(amountTaxOutgoing);
				}
				
				// Both checks run, so when both hold, this later assignment is the one that stays.
				if (bookingAccount.isOutgoingAccount()) {
					amountExcludingTax = amountIncludingTax
							.subtract(amountTaxOutgoing).add(amountTaxIncoming);
				}
			}
			
			// Amount excludes taxes
			if (incudingExcludingTaxInput.getSelectedIndex() ==
					INCLUDING_EXCLUDING_LIST_INDEX_EXCLUDING) {
				// Set result base value
				amountExcludingTax = new BigDecimal(amountAsString);
				
				// If the income tax percentage is not zero,
				// calculate the new tax amount
				if (!Numbers.isZero(multiplierIncomingTax)) {
					// On a net amount the tax is net × rate / 100, rounded half up to cents; for
					// example, 100.00 at 19 gives 19.00.
					amountTaxIncoming = amountExcludingTax
							.multiply(multiplierIncomingTax).divide(Numbers.BIG_DECIMAL_ONEHUNDRED,
									2, RoundingMode.HALF_UP)
							.setScale(2, RoundingMode.HALF_UP);
				}
				else {
					amountTaxIncoming = EurConstants.ZERO;
				}
				
				// If the sales tax percentage is not zero,
				// calculate the new tax amount
				if (!Numbers.isZero(multiplierOutgoingTax)) {
					// Same formula with the outgoing rate; for example, 100.00 at 7 gives 7.00.
					amountTaxOutgoing = amountExcludingTax
							.multiply(multiplierOutgoingTax).divide(Numbers.BIG_DECIMAL_ONEHUNDRED,
									2, RoundingMode.HALF_UP)
							.setScale(2, RoundingMode.HALF_UP);
				}
				else {
					amountTaxOutgoing = EurConstants.ZERO;
				}
				
				// Now add/subtract the taxes from the result value
				if (accountTaxIncoming != null && accountTaxOutgoing != null) {
					// Both tax accounts set: taxes depend on the
					// direction of the booking account
					if (bookingAccount.isIncomingAccount()) {
						// With both tax accounts and an incoming booking account, gross = net −
						// incoming tax + outgoing tax; for example, net 100.00 with 19 % on both
						// sides gives 100.00 − 19.00 + 19.00 = 100.00. createYourReceiptNow
						// accepts two tax accounts only in this net mode.
						amountIncludingTax = amountExcludingTax
								.subtract(amountTaxIncoming)
								.add(amountTaxOutgoing);
					}
					
					if (bookingAccount.isOutgoingAccount()) {
						amountIncludingTax = amountExcludingTax
								.subtract(amountTaxOutgoing)
								.add(amountTaxIncoming);
					}
				}
				else {
					// Either incoming or outgoing tax is not set:
					// Just add taxes to the net value
					if (bookingAccount.isIncomingAccount()) {
						// For example, net 100.00 on an incoming booking account with only a 19 %
						// incoming tax gives 100.00 + 19.00 − 0 = 119.00.
						amountIncludingTax = amountExcludingTax
								.add(amountTaxIncoming)
								.subtract(amountTaxOutgoing);
					}
					
					if (bookingAccount.isOutgoingAccount()) {
						amountIncludingTax = amountExcludingTax
								.add(amountTaxOutgoing)
								.subtract(amountTaxIncoming);
					}
				}
			}
			
			// User enters the tax amount only
			if (incudingExcludingTaxInput.getSelectedIndex() ==
					INCLUDING_EXCLUDING_LIST_INDEX_TAX_ONLY) {
				// In tax-only mode the entered value is the gross amount and also the tax of each
				// selected tax account, and the net amount is zero; for example, 19.00 with only
				// an incoming tax account gives gross 19.00, incoming tax 19.00 and outgoing tax
				// 0.
				amountIncludingTax = new BigDecimal(amountAsString);
				amountExcludingTax = EurConstants.ZERO;
				
				amountTaxIncoming = EurConstants.ZERO;
				amountTaxOutgoing = EurConstants.ZERO;
				
				if (accountTaxIncoming != null) {
					amountTaxIncoming = amountIncludingTax;
				}
				
				if (accountTaxOutgoing != null) {
					amountTaxOutgoing = amountIncludingTax;
				}
			}
			// for each of the info fields, update the information text
			updateInfoField(infoExcludingTaxOutput, amountExcludingTax);
			updateInfoField(infoIncludingTaxOutput, amountIncludingTax);
			updateInfoField(infoTaxAmountIncomingOutput, amountTaxIncoming);
			updateInfoField(infoTaxAmountOutgoingOutput, amountTaxOutgoing);
		}
		catch (NumberFormatException e) {
			// null amounts indicate the wrong input
			// to the data processing functions.
			amountExcludingTax = null;
			amountIncludingTax = null;
			amountTaxIncoming = null;
			amountTaxOutgoing = null;
		}
	}
	
	/**
	 * Updates an info field with the given amount.
	 *
	 * @param infoField the component to update
	 * @param amount the amount to display
	 */
	private void updateInfoField(JLabel infoField, BigDecimal amount) {
		// The label is cleared first, so a null amount leaves it empty.
		infoField.setText("");
		if (amount != null) {
			infoField.setText(screenLocalization.amountToCurrencyString(amount));
		}
	}
	
	/**
	 * Collect the user input and construct the data structures through
	 * the factory which represent the described financial transaction.
	 *
	 * @return the new receipt
	 * @throws ReceiptDataException if the input data validation fails
	 */
	@Override
	public AbstractReceipt createYourReceiptNow() throws ReceiptDataException {
		// The checks run in this order and stop at the first failure, mostly moving focus to the
		// offending input before throwing: date, business year, tax account selection, tax mode,
		// description, amounts.
		Calendar c = dateInput.getCalendar();
		if (c == null) {
			dateInput.requestFocus();
			throw new ReceiptDataException(TextPool.getString("msgInvalidDate"));
		}
		// Dates outside the current business year are rejected with the same message as a missing
		// date.
		Date date = Date.getDate(c);
		if (!dataCenter.getBusinessYear().containsDate(date)) {
			dateInput.requestFocus();
			throw new ReceiptDataException(TextPool.getString("msgInvalidDate"));
		}
		
		// At least one tax account must be selected.
		if (taxIncomingInput.getSelectedAccount() == null && taxOutgoingInput
				.getSelectedAccount() == null) {
			taxIncomingInput.requestFocus();
			throw new ReceiptDataException(TextPool.getString("msgNoTaxAccountSelected"));
		}
		// Both tax accounts together are accepted only with a net amount (index 1); in gross and
		// tax-only modes this combination throws.
		if (taxIncomingInput.getSelectedAccount() != null && taxOutgoingInput
				.getSelectedAccount() != null &&
				incudingExcludingTaxInput.getSelectedIndex() !=
						INCLUDING_EXCLUDING_LIST_INDEX_EXCLUDING) {
			throw new ReceiptDataException(TextPool.getString("msgInvalidTax"));
		}
		
		// The text is trimmed, so whitespace alone counts as empty, and the trimmed text is what
		// gets stored.
		String description = descriptionInput.getEditor().getItem().toString().trim();
		if (description.isEmpty()) {
			descriptionInput.requestFocus();
			throw new ReceiptDataException(TextPool.getString("msgInvalidDescription"));
		}
		
		// updateInfo leaves these fields null after an unparsable amount, which is reported here
		// without parsing again.
		if (amountExcludingTax == null || amountIncludingTax == null ||
				amountTaxIncoming == null) {
			amountInput.requestFocus();
			throw new ReceiptDataException(TextPool.getString("msgInvalidAmount"));
		}
		
		log.finer("Create Payment");
		DefaultPayment payment = null;
		// The mode picks the factory method; the gross and tax-only calls both pass
		// amountIncludingTax, which in tax-only mode holds the entered tax amount.
		int taxType = incudingExcludingTaxInput.getSelectedIndex();
		
		BookingAccount bookingAccount = bookingAccountInput.getSelectedAccount();
		TaxAccount taxAccountIncoming = taxIncomingInput.getSelectedAccount();
		TaxAccount taxAccountOutgoing = taxOutgoingInput.getSelectedAccount();
		
		if (taxType == INCLUDING_EXCLUDING_LIST_INDEX_INCLUDING) {
			payment = PaymentFactory.createPaymentFromAmountIncludingTax(
					bookingAccount, taxAccountIncoming, taxAccountOutgoing,
					amountIncludingTax, description);
		}
		if (taxType == INCLUDING_EXCLUDING_LIST_INDEX_EXCLUDING) {
			payment = PaymentFactory.createPaymentFromAmountExcludingTax(
					bookingAccount, taxAccountIncoming, taxAccountOutgoing,
					amountExcludingTax, description);
		}
		if (taxType == INCLUDING_EXCLUDING_LIST_INDEX_TAX_ONLY) {
			payment = PaymentFactory.createPaymentFromTaxOnlyAmount(
					bookingAccount, taxAccountIncoming, taxAccountOutgoing,
					amountIncludingTax, description);
		}
		
		// Compares the payment's gross amount with the expected total that setValuesFromImport may
		// have recorded.
		checkExpectedTotalAmount(payment.getAmountIncludingTax());
		
		// Create receipt with new receipt number
		log.finer("Create Simple Receipt");
		// The receipt number is read back from the info label's text, and the ID is trimmed.
		SimpleReceipt r = ReceiptFactory.createSimpleReceipt(
				Integer.parseInt(infoReceiptNoOutput.getText()),
				date, idInput.getText().trim(), payment);
		// Only a ticked unpaid box changes the paid flag here.
		if (unpaidInput.isSelected()) {
			r.setPaid(false);
		}
		
		// Remember a new or changed description,
		// unless a receipt template was selected
		Object selectedInDescriptionField = descriptionInput.getSelectedItem();
		// Template selections are skipped, so template descriptions stay out of the free
		// description list; any other text is added on each creation.
		if (!(selectedInDescriptionField instanceof SimpleReceiptTemplate)) {
			dataCenter.getReceiptDescriptionList().addToList(description);
		}
		return r;
	}
	
	@Override
	public void resetInputs() {
		// Clears the entry fields but keeps the date and the selected accounts for the next
		// receipt.
		unpaidInput.setSelected(false);
		amountInput.setText("");
		idInput.setText("");
		descriptionInput.setSelectedItem(null);
		descriptionInput.getEditor().setItem("");
		// Index 0 is the gross-amount mode.
		incudingExcludingTaxInput.setSelectedIndex(0);
		infoExcludingTaxOutput.setText("");
		infoIncludingTaxOutput.setText("");
		infoTaxAmountIncomingOutput.setText("");
		infoTaxAmountOutgoingOutput.setText("");
		
		// Focus goes to the first JTextField among the date chooser's child components, ready for
		// the next entry.
		Component[] allComponents = dateInput.getComponents();
		for (Component c : allComponents) {
			if (c instanceof JTextField) {
				c.requestFocus();
				break;
			}
		}
		
		// Reuse previous template if this option is enabled
		if (previousTemplate != null && SettingsManager.getInstance().doReuseReceiptTemplates()
				&& !dialogIsClosing()) {
			// Runs only when a template was picked, the settings enable reuse and the dialog is
			// not closing.
			setValuesFromTemplate(previousTemplate);
			setValuesFromTemplate(previousTemplate);
		}
		// Re-calculate displayed values
		updateInfo();
	}
	
	@Override
	public boolean hasUnsavedInput() {
		// Only the amount, description and ID count as unsaved input; date, accounts, tags and the
		// unpaid box do not.
		return (!amountInput.getText().isEmpty() ||
				!descriptionInput.getEditor().getItem().toString().isEmpty() ||
				!idInput.getText().isEmpty());
	}
	
	@Override
	public void setReceiptContents(Receipt r) {
		// Without an original receipt, no change marking is done.
		setReceiptContents(r, null);
	}
	
	@Override
	public void setReceiptContents(Receipt r, Receipt original) {
		// Only a SimpleReceipt is accepted: the assert documents this, and the cast below fails
		// for other types.
		assert r instanceof SimpleReceipt : "SimpleReceiptInput editing wrong receipt type";
		SimpleReceipt sr = (SimpleReceipt) r;
		
		// Remove myself as a listener so that the receipt number of
		// the edited receipt is not overwritten
		dataCenter.getReceiptNumberManager().removeReceiptNumberListener(this);
		
		// Receipt number
		infoReceiptNoOutput.setText(Integer.toString(r.getNumber()));
		
		// Receipt date
		Calendar c = Calendar.getInstance();
		// java.util.Calendar months start at 0, so the receipt's month is reduced by one; the
		// time-of-day fields keep the current time from getInstance.
		c.set(r.getDate().getYear(), r.getDate().getMonth() - 1, r.getDate()
				.getDay());
		dateInput.setCalendar(c);
		
		// Receipt state and textual contents
		unpaidInput.setSelected(!r.isPaid());
		idInput.setText(r.getId());
		descriptionInput.getEditor().setItem(r.getReceiptDescription());
		
		// Account contents
		taxAccountEnabler.setSuspended(true);
		
		// A hidden account is missing from the filtered list, so the selector switches to the full
		// list before selecting it; updateSelectionComponents later restores the filtered lists.
		BookingAccount oldAccount = sr.getBookingAccount();
		if (oldAccount != null && !oldAccount.isVisible()) {
			bookingAccountList = dataCenter
					.getBookingAccountList();
			bookingAccountInput.setAccountList(bookingAccountList);
		}
		bookingAccountInput.setSelectedAccount(oldAccount);
		
		TaxAccount oldTaxAccountIncoming = sr.getTaxAccountIncoming();
		// The false flag includes hidden tax accounts, so a hidden incoming tax account can still
		// be selected and shown.
		if (oldTaxAccountIncoming != null && !oldTaxAccountIncoming.isVisible()) {
			taxAccountIncomingList = TaxAccountFilter.getIncomingTaxAccounts(
							dataCenter, false);
			taxIncomingInput.setAccountList(taxAccountIncomingList);
		}
		taxIncomingInput.setSelectedAccount(oldTaxAccountIncoming);
		
		TaxAccount oldTaxAccountOutgoing = sr.getTaxAccountOutgoing();
		// Same handling for a hidden outgoing tax account.
		if (oldTaxAccountOutgoing != null && !oldTaxAccountOutgoing.isVisible()) {
			taxAccountOutgoingList = TaxAccountFilter.getOutgoingTaxAccounts(
							dataCenter, false);
			taxOutgoingInput.setAccountList(taxAccountOutgoingList);
		}
		taxOutgoingInput.setSelectedAccount(oldTaxAccountOutgoing);
		
		// The mode follows the rules createYourReceiptNow enforces: a zero net amount means
		// tax-only, two tax accounts mean a net amount, and anything else a gross amount.
		if (Numbers.isZero(sr.getAmountExcludingTax())) {
			amountInput.setText(screenLocalization.amountToPlainString(sr.getAmountIncludingTax(), false));
			incudingExcludingTaxInput.setSelectedIndex(INCLUDING_EXCLUDING_LIST_INDEX_TAX_ONLY);
		}
		else if (oldTaxAccountIncoming != null &&
				oldTaxAccountOutgoing != null) {
			amountInput.setText(screenLocalization.amountToPlainString(sr.getAmountExcludingTax(), false));
			incudingExcludingTaxInput.setSelectedIndex(INCLUDING_EXCLUDING_LIST_INDEX_EXCLUDING);
		}
		else {
			amountInput.setText(screenLocalization.amountToPlainString(sr.getAmountIncludingTax(), false));
			incudingExcludingTaxInput.setSelectedIndex(INCLUDING_EXCLUDING_LIST_INDEX_INCLUDING);
		}
		
		// Visual information about changed values in the copy receipt
		if (original != null) {
			// The original is cast too, so it must also be a SimpleReceipt; each input's border is
			// marked when its value differs from the original.
			SimpleReceipt originalReceipt = (SimpleReceipt) original;
			
			markChanges(dateInput, defaultBorderDateChooser,
					!original.getDate().equals(r.getDate()));
			markChanges(idInput, defaultBorderIdInput,
					!original.getId().equals(r.getId()));
			markChanges(bookingAccountInput, defaultBorderBookingAccount,
					!original.getAllBookingAccountNumbers().equals(r
							.getAllBookingAccountNumbers()));
			markChanges(taxIncomingInput, defaultBorderTaxIncomingAccount, !
					Account.accountsEqual(originalReceipt.getTaxAccountIncoming(),
							sr.getTaxAccountIncoming()));
			markChanges(taxOutgoingInput, defaultBorderTaxOutgoingAccount, !
					Account.accountsEqual(originalReceipt.getTaxAccountOutgoing(),
							sr.getTaxAccountOutgoing()));
			markChanges(descriptionInput, defaultBorderDescriptionInput,
					!original.getReceiptDescription()
					.equals(r.getReceiptDescription()));
			
			// The amount field is marked when the payments taken from each receipt via
			// CollectionUtils.anyOf compare unequal.
			Payment originalPayment = (Payment) CollectionUtils.anyOf(originalReceipt.getPayments()).get();
			Payment receiptPayment = (Payment) CollectionUtils.anyOf(sr.getPayments()).get();
			markChanges(amountInput, defaultBorderAmountInput, originalPayment.compareTo(receiptPayment)
					!= 0);
		}
		
		// Now update ID checker via icon validation panel
		idChecker.removeReceiptId(r);
		// The ID panel is re-evaluated only after the receipt's own ID has been removed from the
		// checker.
		idInputPanel.update();
		
		// Resume the tax account enabler unless a changed copy is shown
		if (r == original || original == null) {
			taxAccountEnabler.setSuspended(false);
		}
		// Now adjust selections in the tax account
		taxAccountEnabler.init(false);
	}
	
	@SuppressFBWarnings(value = "SF_SWITCH_NO_DEFAULT",
			justification = "There is no implicit default in this switch")
	@Override
	List<DefaultPayment> getPaymentsChain() {
		// Returns a one-element list with the payment built from the current inputs, or null when
		// the amount does not parse, the description is empty or no mode is selected; unlike
		// createYourReceiptNow, the description is not trimmed.
		String text = null;
		DefaultPayment p = null;
		BookingAccount bookingAccount = null;
		TaxAccount taxAccountIncoming = null;
		TaxAccount taxAccountOutgoing = null;
		
		try {
			bookingAccount = bookingAccountInput.getSelectedAccount();
			taxAccountIncoming = taxIncomingInput.getSelectedAccount();
			taxAccountOutgoing = taxOutgoingInput.getSelectedAccount();
			// Uses the same comma-to-dot parsing as updateInfo; a failure returns null from the
			// catch block.
			BigDecimal amount = new BigDecimal(amountInput.getText().replace(",", "."));
			text = descriptionInput.getEditor().getItem().toString();
			
			switch (incudingExcludingTaxInput.getSelectedIndex()) {
				case INCLUDING_EXCLUDING_LIST_INDEX_INCLUDING -> p =
						PaymentFactory.createPaymentFromAmountIncludingTax(bookingAccount,
						taxAccountIncoming, taxAccountOutgoing, amount, text);
				case INCLUDING_EXCLUDING_LIST_INDEX_EXCLUDING -> p =
						PaymentFactory.createPaymentFromAmountExcludingTax(bookingAccount,
						taxAccountIncoming, taxAccountOutgoing, amount, text);
				case INCLUDING_EXCLUDING_LIST_INDEX_TAX_ONLY -> p =
						PaymentFactory.createPaymentFromTaxOnlyAmount(bookingAccount,
						taxAccountIncoming, taxAccountOutgoing, amount, text);
				// An index outside the three modes leaves p null, which gives a null result.
				default -> {
				}
			}
		}
		catch (NumberFormatException e) {
			return null;
		}
		if (text.isEmpty()) {
			return null;
		}
		if (p != null) {
			List<DefaultPayment> result = new ArrayList<>(1);
			result.add(p);
			return result;
		}
		return null;
	}
	
	@Override
	void setPaymentsChain(List<Payment> payments) {
		// Only a single payment is loaded; a null list or one of any other size leaves the inputs
		// untouched, and the booking account is not changed here.
		if (payments != null && payments.size() == 1) {
			Payment p = payments.get(0);
			descriptionInput.getEditor().setItem(p.getText());
			taxIncomingInput.setSelectedAccount(p.getTaxAccountIncoming());
			taxOutgoingInput.setSelectedAccount(p.getTaxAccountOutgoing());
			// A zero net amount selects tax-only, a payment whose original amount excluded tax
			// selects the net mode, and anything else selects the gross mode.
			if (Numbers.isZero(p.getAmountExcludingTax())) {
				amountInput.setText(screenLocalization.amountToPlainString(p.getAmountIncludingTax(), false));
				incudingExcludingTaxInput.setSelectedIndex(INCLUDING_EXCLUDING_LIST_INDEX_TAX_ONLY);
			}
			else if (p.getAmount().taxIsExcludedInOriginalAmount()) {
				amountInput.setText(screenLocalization.amountToPlainString(p.getAmountExcludingTax(), false));
				incudingExcludingTaxInput.setSelectedIndex(INCLUDING_EXCLUDING_LIST_INDEX_EXCLUDING);
			}
			else {
				amountInput.setText(screenLocalization.amountToPlainString(p.getAmountIncludingTax(), false));
				incudingExcludingTaxInput.setSelectedIndex(INCLUDING_EXCLUDING_LIST_INDEX_INCLUDING);
			}
			// Recomputes the cached amounts and re-initialises the tax account enabler after
			// loading.
			updateInfo();
			taxAccountEnabler.init(false);
			return;
		}
	}
	
	@Override
	void setEditMode(boolean canEditDate, boolean canEditText,
			boolean canEditPayments, boolean canEditPaidState) {
		// canEditText covers description and ID; canEditPayments covers amount, tax mode and all
		// three account selectors; canEditPaidState covers only the unpaid box.
		dateInput.setEnabled(canEditDate);
		descriptionInput.setEnabled(canEditText);
		idInput.setEnabled(canEditText);
		amountInput.setEnabled(canEditPayments);
		taxIncomingInput.setEnabled(canEditPayments);
		taxOutgoingInput.setEnabled(canEditPayments);
		incudingExcludingTaxInput.setEnabled(canEditPayments);
		bookingAccountInput.setEnabled(canEditPayments);
		taxIncomingInput.setEnabled(canEditPayments);
		taxOutgoingInput.setEnabled(canEditPayments);
		unpaidInput.setEnabled(canEditPaidState);
	}
	
	@Override
	public void setDateInputValue(Calendar value) {
		// Null values and dates outside the business year are ignored, keeping the current date.
		if (value != null) {
			if (dataCenter.getBusinessYear().containsDate(Date.getDate(value))) {
				dateInput.setCalendar(value);
			}
		}
	}
	
	@Override
	public String toString() {
		// Fixed display name for this input type.
		return "Einfacher Beleg";
	}
	
	@Override
	public String getTitle() {
		return TextPool.getString("titleEditReceipt");
	}
	
	@Override
	void setMetaData(Object data, MetaDataItem type) {
		// Metadata feeds three inputs: an amount, cast to BigDecimal, into the amount field, a
		// holder into the description editor, and a purpose into the ID field; other types are
		// ignored.
		switch (type) {
			case META_AMOUNT:
				amountInput.setText(screenLocalization.amountToPlainString((BigDecimal)data, false));
				break;
			case META_HOLDER:
				descriptionInput.getEditor().setItem(data);
				break;
			case META_PURPOSE:
				idInput.setText(data.toString());
				break;
			default:
				break;
		}
	}
	
	@Override
	protected Calendar getSelectedDate() {
		// Null when the date chooser holds no date.
		return dateInput.getCalendar();
	}
	
	// Specific methods on top of the AbstractReceiptInput operations
	
	/**
	 * Update accounts in the data selection components,
	 * probably because of changing which accounts are visible
	 * for the user.
	 */
	@Override
	public void updateSelectionComponents() {
		// Rebuilds the visible-only lists, replacing the full lists that setReceiptContents may
		// have installed for hidden accounts.
		bookingAccountList = dataCenter.getBookingAccountList()
				.getFilteredList();
		taxAccountIncomingList = TaxAccountFilter.getIncomingTaxAccounts(dataCenter, true);
		taxAccountOutgoingList = TaxAccountFilter.getOutgoingTaxAccounts(dataCenter, true);
		
		bookingAccountInput.setAccountList(bookingAccountList);
		taxIncomingInput.setAccountList(taxAccountIncomingList);
		taxOutgoingInput.setAccountList(taxAccountOutgoingList);
	}
	
	@Override
	public boolean isEditorFor(Receipt r) {
		// Matches the SimpleReceipt assertion in setReceiptContents.
		return r instanceof SimpleReceipt;
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		// The tax account enabler is only active while enabled.
		taxAccountEnabler.setSuspended(!enabled);
		// Disabling turns off every child component and disables the tax selectors explicitly as
		// well; enabling only resumes the tax account enabler and re-enables no components here.
		if (!enabled) {
			GuiTools.setAllComponentsEnabled(this, false);
			taxIncomingInput.setEnabled(false);
			taxOutgoingInput.setEnabled(false);
		}
	}
	
	@Override
	public Class<? extends ReceiptTemplate> getTemplateClass() {
		return SimpleReceiptTemplate.class;
	}

}
