/*
 * Search panel that selects receipts whose amount, including or excluding tax, is less than,
 * greater than or equal to an entered value. Listeners on the two combo boxes and the text field
 * keep three fields in step with the UI. These are the amount kind, the comparison and the parsed
 * amount, and selectReceipt reads only these fields. getSearcherSettings and putSearcherSettings
 * turn the amount text and the relation into string map entries and back. getCopy rebuilds a fresh
 * panel with the same state.
 */
package de.fenbebex.eur.gui.search;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.EurConstants;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.data.LocalizationManagerFactory;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.Receipt;
import de.fenbebex.eur.receipt.ReceiptInfo;
import de.fenbebex.guitools.components.JFloatField;
import de.fenbebex.guitools.events.TextFieldInputUpdater;
import de.fenbebex.tools.Numbers;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.math.BigDecimal;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Searcher for an amount (including or excluding tax) being less/greater/equal
 * than some amount value
 */
@Searcher(index  = 10, attribute = "amount")
@SuppressFBWarnings({ "DE_MIGHT_IGNORE" })
public class AmountReceiptSearcher extends AbstractReceiptSearcher {
	// The key for the raw amount text in the settings map.
	private static final String ATTRIBUTE_AMOUNT = "amount";
	// The key for the relation, stored in the form given by CompareRelation.toXmlValue.
	private static final String ATTRIBUTE_RELATION = "relation";

	private JComboBox<TaxInclExcl> inputInclExclTax;
	private JComboBox<CompareRelation> inputLtGtEq;
	private JFloatField inputAmount;

	// Decides which receipt value selectReceipt compares, and it is switched by the
	// including/excluding tax combo box.
	private ReceiptInfo receiptInfoID = ReceiptInfo.GET_INFO_RECEIPT_AMOUNT_INCLUDING_TAX;
	private CompareRelation selectedLtGtEq = CompareRelation.LESS_THAN;
	// Stays null while the field holds text that BigDecimal cannot parse, and then no receipt
	// matches.
	private BigDecimal amountEntered;

	/**
	 * Constructor
	 * @param dataCenter
	 */
	public AmountReceiptSearcher(DataCenter dataCenter) {
		super(dataCenter);

		createComponentTree();
		connectListeners();
	}
	private void createComponentTree() {
		inputAmount = new JFloatField(14);
		inputAmount.setHorizontalAlignment(SwingConstants.RIGHT);
		// The field uses the decimal separator from the screen localization.
		inputAmount.setDecimalSeparator(JFloatField.DecimalSeparator.fromString(LocalizationManagerFactory.getScreenLocalization(getDataCenter()).getDecimalSeparator().getSeparator()));
		inputInclExclTax = new JComboBox<>(TaxInclExcl.values());
		// CompareRelation titles are set before the combo box is built, so its items show the
		// localized labels.
		setCompareRelationTitles();
		inputLtGtEq = new JComboBox<>(CompareRelation.values());

		JPanel selectorPanel = new JPanel(new GridLayout(1, 2, 10, 0));
		selectorPanel.add(inputInclExclTax);
		selectorPanel.add(inputLtGtEq);
		JPanel amountPanel = new JPanel(new BorderLayout(5, 0));
		amountPanel.add(BorderLayout.WEST, inputAmount);
		amountPanel.add(BorderLayout.CENTER, new JLabel(getDataCenter().getCurrency()));

		setLayout(new BorderLayout(10, 0));
		add(BorderLayout.WEST, selectorPanel);
		add(BorderLayout.CENTER, amountPanel);
		add(BorderLayout.EAST, Box.createHorizontalGlue());
	}
	private void setCompareRelationTitles() {
		String labels[] = TextPool.getArray("SEARCH_RELATION_AMOUNT_LT_GT_EQ");
		CompareRelation.setTitles(labels);
	}
	private void connectListeners() {
		// input
		inputInclExclTax.addItemListener(e -> {
			// Maps the selected tax choice to the ReceiptInfo key used in selectReceipt.
			switch ((TaxInclExcl)inputInclExclTax.getSelectedItem()) {
			case INCLUDING_TAX:
				receiptInfoID = ReceiptInfo.GET_INFO_RECEIPT_AMOUNT_INCLUDING_TAX;
				break;
			case EXCLUDING_TAX:
				receiptInfoID = ReceiptInfo.GET_INFO_RECEIPT_AMOUNT_EXCLUDING_TAX;
				break;
			default:
				break;
			}
		});
		inputLtGtEq.addItemListener((e) -> {
			selectedLtGtEq = (CompareRelation) inputLtGtEq.getSelectedItem();
		});
		// On each text update the amount is reset to null and then parsed again, so empty or
		// non-numeric text leaves it null instead of keeping the last valid value.
		new TextFieldInputUpdater(inputAmount, (textField) -> {
			amountEntered = null;
			try {
				amountEntered = new BigDecimal(textField.getText());
			} catch (Exception e) {
			}
		});
	}

