/*
 * Dialog panel that holds a titled DepreciationSorterList. getDepreciationSorter returns the
 * combo's current selection, cast to DepreciationSorter. A combo built from a non-empty array
 * starts with its first item selected, so a sorter is available even if the user changes nothing.
 */
package de.fenbebex.eur.depreciation.gui;

import de.fenbebex.eur.depreciation.DepreciationSorter;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

public class DepreciationSorterSelectionPanel extends AbstractStandardDialogPanel
{
	private final DepreciationSorterList sorterList;

	public DepreciationSorterSelectionPanel()
	{
		setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleDepreciationSorters")));
		setLayout(new BorderLayout());
		this.sorterList = new DepreciationSorterList();
		this.add("Center", sorterList);
	}

	public DepreciationSorter getDepreciationSorter()
	{
		return (DepreciationSorter) sorterList.getSelectedItem();
	}
}
