/*
 * Combo box that lists every DepreciationSorter value, after setting the display titles of its
 * three constants from the text pool. Because the titles are set on the enum constants themselves,
 * each new list sets them again.
 */
package de.fenbebex.eur.depreciation.gui;

import de.fenbebex.eur.depreciation.DepreciationSorter;
import de.fenbebex.eur.gui.TextPool;

import javax.swing.JComboBox;

public class DepreciationSorterList extends JComboBox<DepreciationSorter>
{
	public DepreciationSorterList()
	{
		super(DepreciationSorter.values());
		setTitles();
	}

	private void setTitles()
	{
		DepreciationSorter.PURCHASE_DATE.setTitle(TextPool.getString("labelDepreciationSorterPurchaseDate"));
		DepreciationSorter.RECEIPT_DATE.setTitle(TextPool.getString("labelDepreciationSorterReceiptDate"));
		DepreciationSorter.END_DATE.setTitle(TextPool.getString("labelDepreciationSorterEndDate"));
	}
}
