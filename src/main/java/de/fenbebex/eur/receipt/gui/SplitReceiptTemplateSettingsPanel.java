/*
 * A Swing panel that edits a split receipt template. setTemplate copies the template's values into
 * the input components, and saveToTemplate writes the edited values back; both reject a null
 * template or one that is not a SplitReceiptTemplate. The constructor runs createComponentTree,
 * which builds every component, so all other methods depend on it having run first. The receipt
 * ID, tag list and paid state are optional fields, each paired with a checkbox. When a checkbox is
 * cleared, that field is stored as null.
 */
package de.fenbebex.eur.receipt.gui;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.gui.ReceiptTemplateSettingsPanel;
import de.fenbebex.eur.gui.SimpleNonEmptyIconValidationPanel;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.ReceiptTemplate;
import de.fenbebex.eur.receipt.SplitReceiptTemplate;
import de.fenbebex.eur.receipt.payment.Payment;
import de.fenbebex.guitools.GuiTools;
import de.fenbebex.guitools.components.IconValidationPanel;
import de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel;
import de.fenbebex.guitools.events.TextFieldInputUpdater;
import de.fenbebex.guitools.taglist.JTaglistPanel;

import java.awt.GridBagLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Contains the Swing components for editing a SplitReceiptTemplate.
 * Implements the ReceiptTemplateSettingsPanel interface.
 */
