/*
 * Matches receipts whose own description, or the text of any of their payments, contains the typed
 * text, ignoring case. A TextFieldInputUpdater keeps searchText in step with the field.
 * selectReceipt uses searchText, while getDescription and getSearcherSettings read the field
 * directly. Loading settings sets both, and copying copies both together with the inversion flag.
 */
package de.fenbebex.eur.gui.search;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.Receipt;
import de.fenbebex.eur.receipt.payment.Payment;
import de.fenbebex.guitools.events.TextFieldInputUpdater;

import java.awt.BorderLayout;
import java.util.Collection;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JTextField;

import org.apache.commons.lang3.StringUtils;

/**
 * Class for selecting receipts by their description.
 */
@Searcher(
		index = 6,
		attribute = "description"
)
public class DescriptionReceiptSearcher extends AbstractReceiptSearcher {
	/**
	 * Settings key of the search text.
	 */
	private static final String ATTRIBUTE_TEXT = "text";
	private JTextField inputSearchText;
	/**
	 * Starts empty; containsIgnoreCase finds an empty search text in any non-null string, so every
	 * receipt with a description matches.
	 */
	private String searchText = "";
	
	public DescriptionReceiptSearcher(DataCenter dataCenter) {
		super(dataCenter);
		createComponentTree();
		connectListeners();
	}
	
	private void createComponentTree() {
		inputSearchText = new JTextField(20);
		setLayout(new BorderLayout(10, 0));
		add(BorderLayout.WEST, new JLabel(TextPool.getString("labelSearchContains")));
		add(BorderLayout.CENTER, inputSearchText);
	}
	
	private void connectListeners() {
		// The callback copies the field's whole text into searchText.
		new TextFieldInputUpdater(inputSearchText, (textField) -> searchText = textField.getText());
	}
	
	@Override
	public boolean selectReceipt(Receipt r) {
		// test description of receipt itself
		String receiptDescription = r.getReceiptDescription();
		// containsIgnoreCase returns false for a null description, so such receipts fall through
		// to the payment check; for example, "Rent" is found in "rent march".
		if(StringUtils.containsIgnoreCase(receiptDescription, searchText))
			return true;
		// test descriptions of the payments of the receipt
		Collection<Payment> payments = r.getPayments();
		for(Payment p: payments) {
			String paymentDescription = p.getText();
			// Payments without text are skipped instead of being passed as null.
			if(paymentDescription != null && StringUtils.containsIgnoreCase(paymentDescription, searchText))
				return true;
		}
		return false;
	}
	
	@Override
	public String getDescription(LocalizationManager localizationManager) {
		return super.getDescription(localizationManager) + TextPool.getString("labelDescription") + " " + TextPool.getString("labelSearchContains") + " \"" + inputSearchText.getText() + "\"";
	}
	
	@Override
	public AbstractReceiptSearcher getCopy() {
		DescriptionReceiptSearcher result = new DescriptionReceiptSearcher(getDataCenter());
		// The field and the cached text are both copied, so the copy matches at once without
		// relying on the updater.
		result.inputSearchText.setText(inputSearchText.getText());
		result.searchText = searchText;
		result.setInverted(isInverted());
		return result;
	}
	
	@Override
	public Map<String, String> getSearcherSettings() {
		Map<String, String> result = super.getSearcherSettings();
		// The text is taken from the field, which the updater mirrors into searchText.
		result.put(ATTRIBUTE_TEXT, inputSearchText.getText());
		return result;
	}

	@Override
	void putSearcherSettings(Map<String, String> attributes) {
		if(!hasCorrectTypeAttribute(attributes))
			return;
		
		String text = attributes.get(ATTRIBUTE_TEXT);
		if(text != null) {
			// Both the cached text and the field are set, so matching and display agree
			// immediately.
			searchText = text;
			inputSearchText.setText(text);
		}
	}
}