	@Override
	public boolean selectReceipt(Receipt r) {
		// Without a valid amount the searcher selects nothing.
		if (amountEntered == null) return false;
		BigDecimal receiptAmount = (BigDecimal) r.getReceiptInfo(receiptInfoID);
		// Receipts that provide no value for the chosen amount kind are never selected.
		if (receiptAmount == null) return false;
		switch (selectedLtGtEq) {
		case LESS_THAN:
			// compareTo ignores scale, so for example a receipt amount of 10.00 is EQUAL_TO an
			// entered 10, and LESS_THAN an entered 10.5.
			return receiptAmount.compareTo(amountEntered) < 0;
		case GREATER_THAN:
			return receiptAmount.compareTo(amountEntered) > 0;
		case EQUAL_TO:
			return receiptAmount.compareTo(amountEntered) == 0;
		default:
			return false;
		}
	}
	@Override
	public String getDescription(LocalizationManager localizationManager) {
		// The titles are static on CompareRelation and may have been replaced elsewhere, so they
		// are set again before toString is used.
		setCompareRelationTitles();
		return
		super.getDescription(localizationManager) +
		TextPool.getString("labelAmount") + " " +
		TextPool.getArray("SEARCH_RELATION_AMOUNT_INCL_EXCL")[inputInclExclTax.getSelectedIndex()] +
		" " + selectedLtGtEq.toString() + " " + (amountEntered == null ? inputAmount.getText() : localizationManager.amountToCurrencyString(amountEntered));
	}
	@Override
	public AbstractReceiptSearcher getCopy() {
		// The new instance builds its own components and listeners, and the selections, text and
		// derived fields are then copied into it.
		AmountReceiptSearcher result = new AmountReceiptSearcher(getDataCenter());
		result.inputInclExclTax.setSelectedIndex(inputInclExclTax.getSelectedIndex());
		result.inputLtGtEq.setSelectedIndex(inputLtGtEq.getSelectedIndex());
		result.inputAmount.setText(inputAmount.getText());
		// The derived fields are also assigned directly, so the copy matches even where setting
		// the combo boxes fires no listener.
		result.amountEntered = amountEntered;
		result.receiptInfoID = receiptInfoID;
		result.selectedLtGtEq = selectedLtGtEq;
		result.setInverted(isInverted());
		return result;
	}
	@Override
	public Map<String, String> getSearcherSettings() {
		Map<String, String> result = super.getSearcherSettings();
		result.put(ATTRIBUTE_AMOUNT, inputAmount.getText());
		// The relation is stored through toXmlValue and read back with fromXmlValue in
		// putSearcherSettings.
		result.put(ATTRIBUTE_RELATION, selectedLtGtEq.toXmlValue());
		return result;
	}
	@Override
	void putSearcherSettings(Map<String, String> attributes) {
		// Maps written by another searcher type are ignored, so this panel keeps its current
		// state.
		if (!hasCorrectTypeAttribute(attributes)) return;
		String amount = attributes.get(ATTRIBUTE_AMOUNT);
		if (amount != null) {
			// The map text goes into the field unchanged, while the value from
			// Numbers.getBigDecimalFromString drives matching.
			BigDecimal amountBigDecimal = Numbers.getBigDecimalFromString(amount, EurConstants.ZERO);
			amountEntered = amountBigDecimal;
			inputAmount.setText(amount);
		}
		String relationAsString = attributes.get(ATTRIBUTE_RELATION);
		CompareRelation relation = CompareRelation.fromXmlValue(relationAsString);
		// An unknown or missing relation leaves the current selection unchanged.
		if (relation != null) {
			selectedLtGtEq = relation;
			inputLtGtEq.setSelectedItem(relation);
		}
	}
}
