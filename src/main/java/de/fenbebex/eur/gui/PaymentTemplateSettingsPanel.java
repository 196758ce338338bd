/*
 * Edits a PaymentTemplate in a titled form with a name field and four optional values: account,
 * amount, tax and including/excluding tax. Each optional value has a checkbox that says whether
 * the template sets it. setTemplate copies a template into the controls, and saveToTemplate writes
 * them back, storing null for each unchecked value. Listeners keep the checkboxes in step with the
 * inputs. When an OK button is given, it is enabled only while the name is non-blank.
 */
package de.fenbebex.eur.gui;

import de.fenbebex.eur.accounts.gui.AccountComboBox;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.gui.TaxComboBox;
import de.fenbebex.eur.receipt.PaymentTemplate;
import de.fenbebex.guitools.AbstractStandardDialogPanel;
import de.fenbebex.guitools.GuiTools;
import de.fenbebex.guitools.validators.FloatValidator;
import de.fenbebex.guitools.validators.ValidatorHook;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class PaymentTemplateSettingsPanel extends AbstractStandardDialogPanel {

	/**
	 * A checked box means the template fixes the matching value; saveToTemplate writes null for
	 * each box left unchecked.
	 */
	private JCheckBox setAccount = new JCheckBox();
	private JCheckBox setAmount = new JCheckBox();
	private JCheckBox setTax = new JCheckBox();
	private JCheckBox setInclExclTax = new JCheckBox();
	
	private JTextField inputDescription;
	private AccountComboBox inputAccount;
	private JTextField inputAmount;
	private TaxComboBox inputTax;
	private JComboBox inputInclExclTax;
	
	/**
	 * Null after the no-argument constructor; the name listener checks for that and then changes
	 * nothing.
	 */
	private JButton okButton;
	
	public PaymentTemplateSettingsPanel() {
		super();
		createComponentTree();
	}
	
	/**
	 * this() builds the listeners before the button is stored, which still works because they read
	 * this field only when an event fires.
	 */
	public PaymentTemplateSettingsPanel(JButton okButton) {
		this();
		this.okButton = okButton;
	}

	private void createComponentTree() {
		inputDescription = new JTextField();
		inputDescription.getDocument().addDocumentListener(new DocumentListener() {
			private void setOkButton() {
				// A blank or whitespace-only name disables OK, e.g. "  " trims to "" and gives
				// false.
				boolean enabled = !inputDescription.getText().trim().isEmpty();
				if (okButton != null)
					okButton.setEnabled(enabled);
			}
			@Override
			public void removeUpdate(DocumentEvent e) {
				setOkButton();				
			}
			
			@Override
			public void insertUpdate(DocumentEvent e) {
				setOkButton();				
			}
			
			@Override
			public void changedUpdate(DocumentEvent e) {
				setOkButton();				
			}
		});
		
		inputAmount = new JTextField();
		new ValidatorHook(inputAmount, new FloatValidator(3, 2));
		inputAmount.getDocument().addDocumentListener(new DocumentListener() {
			private void setCheckboxState() {
				// Unlike the name, this is not trimmed: any text, even a single space, checks the
				// amount box, and emptying the field unchecks it.
				boolean checked = !inputAmount.getText().isEmpty();
				setAmount.setSelected(checked);
			}
			@Override
			public void removeUpdate(DocumentEvent e) {
				setCheckboxState();				
			}
			
			@Override
			public void insertUpdate(DocumentEvent e) {
				setCheckboxState();				
			}
			
			@Override
			public void changedUpdate(DocumentEvent e) {
				setCheckboxState();				
			}
		});
		
		GridBagLayout gbl = new GridBagLayout();
		this.setLayout(gbl);
		
		GuiTools.addComponent(this, gbl,
				new JLabel(TextPool.getString("labelName")), 1, 0, 1, 1, 0, 0);
		GuiTools.addComponent(this, gbl,
				inputDescription, 2, 0, 1, 1, 1, 0);
		
		setBorder(BorderFactory.createTitledBorder(
				TextPool.getString("titlePaymentTemplateSettings")));
		// Each optional value gets its own row from 1 to 4, with its checkbox, label and input
		// added under the same row number.
		GuiTools.addComponent(this, gbl, setAccount, 0, 1, 1, 1, 0, 0);
		GuiTools.addComponent(this, gbl, setAmount, 0, 2, 1, 1, 0, 0);
		GuiTools.addComponent(this, gbl, setTax, 0, 3, 1, 1, 0, 0);
		GuiTools.addComponent(this, gbl, setInclExclTax, 0, 4, 1, 1, 0, 0);
		
		GuiTools.addComponent(this, gbl, new JLabel(
				TextPool.getString("labelTemplateSetAccount")), 1, 1, 1, 1, 0, 0);
		GuiTools.addComponent(this, gbl, new JLabel(
				TextPool.getString("labelTemplateSetAmount")), 1, 2, 1, 1, 0, 0);
		GuiTools.addComponent(this, gbl, new JLabel(
				TextPool.getString("labelTemplateSetTax")), 1, 3, 1, 1, 0, 0);
		GuiTools.addComponent(this, gbl, new JLabel(
				TextPool.getString("labelTemplateSetInclExclTax")), 1, 4, 1, 1, 0, 0);
		
		// Picking an account, tax or including/excluding entry checks the matching box, so
		// choosing a value opts it into the template; only the user unchecks it.
		inputAccount = new AccountComboBox(DataCenter.getInstance().getAccountList());
		inputAccount.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				setAccount.setSelected(true);
			}
		});
		inputTax = new TaxComboBox(DataCenter.getInstance().getTaxList());
		inputTax.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				setTax.setSelected(true);				
			}
		});
		// The template stores the selected index, not the text, so the order of this array decides
		// what a stored value means.
		inputInclExclTax = new JComboBox<String>(TextPool.getArray("INCLUDING_EXCLUDING_TAX"));
		inputInclExclTax.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				setInclExclTax.setSelected(true);				
			}
		});
		GuiTools.addComponent(this, gbl, inputAccount, 2, 1, 1, 1, 1, 0);
		GuiTools.addComponent(this, gbl, inputAmount, 2, 2, 1, 1, 1, 0);
		GuiTools.addComponent(this, gbl, inputTax, 2, 3, 1, 1, 1, 0);
		GuiTools.addComponent(this, gbl, inputInclExclTax, 2, 4, 1, 1, 1, 0);
	}
	
	/**
	 * Throws on null. The checkboxes are set first, from which template values are non-null, and
	 * then only the inputs for present values are filled. The amount field is the exception: it is
	 * cleared when there is no amount, and its listener then leaves the amount box unchecked.
	 */
	public void setTemplate(PaymentTemplate template) {
		if (template == null) {
			throw new RuntimeException("Null reference to PaymentTemplate in " +
					getClass().getName() + ".setTemplate()");
		}
		inputDescription.setText(template.getDescription());
		
		setAccount.setSelected(template.getAccountNumber() != null);
		setAmount.setSelected(template.getAmount() != null);
		setTax.setSelected(template.getTaxID() != null);
		setInclExclTax.setSelected(template.getIncludingExcludingTax() != null);
		
		// With no account the combo keeps its previous selection, which saveToTemplate ignores
		// while the box stays unchecked.
		if (template.getAccountNumber() != null)
			inputAccount.setSelectedAccount(template.getAccountNumber());
		// toPlainString avoids exponent notation, e.g. a BigDecimal of 1E+3 is shown as 1000.
		if (template.getAmount() != null)
			inputAmount.setText(template.getAmount().toPlainString());
		else
			inputAmount.setText("");
		
		if (template.getTaxID() != null)
			inputTax.setSelectedTax(template.getTaxID());
		if (template.getIncludingExcludingTax() != null)
			inputInclExclTax.setSelectedIndex(template.getIncludingExcludingTax());
	}
	
	/**
	 * Switches every checkbox and input together; the OK button and the panel itself are not
	 * touched.
	 */
	public void setPanelEnabled(boolean enabled) {
		setAccount.setEnabled(enabled);
		setAmount.setEnabled(enabled);
		setTax.setEnabled(enabled);
		setInclExclTax.setEnabled(enabled);
		
		inputDescription.setEnabled(enabled);
		inputAccount.setEnabled(enabled);
		inputAmount.setEnabled(enabled);
		inputTax.setEnabled(enabled);
		inputInclExclTax.setEnabled(enabled);
	}
	
	public void saveToTemplate(PaymentTemplate template) {
		if (template == null) {
			throw new RuntimeException("Null reference to PaymentTemplate in " +
					getClass().getName() + ".saveToTemplate()");
		}
		
		// A blank name leaves the template's existing description as it is instead of clearing it.
		String description = inputDescription.getText().trim();
		if (!description.isEmpty())
			template.setDescription(description);

		if (setAccount.isSelected())
			template.setAccountNumber(inputAccount.getSelectedAccountNumber());
		else
			template.setAccountNumber(null);
		
		// The field text is parsed as a BigDecimal, e.g. "12.50" becomes 12.50 with scale 2.
		if (setAmount.isSelected())
			template.setAmount(new BigDecimal(inputAmount.getText()));
		else
			template.setAmount(null);
		
		if (setTax.isSelected())
			template.setTaxID(inputTax.getSelectedTax().getID());
		else
			template.setTaxID(null);
		
		// Stores the combo index, e.g. 0 for the first entry of INCLUDING_EXCLUDING_TAX.
		if (setInclExclTax.isSelected())
			template.setIncludingExcludingTax(inputInclExclTax.getSelectedIndex());
		else
			template.setIncludingExcludingTax(null);
	}

}
