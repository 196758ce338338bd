/*
 * Lets the user choose whether split receipts list all their payments and whether receipts show
 * their depreciation strategy in their HTML descriptions. dialogOpens loads each checkbox from a
 * static flag on SplitReceipt or AbstractReceipt. saveDialogData writes both boxes back to the
 * same flags, so toggling a box changes nothing until the dialog data is saved.
 */
package de.fenbebex.eur.gui;

import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.SplitReceipt;
import de.fenbebex.guitools.AbstractStandardDialogPanel;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;

public class ExpansionSettingsPanel
	extends AbstractStandardDialogPanel
{
	private JCheckBox	expandSplitReceipts;
	private JCheckBox	expandDepreciations;
	
	
	public ExpansionSettingsPanel()
	{
		// Two rows and one column give each checkbox its own row, in the order they are added
		// below.
		setLayout(new GridLayout(2, 1));
		setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleExpansionSettings")));
		
		expandSplitReceipts = new JCheckBox(TextPool.getString("labelExpandSplitReceipts"));
		expandDepreciations = new JCheckBox(TextPool.getString("labelExpandDepreciations"));
		
		add(expandSplitReceipts);
		add(expandDepreciations);
	}
	
	
	@Override
	public void dialogOpens()
	{
		// The first checkbox is loaded from the same show-all-payments flag that saveDialogData
		// writes through setShowAllPaymentsInHtmlDescription.
		expandSplitReceipts.setSelected(SplitReceipt.doShowAllPaymentsInHtmlDescriptionSet());
		// The second checkbox mirrors the depreciation flag that saveDialogData writes back.
		expandDepreciations.setSelected(AbstractReceipt.doShowDepreciationStrategyInHtmlDescriptionSet());
	}
	
	
	@Override
	public void saveDialogData()
	{
		// Both flags are written every time, even when the user left the boxes unchanged.
		SplitReceipt.setShowAllPaymentsInHtmlDescription(expandSplitReceipts.isSelected());
		AbstractReceipt.setShowDepreciationStrategyInHtmlDescription(expandDepreciations.isSelected());
	}
	
	
	@Override
	public String getTitle()
	{
		// Uses the same text key as the border title, so the panel heading and the dialog title
		// match.
		return TextPool.getString("titleExpansionSettings");
	}

}
