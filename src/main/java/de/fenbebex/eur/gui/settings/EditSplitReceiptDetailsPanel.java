/*
 * Dialog panel with six checkboxes that choose which detail columns a split receipt shows. The
 * starting options come in through a constructor, dialogOpens ticks the matching boxes, and
 * saveDialogData replaces the kept set with one built only from the ticked boxes. getResult
 * returns that set, or the starting set if saveDialogData never ran, for example after a cancel.
 */
package de.fenbebex.eur.gui.settings;

import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.formatter.ReceiptOutputOptions;
import de.fenbebex.guitools.dialogs.StandardDialogPanel;

import java.awt.Component;
import java.util.EnumSet;
import java.util.Set;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Panel for editing the options for the columns of a split receipt in a dialog.
 *
 */
public class EditSplitReceiptDetailsPanel extends JPanel implements StandardDialogPanel {

	/** Set of options changeable using this dialog. */
	private final Set<ReceiptOutputOptions> EDITING_OPTIONS = EnumSet.of(
			ReceiptOutputOptions.SPLIT_RECEIPT_SHOW_DETAILS_ACCOUNT,
			ReceiptOutputOptions.SPLIT_RECEIPT_SHOW_DETAILS_AMOUNT_EXCL_TAX,
			ReceiptOutputOptions.SPLIT_RECEIPT_SHOW_DETAILS_AMOUNT_INCL_TAX,
			ReceiptOutputOptions.SPLIT_RECEIPT_SHOW_DETAILS_AMOUNT_TAX,
			ReceiptOutputOptions.SPLIT_RECEIPT_SHOW_DETAILS_DESCRIPTION,
			ReceiptOutputOptions.SPLIT_RECEIPT_SHOW_DETAILS_TAX);

	private JCheckBox showAccount;
	private JCheckBox showAmountExclTax;
	private JCheckBox showAmountInclTax;
	private JCheckBox showAmountTax;
	private JCheckBox showTax;
	private JCheckBox showDescription;
	/**
	 * Working set of options; each save replaces it with a new set, and getResult hands out this
	 * very instance.
	 */
	private Set<ReceiptOutputOptions> outputOptions;

	/**
	 * Creates the edit dialog with the given option. Only the options given in EDITING_OPTIONS are kept, the rest of
	 * outputOptions is disregarded.
	 *
	 * @param outputOptions
	 *            The options to change.
	 */
	public EditSplitReceiptDetailsPanel(Set<ReceiptOutputOptions> outputOptions) {
		super();
		// EnumSet.copyOf throws IllegalArgumentException for an empty set that is not itself an
		// EnumSet; retainAll then keeps only the six detail options, so passing the account option
		// together with SHOW_DEPRECIATION_STRATEGY leaves just the account option.
		this.outputOptions = EnumSet.copyOf(outputOptions);
		this.outputOptions.retainAll(EDITING_OPTIONS);
		createComponentTree();
	}

	/**
	 * Creates the edit dialog with the given option. All options here are allowed to change here.
	 *
	 * @param outputOptions
	 *            The options to change.
	 */
	public EditSplitReceiptDetailsPanel(ReceiptOutputOptions... outputOptions) {
		super();
		// Unlike the set constructor, nothing is filtered here: options outside the six stay in
		// the result until saveDialogData rebuilds it. Duplicate arguments collapse into one
		// entry, and no arguments give an empty set.
		this.outputOptions = EnumSet.noneOf(ReceiptOutputOptions.class);
		for (ReceiptOutputOptions option : outputOptions) {
			this.outputOptions.add(option);
		}
		createComponentTree();
	}

