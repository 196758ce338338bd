/*
 * Filters receipts by tax: a combo box over the data center's tax list sets a tax key, and a
 * receipt matches when any of its payments carries that key.
 */
package de.fenbebex.eur.gui.search;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.Tax;
import de.fenbebex.eur.data.gui.TaxComboBox;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.Payment;
import de.fenbebex.eur.receipt.Receipt;

import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;

import javax.swing.JLabel;

public class TaxReceiptSearcher
extends AbstractReceiptSearcher
{
	private TaxComboBox taxList;
	/**
	 * Key of the last selected tax. It is taken from the initial selection and updated by the
	 * item listener below.
	 */
	private String taxKey;

	public TaxReceiptSearcher()
	{
		createComponentTree();
		connectListeners();
		// The listener only follows later changes, so the initial selection is read here; with
		// nothing selected the key stays null and no receipt matches.
		Tax t = taxList.getSelectedTax();
		if (t != null)
			taxKey = t.getTaxKey();
	}

	private void createComponentTree()
	{
		taxList = new TaxComboBox(DataCenter.getInstance().getTaxList());
		setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));
		add(new JLabel("ist gleich"));
		add(taxList);
	}

	private void connectListeners()
	{
		taxList.addItemListener(new ItemListener()
		{
			// Selection and deselection events both reread the current selection.
			public void itemStateChanged(ItemEvent event)
			{
				Tax t = taxList.getSelectedTax();
				taxKey = t.getTaxKey();
			}
		});
	}

	/* (non-Javadoc)
	 * @see de.fenbebex.eur.gui.search.AbstractReceiptSearcher#selectReceipt(de.fenbebex.eur.receipt.Receipt)
	 */
	@Override
	public boolean selectReceipt(Receipt r)
	{
		// Returns true at the first payment whose key equals taxKey; a receipt with no payments
		// gives false.
		Collection<Payment> payments = r.getAllPayments();
		for (Payment p : payments)
			if (p.getTaxKey().equals(taxKey))
				return true;
		return false;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		// A null key is printed as "null".
		return new StringBuilder(String.valueOf(TextPool.getString("labelTax"))).append(" ").append("ist gleich").append(" ").append(taxKey).toString();
	}
}
