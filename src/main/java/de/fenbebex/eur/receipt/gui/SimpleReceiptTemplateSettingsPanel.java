/*
 * Edits a SimpleReceiptTemplate: for each optional receipt field, a checkbox says whether the
 * template sets that field, and the input beside it holds the value. setTemplate copies a template
 * into the checkboxes and inputs. saveToTemplate writes them back, storing null or calling a reset
 * method for every unticked field. Changing an account combo box, the tax-mode combo box or the
 * amount text ticks the matching checkbox through listeners. Both methods first check that the
 * template is a non-null SimpleReceiptTemplate.
 */
package de.fenbebex.eur.receipt.gui;

import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.accounts.TaxAccount;
import de.fenbebex.eur.accounts.TaxAccountFilter;
import de.fenbebex.eur.accounts.gui.AccountComboBox;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.LocalizationManagerFactory;
import de.fenbebex.eur.data.RecapitulativeStatementInfo;
import de.fenbebex.eur.data.RecapitulativeStatementType;
import de.fenbebex.eur.data.VatId;
import de.fenbebex.eur.data.VatIdManager;
import de.fenbebex.eur.data.gui.VatIdRenderer;
import de.fenbebex.eur.gui.ReceiptTemplateSettingsPanel;
import de.fenbebex.eur.gui.SimpleNonEmptyIconValidationPanel;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.ReceiptTemplate;
import de.fenbebex.eur.receipt.SimpleReceiptTemplate;
import de.fenbebex.guitools.GuiTools;
import de.fenbebex.guitools.components.IconValidationPanel;
import de.fenbebex.guitools.components.JFloatField;
import de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel;
import de.fenbebex.guitools.events.TextFieldInputUpdater;
import de.fenbebex.guitools.taglist.JTaglistPanel;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class SimpleReceiptTemplateSettingsPanel extends AbstractStandardDialogPanel implements ReceiptTemplateSettingsPanel<SimpleReceiptTemplate> {
	/**
	 * Each checkbox decides whether saveToTemplate copies the matching input into the template or
	 * clears that field.
	 */
	private final JCheckBox setBookingAccount = new JCheckBox(TextPool.getString("labelTemplateSetAccount"));
	private final JCheckBox setAmount = new JCheckBox(TextPool.getString("labelTemplateSetAmount"));
	private final JCheckBox setIncomingTaxAccount = new JCheckBox(TextPool.getString("labelTemplateSetTaxIncoming"));
	private final JCheckBox setOutgoingTaxAccount = new JCheckBox(TextPool.getString("labelTemplateSetTaxOutgoing"));
	private final JCheckBox setInclExclTax = new JCheckBox(TextPool.getString("labelTemplateSetInclExclTax"));
	private final JCheckBox setTaglist = new JCheckBox(TextPool.getString("labelTemplateSetTags"));
	private final JCheckBox setRecapStmtInfo = new JCheckBox(TextPool.getString("labelTemplateSetRecapStmtInfo"));
	private final JCheckBox setPaidState = new JCheckBox(TextPool.getString("labelTemplateSetPaidState"));
	private final JCheckBox setReceiptID = new JCheckBox(TextPool.getString("labelTemplateSetReceiptID"));
	private JTextField inputReceiptID;
	private JTextField inputDescription;
	private AccountComboBox<BookingAccount> inputBookingAccount;
	private JFloatField inputAmount;
	private AccountComboBox<TaxAccount> inputIncomingTax;
	private AccountComboBox<TaxAccount> inputOutgoingTax;
	private JComboBox<String> inputInclExclTax;
	private JTaglistPanel taglistPanel;
	/**
	 * Stays null with the one-argument constructor, and the description listener then enables
	 * nothing.
	 */
	private JButton okButton;
	private JComboBox<VatId> vatidInput;
	private JComboBox<RecapitulativeStatementType> typeInput;
	private JComboBox<String> inputPaidState;

	private final DataCenter dataCenter;
	
	public SimpleReceiptTemplateSettingsPanel(DataCenter dataCenter) {
		super();
		this.dataCenter = dataCenter;
		createComponentTree();
	}
	
	/**
	 * okButton is assigned after createComponentTree has run. This works because the description
	 * listener reads the field only when it fires, so the button's state changes only on a later
	 * edit of the description.
	 */
	public SimpleReceiptTemplateSettingsPanel(DataCenter dataCenter, JButton okButton) {
		this(dataCenter);
		this.okButton = okButton;
	}

	private void createComponentTree() {
		inputDescription = new JTextField();
		new TextFieldInputUpdater(inputDescription, (text)-> {
			// isBlank treats a description of only spaces as empty, so for example "  " disables
			// the OK button.
			boolean enabled = !inputDescription.getText().isBlank();
			if (okButton != null) {
				okButton.setEnabled(enabled);
			}
		});
		IconValidationPanel descriptionInputPanel = new SimpleNonEmptyIconValidationPanel(inputDescription);
		descriptionInputPanel.update();
		inputAmount = new JFloatField();
		// The amount field uses the decimal separator of the screen localization held by
		// dataCenter.
		inputAmount.setDecimalSeparator(JFloatField.DecimalSeparator.fromString(LocalizationManagerFactory.getScreenLocalization(dataCenter).getDecimalSeparator().getSeparator()));
		new TextFieldInputUpdater(inputAmount, (text)-> {
			// Typing an amount ticks setAmount, and clearing the field unticks it: for example
			// "12" ticks it and "" unticks it.
			boolean checked = !inputAmount.getText().isEmpty();
			setAmount.setSelected(checked);
		});
		GridBagLayout gbl = new GridBagLayout();
		setLayout(gbl);
		JPanel descPanel = new JPanel(new BorderLayout(10, 0));
		descPanel.add(BorderLayout.WEST, new JLabel(TextPool.getString("labelName")));
		descPanel.add(BorderLayout.CENTER, descriptionInputPanel);
		GuiTools.addComponent(this, gbl, descPanel, 0, 0, 2, 1, 0, 0);
		setBorder(BorderFactory.createTitledBorder(TextPool.getString("titlePaymentTemplateSettings")));
		// Each checkbox here gets the same row argument as its input added at the end of this
		// method (receipt ID 1 through tag list 9), which keeps each pair side by side.
		GuiTools.addComponent(this, gbl, setReceiptID, 0, 1, 1, 1, 0, 0);
		GuiTools.addComponent(this, gbl, setPaidState, 0, 2, 1, 1, 0, 0);
		GuiTools.addComponent(this, gbl, setBookingAccount, 0, 3, 1, 1, 0, 0);
		GuiTools.addComponent(this, gbl, setAmount, 0, 4, 1, 1, 0, 0);
		GuiTools.addComponent(this, gbl, setIncomingTaxAccount, 0, 5, 1, 1, 0, 0);
		GuiTools.addComponent(this, gbl, setOutgoingTaxAccount, 0, 6, 1, 1, 0, 0);
		GuiTools.addComponent(this, gbl, setInclExclTax, 0, 7, 1, 1, 0, 0);
		GuiTools.addComponent(this, gbl, setRecapStmtInfo, 0, 8, 1, 1, 0, 0);
		GuiTools.addComponent(this, gbl, setTaglist, 0, 9, 1, 2, 0, 0);
		inputReceiptID = new JTextField();
		inputBookingAccount = new AccountComboBox<>(dataCenter.getBookingAccountList(), false);
		// Picking a booking account ticks its checkbox, and the two tax combo boxes and the
		// tax-mode combo box below do the same for theirs.
		inputBookingAccount.addActionListener((e) -> setBookingAccount.setSelected(true));
		inputBookingAccount.setToolTipText(TextPool.getString("tooltipInputBookingAccount"));
		inputIncomingTax = new AccountComboBox<>(TaxAccountFilter.getIncomingTaxAccounts(dataCenter, true), true);
		inputIncomingTax.addActionListener((e) -> setIncomingTaxAccount.setSelected(true));
		inputIncomingTax.setToolTipText(TextPool.getString("tooltipInputTaxIncomingAccount"));
		inputOutgoingTax = new AccountComboBox<>(TaxAccountFilter.getOutgoingTaxAccounts(dataCenter, true), true);
		inputOutgoingTax.addActionListener((e) -> setOutgoingTaxAccount.setSelected(true));
		inputOutgoingTax.setToolTipText(TextPool.getString("tooltipInputTaxOutgoingAccount"));
		inputInclExclTax = new JComboBox<>(TextPool.getArray("INCLUDING_EXCLUDING_TAX"));
		inputInclExclTax.addActionListener((e)->setInclExclTax.setSelected(true));
		taglistPanel = new JTaglistPanel();
		// Tag frequencies are computed over the group of all receipts and handed to the tag panel
		// through the setFrequencyData callback.
		dataCenter.getTagAggregator().feedFrequencyData(dataCenter.getReceiptGroupManager().getAllReceiptsGroup(), taglistPanel::setFrequencyData);
		String[] paidStates = TextPool.getArray("RECEIPT_TEMPLATE_PAID_STATE");
		inputPaidState = new JComboBox<>(paidStates);
		// The VAT id list is copied into a Vector for the JComboBox constructor. The box is
		// editable, so an id not in the list can be typed.
		Vector<VatId> vatIdList = new Vector<>(VatIdManager.getInstance().getVatIdList());
		vatidInput = new JComboBox<>(vatIdList);
		vatidInput.setEditable(true);
		vatidInput.setRenderer(new VatIdRenderer());
		typeInput = new JComboBox<>(RecapitulativeStatementType.values());
		JPanel recapStmtPanel = new JPanel(new GridLayout(1,2, 10,0));
		recapStmtPanel.add(typeInput);
		recapStmtPanel.add(vatidInput);
		JScrollPane taglistScrollPane = new JScrollPane(taglistPanel);
		GuiTools.addComponent(this, gbl, inputReceiptID, 1, 1, 1, 1, 1, 0);
		GuiTools.addComponent(this, gbl, inputPaidState, 1, 2, 1, 1, 1, 0);
		GuiTools.addComponent(this, gbl, inputBookingAccount, 1, 3, 1, 1, 1, 0);
		GuiTools.addComponent(this, gbl, inputAmount, 1, 4, 1, 1, 1, 0);
		GuiTools.addComponent(this, gbl, inputIncomingTax, 1, 5, 1, 1, 1, 0);
		GuiTools.addComponent(this, gbl, inputOutgoingTax, 1, 6, 1, 1, 1, 0);
		GuiTools.addComponent(this, gbl, inputInclExclTax, 1, 7, 1, 1, 1, 0);
		GuiTools.addComponent(this, gbl, recapStmtPanel, 1, 8, 1, 1, 1, 0);
		GuiTools.addComponent(this, gbl, taglistScrollPane, 1, 9, 1, 2, 1, 1);
	}

	@Override
	public SimpleReceiptTemplate createTemplate(String description) {
		return new SimpleReceiptTemplate(description);
	}
	
	@Override
	public void setTemplate(SimpleReceiptTemplate template) {
		ensureCorrectTemplate(template);
		inputDescription.setText(template.getDescription());
		// These checkboxes follow whether each template field is non-null. The booking and tax
		// account checkboxes are set further down, after their combo boxes.
		setReceiptID.setSelected(template.getReceiptID() != null);
		setAmount.setSelected(template.getAmount() != null);
		setInclExclTax.setSelected(template.getIncludingExcludingTax() != null);
		setRecapStmtInfo.setSelected(template.getRecapStmtInfo() != null);
		setTaglist.setSelected(template.getTaglist() != null);
		setPaidState.setSelected(template.getPaid() != null);
		if (template.getReceiptID() != null) {
			inputReceiptID.setText(template.getReceiptID());
		}
		else {
			inputReceiptID.setText("");
		}
		// In each account branch the checkbox is set after the combo box. It then ends up matching
		// the template even if the selection change fires the action listener that ticks it.
		if (template.getBookingAccountNumber() != null) {
			inputBookingAccount.setSelectedAccount(template.getBookingAccountNumber().intValue());
			setBookingAccount.setSelected(true);
		}
		else {
			inputBookingAccount.setSelectedAccount(null);
			setBookingAccount.setSelected(false);
		}
		if (template.getAmount() != null) {
			inputAmount.setText(template.getAmount().toPlainString());
		}
		else {
			inputAmount.setText("");
		}
		if (template.getIncomingTaxAccount() != null) {
			inputIncomingTax.setSelectedAccount(template.getIncomingTaxAccount().intValue());
			setIncomingTaxAccount.setSelected(true);
		}
		else {
			inputIncomingTax.setSelectedAccount(null);
			setIncomingTaxAccount.setSelected(false);
		}
		if (template.getOutgoingTaxAccount() != null) {
			inputOutgoingTax.setSelectedAccount(template.getOutgoingTaxAccount().intValue());
			setOutgoingTaxAccount.setSelected(true);
		}
		else {
			inputOutgoingTax.setSelectedAccount(null);
			setOutgoingTaxAccount.setSelected(false);
		}
		if (template.getIncludingExcludingTax() != null) {
			// The stored value is an index into the INCLUDING_EXCLUDING_TAX text array, because
			// saveToTemplate writes getSelectedIndex. When the field is null the combo box keeps
			// its earlier selection, and only the unticked checkbox marks the field as unset.
			inputInclExclTax.setSelectedIndex(template.getIncludingExcludingTax());
		}
		// Cleared first so that tags from a template shown earlier do not remain.
		taglistPanel.clear();
		if (template.getTaglist() != null) {
			template.getTaglist().forEach(s -> taglistPanel.addTag(s));
		}
		if (template.getRecapStmtInfo() != null) {
			typeInput.setSelectedItem(template.getRecapStmtInfo().getType());
			// The VAT id goes into the editor rather than the selection, so an id missing from the
			// list still shows.
			vatidInput.getEditor().setItem(template.getRecapStmtInfo().getVatId());
		}
		else {
			typeInput.setSelectedIndex(0);
			vatidInput.getEditor().setItem("");
		}
		if (template.getPaid() != null) {
			// Index 0 means paid and 1 means unpaid, matching the ==0 test in saveToTemplate; for
			// example, getPaid() true selects index 0.
			inputPaidState.setSelectedIndex(template.getPaid() ? 0 : 1);
		}
	}
	
	/**
	 * okButton's enabled state is left as it is.
	 */
	@Override
	public void setPanelEnabled(boolean enabled) {
		setReceiptID.setEnabled(enabled);
		setBookingAccount.setEnabled(enabled);
		setAmount.setEnabled(enabled);
		setIncomingTaxAccount.setEnabled(enabled);
		setOutgoingTaxAccount.setEnabled(enabled);
		setInclExclTax.setEnabled(enabled);
		setTaglist.setEnabled(enabled);
		setRecapStmtInfo.setEnabled(enabled);
		setPaidState.setEnabled(enabled);
		inputDescription.setEnabled(enabled);
		inputReceiptID.setEnabled(enabled);
		inputBookingAccount.setEnabled(enabled);
		inputAmount.setEnabled(enabled);
		inputIncomingTax.setEnabled(enabled);
		inputOutgoingTax.setEnabled(enabled);
		inputInclExclTax.setEnabled(enabled);
		taglistPanel.setEnabled(enabled);
		vatidInput.setEnabled(enabled);
		typeInput.setEnabled(enabled);
		inputPaidState.setEnabled(enabled);		
	}
	
	@Override
	public void saveToTemplate(SimpleReceiptTemplate template) {
		ensureCorrectTemplate(template);
		String description = inputDescription.getText();
		// A blank description leaves the template's current description unchanged instead of
		// clearing it.
		if (!description.isBlank()) {
			template.setDescription(description);
		}
		String receiptID = inputReceiptID.getText();
		// The receipt ID is kept only when ticked and non-empty. The check is isEmpty, not
		// isBlank, so " " is stored while "" becomes null.
		if (setReceiptID.isSelected() && !receiptID.isEmpty()) {
			template.setReceiptID(receiptID);
		}
		else {
			template.setReceiptID(null);
		}
		if (setBookingAccount.isSelected()) {
			template.setBookingAccountNumber(inputBookingAccount.getSelectedAccountNumber());
		}
		else {
			template.setBookingAccountNumber(null);
		}
		if (setAmount.isSelected()) {
			// If the box is ticked while the text is empty or not parsable by BigDecimal, a
			// NumberFormatException is thrown. The fields after this one are then not written,
			// while those before it already are.
			template.setAmount(new BigDecimal(inputAmount.getText()));
		}
		else {
			template.setAmount(null);
		}
		if (setIncomingTaxAccount.isSelected()) {
			template.setIncomingTaxAccount(inputIncomingTax.getSelectedAccountNumber());
		}
		else {
			// Unticked tax accounts are cleared through reset methods rather than a null setter.
			template.resetIncomingTaxAccount();
		}
		if (setOutgoingTaxAccount.isSelected()) {
			template.setOutgoingTaxAccount(inputOutgoingTax.getSelectedAccountNumber());
		}
		else {
			template.resetOutgoingTaxAccount();
		}
		if (setInclExclTax.isSelected()) {
			template.setIncludingExcludingTax(inputInclExclTax.getSelectedIndex());
		}
		else {
			template.setIncludingExcludingTax(null);
		}
		if (setTaglist.isSelected()) {
			template.setTaglist(taglistPanel.getTags());
		}
		else {
			template.setTaglist(null);
		}
		if (setPaidState.isSelected()) {
			// Index 0 of RECEIPT_TEMPLATE_PAID_STATE stores true, and any other index stores
			// false.
			template.setPaid(inputPaidState.getSelectedIndex()==0);
		}
		else {
			template.setPaid(null);
		}
		if (setRecapStmtInfo.isSelected()) {
			RecapitulativeStatementType type = (RecapitulativeStatementType)typeInput.getSelectedItem();
			// toString on the editor item turns both a typed string and a picked VatId into the
			// stored id text.
			String vatId = vatidInput.getEditor().getItem().toString();
			RecapitulativeStatementInfo info = new RecapitulativeStatementInfo(vatId, type);
			template.setRecapStmtInfo(info);
		}
		else {
			template.setRecapStmtInfo(null);
		}
	}
	
	private void ensureCorrectTemplate(ReceiptTemplate template) {
		// Both public template methods call this first, so a null or wrong template type fails
		// with a RuntimeException before any field is read or written.
		if (template == null) {
			throw new RuntimeException( "Null reference to ReceiptTemplate in "+getClass().getName() );
		}
		if (!(template instanceof SimpleReceiptTemplate)) {
			throw new RuntimeException( "Wrong receipt template type in "+getClass().getName()+": "+template.getClass().getName() );
		}
	}
	
}
