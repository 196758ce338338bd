package de.fenbebex.eur.gui.actions;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.Tax;
import de.fenbebex.eur.data.TaxList;
import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.eur.gui.PaymentTemplateSettingsPanel;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.PaymentTemplate;
import de.fenbebex.eur.receipt.Receipt;
import de.fenbebex.eur.receipt.SimpleReceipt;
import de.fenbebex.guitools.StandardDialog;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.MutableComboBoxModel;

/**
 * Builds a new payment template from a receipt and adds it to the given list once the user
 * confirms it.
 */
public class ActionPaymentTemplateFromReceipt extends AbstractAction {

	private Frame parent;
	private Receipt receipt;
	private MutableComboBoxModel templateList;

	public ActionPaymentTemplateFromReceipt(Frame parent, 
			Receipt receipt, MutableComboBoxModel templateList) {
		super(TextPool.getString("menuPopupNewPaymentTemplateFromReceipt"));
		putValue(SMALL_ICON, JesIcons.iconTemplate);
		this.parent = parent;
		this.receipt = receipt;
		this.templateList = templateList;
		// If the receipt is not a simple receipt, this action is not enabled.
		setEnabled(receipt instanceof SimpleReceipt);
	}
	
	public void actionPerformed(ActionEvent event) {
		// Construct the template.
		PaymentTemplate template = new PaymentTemplate(
				TextPool.getString("titleNewPaymentTemplate"));

		// Only the SimpleReceipt class is currently fit to deliver the
		// data for the payment template.
		if (receipt instanceof SimpleReceipt) {
			SimpleReceipt simpleReceipt = (SimpleReceipt)receipt;
			template.setAccountNumber(
					simpleReceipt.getAccount());
			template.setAmount(
					simpleReceipt.getAmountIncludingTax());
			template.setDescription(
					simpleReceipt.getReceiptDescription());
			// The template gets the amount including tax, so this setting must stay in line with
			// getAmountIncludingTax above.
			template.setIncludingExcludingTax(
					0);
			// To map the tax key to a tax ID, lookup receipt's tax
			// key in data center's tax list.
			TaxList taxList = DataCenter.getInstance().getTaxList();
			// The loop does not stop at the first match, so if several taxes share the key the
			// last one wins; if none matches, no tax ID is set.
			for (Tax tax : taxList) {
				if (simpleReceipt.getTaxKey().equals(tax.getTaxKey())) {
					template.setTaxID(
							tax.getID());
				}
			}
		}

		// Show the configuration dialog.
		PaymentTemplateSettingsPanel panel = new PaymentTemplateSettingsPanel();
		panel.setTemplate(template);
		StandardDialog dialog = new StandardDialog(
			parent,
			TextPool.getString("titleNewPaymentTemplate"),
			panel);
		dialog.setVisible(true);
		
		// 1: dialog was confirmed.
		if (dialog.getResult() == 1) {
			// Data is copied into the template and the template is added to the list only on
			// confirm; otherwise it is thrown away.
			panel.saveToTemplate(template);
			templateList.addElement(template);
		}
	}

}
