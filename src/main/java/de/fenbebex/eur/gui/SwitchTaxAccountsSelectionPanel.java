/*
 * Builds a titled dialog panel with a single checkbox, unchecked at start, stacked vertically,
 * whose current state callers read through isShowTaxAccountsSelected.
 */
package de.fenbebex.eur.gui;

import de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;

public class SwitchTaxAccountsSelectionPanel extends AbstractStandardDialogPanel
{
	private JCheckBox checkboxShowTaxAccounts;
	
	
	public SwitchTaxAccountsSelectionPanel()
	{
		checkboxShowTaxAccounts = new JCheckBox(TextPool.getString("labelShowTaxAccounts"), false);

		setBorder(BorderFactory.createTitledBorder(TextPool.getString("labelTaxAccounts")));
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		
		add(checkboxShowTaxAccounts);
	}
	
	/**
	 * Reads the live checkbox state, so it reflects any change the user has made since
	 * construction.
	 */
	public boolean isShowTaxAccountsSelected()
	{
		return checkboxShowTaxAccounts.isSelected();
	}
}
