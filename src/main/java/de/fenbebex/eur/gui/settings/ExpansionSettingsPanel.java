package de.fenbebex.eur.gui.settings;

import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.formatter.ReceiptOutputOptions;
import de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel;

import java.awt.GridLayout;
import java.util.EnumSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JFrame;

/**
 * Panel for editing the expansion settings of the receipt output options.
 *
 */
public class ExpansionSettingsPanel extends AbstractStandardDialogPanel {

	private JCheckBox expandDepreciations;
	private JCheckBox showDepreciationTotalAmount;
	/**
	 * This starts with every option passed in, split options included. After saveDialogData it
	 * holds only the two depreciation options, and the split options come from the nested panel.
	 */
	private Set<ReceiptOutputOptions> outputOptions;

	private SplitReceiptsOuptutSettingsPanel splitReceiptsOutputSettingsPanel;


	/**
	 * Constructor for working with an EnumSet of options.
	 *
	 * @param outputOptions
	 *            The options which shall be the initial settings.
	 */
	public ExpansionSettingsPanel(JFrame parent, Set<ReceiptOutputOptions> outputOptions) {
		super();
		// Passing an empty Set that is not an EnumSet makes EnumSet.copyOf throw.
		this.outputOptions = EnumSet.copyOf(outputOptions);
		createComponentTree(parent);
	}

	/**
	 * Constructor for working with a variable number of enum items.
	 *
	 * @param outputOptions
	 *            The options which shall be the initial settings.
	 */
	public ExpansionSettingsPanel(JFrame parent, ReceiptOutputOptions... outputOptions) {
		super();
		this.outputOptions = EnumSet.noneOf(ReceiptOutputOptions.class);
		for (ReceiptOutputOptions option : outputOptions) {
			this.outputOptions.add(option);
		}
		createComponentTree(parent);
	}

	private void createComponentTree(JFrame parent) {
		// There are three rows, one for each child: the split settings panel and the two check
		// boxes.
		setLayout(new GridLayout(3, 1));
		setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleExpansionSettings")));

		// Split receipts output settings panel
		splitReceiptsOutputSettingsPanel = new SplitReceiptsOuptutSettingsPanel(parent, outputOptions);

		// Create Checkboxes
		expandDepreciations = new JCheckBox(TextPool.getString("labelExpandDepreciations"));
		showDepreciationTotalAmount = new JCheckBox(TextPool.getString("labelExpandDepreciationTotalAmount"));

		// Put everything together
		add(splitReceiptsOutputSettingsPanel);
		add(expandDepreciations);
		add(showDepreciationTotalAmount);
	}

	@Override
	public void dialogOpens() {
		// The nested panel is not a separate dialog page, so its lifecycle calls are passed on
		// from here.
		splitReceiptsOutputSettingsPanel.dialogOpens();
		expandDepreciations.setSelected(outputOptions.contains(ReceiptOutputOptions.SHOW_DEPRECIATION_STRATEGY));
		showDepreciationTotalAmount
				.setSelected(outputOptions.contains(ReceiptOutputOptions.SHOW_DEPRECIATION_TOTAL_AMOUNT));
	}

	@Override
	public void saveDialogData() {
		splitReceiptsOutputSettingsPanel.saveDialogData();
		// This drops every option that was passed in. The result is rebuilt from the two boxes and
		// merged with the nested panel's result in getResult.
		outputOptions = EnumSet.noneOf(ReceiptOutputOptions.class);
		if (expandDepreciations.isSelected()) {
			outputOptions.add(ReceiptOutputOptions.SHOW_DEPRECIATION_STRATEGY);
		}
		if (showDepreciationTotalAmount.isSelected()) {
			outputOptions.add(ReceiptOutputOptions.SHOW_DEPRECIATION_TOTAL_AMOUNT);
		}
	}

	@Override
	public String getTitle() {
		return TextPool.getString("titleExpansionSettings");
	}

	/**
	 * Returns the result.
	 *
	 * @return An EnumSet of ReceiptOutputOptions with the settings from this panel and from the split receipts output
	 *         settings panel.
	 */
	public Set<ReceiptOutputOptions> getResult() {
		// outputOptions is always an EnumSet, so copyOf works even when it is empty.
		Set<ReceiptOutputOptions> result = EnumSet.copyOf(outputOptions);
		// The nested panel's options are added on top. Before saving, this merges the starting
		// options with the nested panel's starting result.
		result.addAll(splitReceiptsOutputSettingsPanel.getResult());
		return result;
	}

}
