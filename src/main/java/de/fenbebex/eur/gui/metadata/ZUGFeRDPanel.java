/*
 * Reads ZUGFeRD metadata from one file and offers it as opt-in values: an amount, plus a receipt
 * ID and a description picked from suggestion templates. Construction parses first and builds
 * widgets only if parsing succeeded; otherwise getComponent returns null so the caller can leave
 * the panel out. Templates come as CSV from the settings, get their ${name} variables filled from
 * the file's metadata, and are dropped when blank. Each getter returns its value only while the
 * matching checkbox is ticked, else null.
 */
package de.fenbebex.eur.gui.metadata;

import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.guitools.GuiTools;
import de.fenbebex.guitools.dialogs.StandardDialogPanel;

import java.awt.Component;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import org.apache.commons.text.StringSubstitutor;
import org.mustangproject.ZUGFeRD.ZUGFeRDImporter;

public class ZUGFeRDPanel extends JPanel implements StandardDialogPanel, MetaDataPanel {

	// layout constants
	private static final int COMBOBOX_LEFT_DISTANCE  = 22;
	private static final int INPUTS_VERTICAL_DISTANCE = 5;

	/**
	 * Null is allowed and yields a panel without data.
	 */
	private final String filename;

	// meta data
	private BigDecimal metaAmount;
	private JComboBox<String> metaReceiptIdInput;
	private ComboBoxModel<String> metaReceiptIdItems;
	private ComboBoxModel<String> metaDescriptionItems;
	private JComboBox<String> metaDescriptionInput;

	// status
	private JCheckBox checkboxAmount;
	private JCheckBox checkboxReceiptId;
	private JCheckBox checkboxDescription;
	/**
	 * Set only at the end of parseFile; createComponentTree and getComponent depend on it, so
	 * parseFile must run first.
	 */
	private boolean containsData;

	// utils
	private final LocalizationManager localizationManager;



	public ZUGFeRDPanel(String filename, LocalizationManager localizationManager) {

		this.filename = filename;
		this.localizationManager = localizationManager;

		parseFile();
		createComponentTree();

	}



	@Override
	public void dialogOpens() {
		// ignore
	}



	@Override
	public void saveDialogData() {
		// ignore
	}



	@Override
	public Component getComponent() {
		return containsData ? this : null;
	}



	@Override
	public String getTitle() {
		return GuiTools.shortenPathname(filename, 32, 1);
	}



	@Override
	public void setOkAction(Action okAction) {
		// we do not use that here
	}



	@Override
	public boolean mayBeCancelled() {
		return true;
	}



	@Override
	public void dispose() {
		// nothing to do here
	}



	private void parseFile() {

		containsData = false;
		if (filename == null) return;

		ZUGFeRDImporter zi = new ZUGFeRDImporter(filename);
		// Files the importer cannot parse leave containsData false and every model null.
		if (!zi.canParse()) return;

		if (zi.getAmount() != null) {
			// The amount string must be a decimal number for BigDecimal; a null amount leaves
			// metaAmount null, so no amount checkbox is built later.
			metaAmount = new BigDecimal(zi.getAmount());
		}

		// use suggestions

		// InvoiceId
		Map<String, String> variablesMap = MetaDataVariablesProvider.getVariablesMap(zi, ZUGFeRDVariablesProvider.class);
		StringSubstitutor substitutor = new StringSubstitutor(variablesMap);
		String suggestions = SettingsManager.getInstance().getZUGFeRDReceiptIdSuggestions();
		// Without stored suggestions the only template is "${InvoiceId}", filled with the
		// invoice's ID.
		List<String> suggestionsAsList = MetaDataUtils.getFromCsvString(suggestions, List.of("${" + ZUGFeRDVariablesProvider.InvoiceId.name() + "}"));
		metaReceiptIdItems = new DefaultComboBoxModel<>(processSuggestions(substitutor, suggestionsAsList));

		// Description
		suggestions = SettingsManager.getInstance().getZUGFeRDDescriptionSuggestions();
		suggestionsAsList = MetaDataUtils.getFromCsvString(suggestions, List.of("${" + ZUGFeRDVariablesProvider.Holder.name() + "}"));
		metaDescriptionItems = new DefaultComboBoxModel<>(processSuggestions(substitutor, suggestionsAsList));

		containsData = true;

	}