	private void createComponentTree() {

		// Create the checkboxes
		showAccount = new JCheckBox(TextPool.getString("labelSplitReceiptDetailsAccount"));
		showAmountExclTax = new JCheckBox(TextPool.getString("labelSplitReceiptDetailsAmountExcTax"));
		showAmountInclTax = new JCheckBox(TextPool.getString("labelSplitReceiptDetailsAmountIncTax"));
		showAmountTax = new JCheckBox(TextPool.getString("labelSplitReceiptDetailsAmountTax"));
		showTax = new JCheckBox(TextPool.getString("labelSplitReceiptDetailsTax"));
		showDescription = new JCheckBox(TextPool.getString("labelSplitReceiptDetailsDescription"));

		// Put everything together
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(showAccount);
		add(showAmountExclTax);
		add(showAmountInclTax);
		add(showAmountTax);
		add(showTax);
		add(showDescription);
		// The border shows the same text that getTitle returns as the dialog title.
		setBorder(BorderFactory.createTitledBorder(getTitle()));
	}

	@Override
	public void dialogOpens() {
		// Reads only outputOptions, so opening again after a save shows the saved choices.
		showAccount.setSelected(outputOptions.contains(ReceiptOutputOptions.SPLIT_RECEIPT_SHOW_DETAILS_ACCOUNT));
		showAmountExclTax
				.setSelected(outputOptions.contains(ReceiptOutputOptions.SPLIT_RECEIPT_SHOW_DETAILS_AMOUNT_EXCL_TAX));
		showAmountInclTax
				.setSelected(outputOptions.contains(ReceiptOutputOptions.SPLIT_RECEIPT_SHOW_DETAILS_AMOUNT_INCL_TAX));
		showAmountTax.setSelected(outputOptions.contains(ReceiptOutputOptions.SPLIT_RECEIPT_SHOW_DETAILS_AMOUNT_TAX));
		showTax.setSelected(outputOptions.contains(ReceiptOutputOptions.SPLIT_RECEIPT_SHOW_DETAILS_TAX));
		showDescription.setSelected(outputOptions.contains(ReceiptOutputOptions.SPLIT_RECEIPT_SHOW_DETAILS_DESCRIPTION));
	}

	@Override
	public void saveDialogData() {
		// A new set instead of clearing the old one, so a set returned earlier by getResult is
		// left as it was.
		outputOptions = EnumSet.noneOf(ReceiptOutputOptions.class);
		if (showAccount.isSelected()) {
			outputOptions.add(ReceiptOutputOptions.SPLIT_RECEIPT_SHOW_DETAILS_ACCOUNT);
		}
		if (showAmountExclTax.isSelected()) {
			outputOptions.add(ReceiptOutputOptions.SPLIT_RECEIPT_SHOW_DETAILS_AMOUNT_EXCL_TAX);
		}
		if (showAmountInclTax.isSelected()) {
			outputOptions.add(ReceiptOutputOptions.SPLIT_RECEIPT_SHOW_DETAILS_AMOUNT_INCL_TAX);
		}
		if (showAmountTax.isSelected()) {
			outputOptions.add(ReceiptOutputOptions.SPLIT_RECEIPT_SHOW_DETAILS_AMOUNT_TAX);
		}
		if (showTax.isSelected()) {
			outputOptions.add(ReceiptOutputOptions.SPLIT_RECEIPT_SHOW_DETAILS_TAX);
		}
		if (showDescription.isSelected()) {
			outputOptions.add(ReceiptOutputOptions.SPLIT_RECEIPT_SHOW_DETAILS_DESCRIPTION);
		}
	}

	@Override
	public Component getComponent() {
		return this;
	}

	@Override
	public String getTitle() {
		return TextPool.getString("titleSplitReceiptDetails");
	}

	/**
	 * Left empty: this panel has no invalid input state and never disables the OK action.
	 */
	@Override
	public void setOkAction(Action okAction) {
	}

	@Override
	public boolean mayBeCancelled() {
		// Cancelling is permitted because nothing leaves the panel until saveDialogData runs and
		// getResult is called.
		return true;
	}

	@Override
	public void dispose() {
	}

	/**
	 * Returns the result set.
	 *
	 * @return A set of ReceiptOutputOptions enum items with the wanted options.
	 */
	public Set<ReceiptOutputOptions> getResult() {
		// Returns the field itself, not a copy, so changes by the caller change the panel's state.
		return outputOptions;
	}

}
