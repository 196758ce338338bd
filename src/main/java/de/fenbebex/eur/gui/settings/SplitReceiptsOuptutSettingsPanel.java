/*
 * Edits the output options for split receipts, held as an EnumSet of ReceiptOutputOptions. A
 * checkbox controls SPLIT_RECEIPT_SHOW_DETAILS, and a button opens ActionEditSplitReceiptDetails,
 * which receives the same option set. The panel has no save hook. Callers read getResult, which
 * merges the checkbox state with the action's own result.
 */
package de.fenbebex.eur.gui.settings;

import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.gui.actions.ActionEditSplitReceiptDetails;
import de.fenbebex.eur.receipt.formatter.ReceiptOutputOptions;
import de.fenbebex.guitools.ComponentEnabler;
import de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel;

import java.awt.BorderLayout;
import java.util.EnumSet;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;

/**
 * This class creates a panel with settings for output of
 * split receipts.
 * 
 */
public class SplitReceiptsOuptutSettingsPanel extends AbstractStandardDialogPanel
{
	private JCheckBox expandSplitReceipts;
	private JButton splitReceiptDetails;
	/**
	 * Private copy of the caller's options; it is also handed to the details action.
	 */
	private final Set<ReceiptOutputOptions> outputOptions;
	private ActionEditSplitReceiptDetails actionEditSplitReceiptDetails;
	
	public SplitReceiptsOuptutSettingsPanel(JFrame parent, Set<ReceiptOutputOptions> options)
	{
		// EnumSet.copyOf on a general Collection needs at least one element unless options is
		// itself an EnumSet.
		outputOptions = EnumSet.copyOf(options);
		createComponentTree(parent);
	}
	
	public SplitReceiptsOuptutSettingsPanel(JFrame parent, ReceiptOutputOptions ... options)
	{
		// Unlike the Set constructor, this one accepts zero options and then starts with an empty
		// set.
		outputOptions = EnumSet.noneOf(ReceiptOutputOptions.class);
		for(ReceiptOutputOptions option : options)
		{
			outputOptions.add(option);
		}
		createComponentTree(parent);
	}
	
	private void createComponentTree(JFrame parent)
	{
		expandSplitReceipts = new JCheckBox(TextPool.getString("labelExpandSplitReceipts"));
		actionEditSplitReceiptDetails = 
			new ActionEditSplitReceiptDetails(
					TextPool.getString("buttonSplitReceiptDetails"), 
					parent, 
					outputOptions);
		splitReceiptDetails = new JButton(actionEditSplitReceiptDetails);
		
		setLayout(new BorderLayout());
		add("Center", expandSplitReceipts);
		add("East", splitReceiptDetails);
		
		// Registers the details button with a ComponentEnabler keyed on the expand checkbox,
		// passing true as the extra argument.
		ComponentEnabler enabler = new ComponentEnabler(expandSplitReceipts, true);
		enabler.addComponent(splitReceiptDetails);
	}

	@Override
	public void dialogOpens()
	{
		expandSplitReceipts.setSelected(outputOptions.contains(ReceiptOutputOptions.SPLIT_RECEIPT_SHOW_DETAILS));
	}

	@Override
	public String getTitle()
	{
		return TextPool.getString("titleExpansionSettings");
	}

	public Set<ReceiptOutputOptions> getResult()
	{
		// Rebuilt on every call, e.g. with the box cleared and the action returning {X}, the
		// result is {X}.
		Set<ReceiptOutputOptions> result = EnumSet.noneOf(ReceiptOutputOptions.class);
		
		if (expandSplitReceipts.isSelected())
		{
			result.add(ReceiptOutputOptions.SPLIT_RECEIPT_SHOW_DETAILS);
		}
		// Added after the checkbox option, so SPLIT_RECEIPT_SHOW_DETAILS can still appear with the
		// box cleared if the action's result contains it.
		result.addAll(actionEditSplitReceiptDetails.getResult());
		
		return result;
	}
}