	/**
	 * Fills and trims each template, dropping blank results. E.g. if the Holder value is "", the
	 * template "${Holder}" becomes "" and is left out, while "${Unknown}" stays as literal text.
	 */
	private Vector<String> processSuggestions(StringSubstitutor substitutor, List<String> suggestions) {
		Vector<String> result = new Vector<>();
		for (String s : suggestions) {
			String item = substitutor.replace(s).trim();
			if (!item.isBlank()) {
				result.add(item);
			}
		}
		return result;
	}



	private void createComponentTree() {

		// without meta data there are no item models to show
		if (!containsData) return;

		setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleZUGFeRDData")));
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		if (metaAmount != null) {
			checkboxAmount = new JCheckBox(TextPool.getString("labelAmount") + ": " + localizationManager.amountToCurrencyString(metaAmount));
			checkboxAmount.setAlignmentX(Component.LEFT_ALIGNMENT);
			add(checkboxAmount);
			add(Box.createVerticalStrut(INPUTS_VERTICAL_DISTANCE));
		}

		checkboxReceiptId = new JCheckBox(TextPool.getString("labelReceiptId") + ":");
		checkboxReceiptId.setAlignmentX(Component.LEFT_ALIGNMENT);
		add(checkboxReceiptId);
		metaReceiptIdInput = new JComboBox<>(metaReceiptIdItems);
		// An empty model leaves nothing to pick, so the checkbox and combo are disabled.
		if (metaReceiptIdItems.getSize() == 0) {
			checkboxReceiptId.setEnabled(false);
			metaReceiptIdInput.setEnabled(false);
		}
		add(insetBox(metaReceiptIdInput));
		add(Box.createVerticalStrut(INPUTS_VERTICAL_DISTANCE));

		checkboxDescription = new JCheckBox(TextPool.getString("labelDescription") + ":");
		checkboxDescription.setAlignmentX(Component.LEFT_ALIGNMENT);
		add(checkboxDescription);
		metaDescriptionInput = new JComboBox<>(metaDescriptionItems);
		if (metaDescriptionItems.getSize() == 0) {
			checkboxDescription.setEnabled(false);
			metaDescriptionInput.setEnabled(false);
		}
		add(insetBox(metaDescriptionInput));

	}



	/**
	 * Indents the component under its checkbox; LEFT_ALIGNMENT on the box matches the checkboxes
	 * so BoxLayout lines them up.
	 */
	private Box insetBox(Component c) {
		Box box = Box.createHorizontalBox();
		box.add(Box.createHorizontalStrut(COMBOBOX_LEFT_DISTANCE));
		box.add(c);
		box.setAlignmentX(Component.LEFT_ALIGNMENT);
		return box;
	}



	@Override
	public BigDecimal getAmount() {
		// checkboxAmount is null when the file had no amount or no data, giving null here.
		if (checkboxAmount != null && checkboxAmount.isSelected()) {
			return metaAmount;
		}
		return null;
	}



	@Override
	public String getReceiptId() {
		if (checkboxReceiptId != null && checkboxReceiptId.isSelected()) {
			// Returns the combo's current selection, which is the first suggestion unless the user
			// picked another.
			return (String) metaReceiptIdInput.getSelectedItem();
		}
		return null;
	}



	@Override
	public String getDescription() {
		if (checkboxDescription != null && checkboxDescription.isSelected()) {
			return (String) metaDescriptionInput.getSelectedItem();
		}
		return null;
	}
}
