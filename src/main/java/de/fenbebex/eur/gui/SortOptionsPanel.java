/*
 * Lets the user pick a receipt sort key and a sort direction from two combo boxes filled from
 * TextPool. saveDialogData turns both selected indices into a ReceiptComparator. getSortComparator
 * returns null until saveDialogData has run.
 */
package de.fenbebex.eur.gui;

import de.fenbebex.eur.receipt.comparators.ReceiptComparator;
import de.fenbebex.guitools.GuiTools;
import de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel;

import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;

@SuppressWarnings("serial")
public class SortOptionsPanel extends AbstractStandardDialogPanel
{
	private ReceiptComparator				sortComparator;

	private final JComboBox<String>	sortOptionsList	= new JComboBox<>(TextPool.getArray("RECEIPT_SORT_OPTIONS"));
	private final JComboBox<String>	sortOrderList	= new JComboBox<>(TextPool.getArray("RECEIPT_SORT_ORDER"));

	public SortOptionsPanel()
	{
		setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleSortOptions")));

		GridBagLayout gbl = new GridBagLayout();
		setLayout(gbl);

		GuiTools.addComponent(this, gbl, new JLabel(TextPool.getString("labelSortBy")), 0, 0, 1, 1, 0, 0);
		GuiTools.addComponent(this, gbl, new JLabel(TextPool.getString("labelSortOrder")), 0, 1, 1, 1, 0, 0);
		GuiTools.addComponent(this, gbl, sortOptionsList, 1, 0, 1, 1, 1, 0);
		GuiTools.addComponent(this, gbl, sortOrderList, 1, 1, 1, 1, 1, 0);
	}

	@Override
	public void saveDialogData()
	{
		int sortByIndex = sortOptionsList.getSelectedIndex();
		int sortOrderIndex = sortOrderList.getSelectedIndex();
		// Only the second entry of the order list (index 1) means descending; index 0 gives
		// ascending.
		boolean descending = sortOrderIndex == 1;
		// The sort-by index picks the constant at the same position, so RECEIPT_SORT_OPTIONS and
		// getReceiptSortConstants must list their entries in the same order.
		sortComparator = new ReceiptComparator(TextPool.getReceiptSortConstants()[sortByIndex], descending);
	}

	@Override
	public String getTitle()
	{
		return TextPool.getString("titleSortOptions");
	}

	public ReceiptComparator getSortComparator()
	{
		return sortComparator;
	}
}
