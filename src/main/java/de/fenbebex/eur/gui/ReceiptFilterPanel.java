/*
 * Four check boxes, all selected at first, decide which receipt filters saveDialogData puts into a
 * new ReceiptFilterChain. The chain is stored and handed out by getReceiptFilter. Filters are
 * added in the order paid, unpaid, deleted, not deleted.
 */
package de.fenbebex.eur.gui;

import de.fenbebex.eur.receipt.filter.ReceiptFilter;
import de.fenbebex.eur.receipt.filter.ReceiptFilterChain;
import de.fenbebex.eur.receipt.filter.ReceiptFilterDeleted;
import de.fenbebex.eur.receipt.filter.ReceiptFilterNotDeleted;
import de.fenbebex.eur.receipt.filter.ReceiptFilterPaid;
import de.fenbebex.eur.receipt.filter.ReceiptFilterUnpaid;
import de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;

public class ReceiptFilterPanel extends AbstractStandardDialogPanel
{
	/**
	 * Null until saveDialogData has run; each save replaces it with a new chain.
	 */
	private ReceiptFilter receiptFilter;
	private JCheckBox paidReceipts = new JCheckBox(TextPool.getString("labelFilterPaidReceipts"), true);
	private JCheckBox unpaidReceipts = new JCheckBox(TextPool.getString("labelFilterUnpaidReceipts"), true);
	private JCheckBox deletedReceipts = new JCheckBox(TextPool.getString("labelFilterDeletedReceipts"), true);
	private JCheckBox notDeletedReceipts = new JCheckBox(TextPool.getString("labelFilterNotDeletedReceipts"), true);

	/**
	 * Panel zur Auswahl des Filters für Belege.
	 */
	public ReceiptFilterPanel()
	{
		super();
		setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleReceiptFilter")));
		setLayout(new GridLayout(4, 1));
		add(paidReceipts);
		add(unpaidReceipts);
		add(deletedReceipts);
		add(notDeletedReceipts);
	}

	@Override
	public void saveDialogData()
	{
		// With no box checked the chain is stored empty.
		ReceiptFilterChain filter = new ReceiptFilterChain();
		if (paidReceipts.isSelected())
		{
			filter.addToChain(new ReceiptFilterPaid());
		}
		if (unpaidReceipts.isSelected())
		{
			filter.addToChain(new ReceiptFilterUnpaid());
		}
		if (deletedReceipts.isSelected())
		{
			filter.addToChain(new ReceiptFilterDeleted());
		}
		if (notDeletedReceipts.isSelected())
		{
			filter.addToChain(new ReceiptFilterNotDeleted());
		}

		receiptFilter = filter;
	}

	@Override
	public String getTitle()
	{
		return TextPool.getString("titleReceiptFilter");
	}

	/**
	 * Returns the chain from the latest saveDialogData call, or null before the first one.
	 */
	public ReceiptFilter getReceiptFilter()
	{
		return receiptFilter;
	}
}