public class SplitReceiptTemplateSettingsPanel extends AbstractStandardDialogPanel
		implements ReceiptTemplateSettingsPanel<SplitReceiptTemplate> {
	
	private JTextField inputDescription;
	private final JCheckBox askForAmounts = new JCheckBox(TextPool.getString("labelTemplateAskForAmounts"));
	private final JCheckBox setTaglist = new JCheckBox(TextPool.getString("labelTemplateSetTags"));
	private final JCheckBox setPaidState = new JCheckBox(TextPool.getString("labelTemplateSetPaidState"));
	private final JCheckBox setReceiptID = new JCheckBox(TextPool.getString("labelTemplateSetReceiptID"));
	private IndependentPaymentsInputPanel paymentsPanel;
	private JTaglistPanel taglistPanel;
	private JComboBox<String> inputPaidState;
	private JTextField inputReceiptID;

	/**
	 * Null when the two-argument constructor is used; the description listener checks for null
	 * before touching it.
	 */
	private JButton okButton;

	private final DataCenter dataCenter;

	private final JFrame parent;

	/**
	 * Constructs a new SplitReceiptTemplateSettingsPanel.
	 * @param parent The surrounding window.
	 * @param dataCenter The DataCenter.
	 */
	public SplitReceiptTemplateSettingsPanel(final JFrame parent, final DataCenter dataCenter) {
		this.parent = parent;
		this.dataCenter = dataCenter;
		createComponentTree();
	}

	/**
	 * Constructs a new SplitReceiptTemplateSettingsPanel.
	 * @param parent The surrounding window.
	 * @param dataCenter The DataCenter.
	 * @param okButton OK-button of the surrounding dialog, enabled only while the description is not blank.
	 */
	public SplitReceiptTemplateSettingsPanel(final JFrame parent, final DataCenter dataCenter,
			final JButton okButton) {
		this(parent, dataCenter);
		// Assigned only after this(...) has built the components, which works because the
		// description listener reads this field each time it fires instead of capturing it at
		// creation.
		this.okButton = okButton;
	}

	@Override
	public SplitReceiptTemplate createTemplate(final String description) {
		return new SplitReceiptTemplate(description);
	}

	@Override
	public void setTemplate(final SplitReceiptTemplate template) {
		ensureCorrectTemplate(template);
		inputDescription.setText(template.getDescription());
		paymentsPanel.setPaymentsChain(template.getPayments());
		askForAmounts.setSelected(template.doAskForAmounts());
		// A null value in the template means the template does not set that field, so the matching
		// checkbox is cleared.
		setReceiptID.setSelected(template.getReceiptID() != null);
		setTaglist.setSelected(template.getTaglist() != null);
		setPaidState.setSelected(template.getPaid() != null);
		// Cleared first so that tags from a previously shown template do not remain when this
		// template has no tags or different ones.
		taglistPanel.clear();
		if(template.getTaglist() != null)
			template.getTaglist().forEach(s -> taglistPanel.addTag(s));
		// When paid or receipt ID is null, the input keeps whatever it showed before;
		// saveToTemplate ignores it because the checkbox was just cleared.
		if(template.getPaid() != null) {
			// index 0 stands for "paid", index 1 for "not paid"
			inputPaidState.setSelectedIndex(template.getPaid() ? 0 : 1);
		}
		if(template.getReceiptID() != null) {
			inputReceiptID.setText(template.getReceiptID());
		}
	}

	@Override
	public void setPanelEnabled(final boolean enabled) {
		inputDescription.setEnabled(enabled);
		paymentsPanel.setEditMode(enabled);
		taglistPanel.setEnabled(enabled);
		askForAmounts.setEnabled(enabled);
		setReceiptID.setEnabled(enabled);
		setTaglist.setEnabled(enabled);
		setPaidState.setEnabled(enabled);
		inputPaidState.setEnabled(enabled);
		inputReceiptID.setEnabled(enabled);
	}

	@Override
	public void saveToTemplate(final SplitReceiptTemplate template) {
		ensureCorrectTemplate(template);
		String description = inputDescription.getText();
		// A blank description such as "  " leaves the template's existing description unchanged
		// instead of storing an empty name.
		if(!description.isBlank())
			template.setDescription(description);
		List<Payment> payments = paymentsPanel.getPayments();
		template.setPayments(payments);
		template.setAskForAmounts(askForAmounts.isSelected());
		if(setReceiptID.isSelected())
			template.setReceiptID(inputReceiptID.getText());
		else template.setReceiptID(null);
		if(setTaglist.isSelected())
			template.setTaglist(taglistPanel.getTags());
		else template.setTaglist(null);
		// Uses the same mapping as setTemplate: index 0 saves true, and any other index saves
		// false.
		if(setPaidState.isSelected())
			template.setPaid(inputPaidState.getSelectedIndex() == 0);
		else template.setPaid(null);
	}

	/**
	 * Throws a RuntimeException naming this class for a null template, and also names the actual
	 * class when the type is wrong.
	 */
	private void ensureCorrectTemplate(final ReceiptTemplate template) {
		if(template == null)
			throw new RuntimeException("Null reference to ReceiptTemplate in " + getClass().getName());
		if(!(template instanceof SplitReceiptTemplate))
			throw new RuntimeException("Wrong receipt template type in " + getClass().getName() + ": " +
					template.getClass().getName());
	}

	private void createComponentTree() {
		inputDescription = new JTextField();
		// Keeps the OK button enabled only while the description contains non-whitespace text; for
		// example, "  " disables it.
		new TextFieldInputUpdater(inputDescription, textField -> {
			boolean enabled = !inputDescription.getText().isBlank();
			if(okButton != null)
				okButton.setEnabled(enabled);
		});
		IconValidationPanel descriptionInputPanel = new SimpleNonEmptyIconValidationPanel(inputDescription);
		descriptionInputPanel.update();
		// Receives the data center's booking and tax account lists as the choices for each
		// payment.
		paymentsPanel = new IndependentPaymentsInputPanel(parent, dataCenter,
				dataCenter.getBookingAccountList(), dataCenter.getTaxAccountList());
		String[] paidStates = TextPool.getArray("RECEIPT_TEMPLATE_PAID_STATE");
		inputPaidState = new JComboBox<>(paidStates);
		inputReceiptID = new JTextField();
		taglistPanel = new JTaglistPanel();
		// Gives the tag aggregator the all-receipts group and a callback that passes the resulting
		// frequency data to the tag panel.
		dataCenter.getTagAggregator().feedFrequencyData(
				dataCenter.getReceiptGroupManager().getAllReceiptsGroup(),
				taglistPanel::setFrequencyData);
		JScrollPane taglistScrollPane = new JScrollPane(taglistPanel);
		GridBagLayout extraLayout = new GridBagLayout();
		JPanel extraPanel = new JPanel(extraLayout);
		GuiTools.addComponent(extraPanel, extraLayout, askForAmounts, 0, 0, 2, 1, 0.0, 0.0);
		GuiTools.addComponent(extraPanel, extraLayout, setPaidState, 3, 0, 1, 1, 0.0, 0.0);
		GuiTools.addComponent(extraPanel, extraLayout, inputPaidState, 4, 0, 1, 1, 1.0, 1.0);
		GuiTools.addComponent(extraPanel, extraLayout, setReceiptID, 0, 1, 1, 1, 0.0, 0.0);
		GuiTools.addComponent(extraPanel, extraLayout, inputReceiptID, 1, 1, 4, 1, 1.0, 1.0);
		GuiTools.addComponent(extraPanel, extraLayout, setTaglist, 0, 2, 1, 1, 0.0, 0.0);
		GuiTools.addComponent(extraPanel, extraLayout, taglistScrollPane, 1, 2, 4, 1, 1.0, 1.0);
		GridBagLayout layout = new GridBagLayout();
		setLayout(layout);
		setBorder(BorderFactory.createTitledBorder(TextPool.getString("titlePaymentTemplateSettings")));
		GuiTools.addComponent(this, layout, new JLabel(TextPool.getString("labelName")), 0, 0, 1, 1, 0.0, 0.0);
		GuiTools.addComponent(this, layout, descriptionInputPanel, 1, 0, 1, 1, 1.0, 0.0);
		GuiTools.addComponent(this, layout, paymentsPanel, 0, 1, 2, 1, 1.0, 0.7);
		GuiTools.addComponent(this, layout, extraPanel, 0, 2, 2, 1, 1.0, 0.3);
	}
}
