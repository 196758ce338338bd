/*
 * Combo box of tax accounts, each wrapped in a TaxHolder. When allAllowed is set, a holder with a
 * null account is inserted at index 0 to stand for all taxes, so index 0 and a null account both
 * mean that entry.
 */
package de.fenbebex.eur.data.gui;

import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.accounts.TaxAccount;
import de.fenbebex.eur.gui.TextPool;

import java.math.BigDecimal;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class TaxComboBox extends JComboBox<TaxComboBox.TaxHolder> {

	/**
	 * This class connects a tax rate with its string representation in the GUI
	 * components.
	 */
	static class TaxHolder {

		/**
		 * Null only for the "all taxes" entry.
		 */
		private final TaxAccount taxAccount;

		TaxHolder(final TaxAccount tax) {
			this.taxAccount = tax;
		}

		@Override
		public String toString() {
			if (taxAccount != null)
				return taxAccount.toString();
			return TextPool.getString("labelAllTaxes");
		}

		public TaxAccount getTax() {
			return taxAccount;
		}

	}

	private boolean allAllowed;

	public TaxComboBox() {
		initComponent();
	}

	public TaxComboBox(final AccountList<TaxAccount> taxAccountList) {
		super(new DefaultComboBoxModel<TaxComboBox.TaxHolder>());
		for (final TaxAccount tax : taxAccountList) {
			addItem(new TaxHolder(tax));
		}
		initComponent();
	}

	/**
	 * this(...) runs with allAllowed still false; the entry is added by the explicit call that
	 * follows.
	 */
	public TaxComboBox(final AccountList<TaxAccount> taxAccountList, final boolean allAllowed) {
		this(taxAccountList);
		this.allAllowed = allAllowed;
		addAllTaxesItem();
	}

	private void initComponent() {
		setRenderer(new TaxHolderRenderer());
		setToolTipText(TextPool.getString("tooltipInputTax"));
	}

	/**
	 * Replaces the whole model; the "all taxes" entry returns only if allAllowed was set by the
	 * three-argument constructor.
	 */
	public void setTaxList(final AccountList<TaxAccount> taxList) {
		setModel(new DefaultComboBoxModel<TaxHolder>());
		for (final TaxAccount tax : taxList) {
			addItem(new TaxHolder(tax));
		}
		addAllTaxesItem();
	}

	public TaxAccount getSelectedTax() {
		final TaxHolder selectedItem = (TaxHolder) getModel().getSelectedItem();
		// Yields null when the "all taxes" entry is selected.
		return selectedItem.getTax();
	}

	public BigDecimal getSelectedTaxPercent() {
		if (allAllowed && getSelectedIndex() == 0)
			return null;
		return getSelectedTax().getPercent();
	}

	public void setSelectedTax(final TaxAccount taxAccount) {
		// With null, index 0 is selected; the loop skips null-account holders, so it finds no
		// match and index 0 stays selected.
		if (taxAccount == null)
			setSelectedIndex(0);
		@SuppressWarnings("unchecked")
		final DefaultComboBoxModel<TaxHolder> model = (DefaultComboBoxModel<TaxHolder>) getModel();
		for (int i = 0; i < model.getSize(); i++) {
			final TaxHolder item = model.getElementAt(i);
			final TaxAccount itemtax = item.getTax();
			if (itemtax != null && itemtax.equals(taxAccount)) {
				setSelectedItem(item);
				break;
			}
		}
	}

	public void setSelectedTax(final int taxAccount) {
		// Numbers of zero or below select index 0; a positive number with no matching account
		// leaves the selection as it was.
		if (taxAccount <= 0)
			setSelectedIndex(0);
		@SuppressWarnings("unchecked")
		final DefaultComboBoxModel<TaxHolder> model = (DefaultComboBoxModel<TaxHolder>) getModel();
		for (int i = 0; i < model.getSize(); i++) {
			final TaxHolder item = model.getElementAt(i);
			// the "all taxes" item holds no tax account
			if (item.getTax() != null && item.getTax().getAccountNumber() == taxAccount) {
				setSelectedItem(item);
				break;
			}
		}
	}

	private void addAllTaxesItem() {
		if (allAllowed) {
			@SuppressWarnings("unchecked")
			final DefaultComboBoxModel<TaxHolder> model = (DefaultComboBoxModel<TaxHolder>) getModel();
			// Inserting does not move the selection, so after construction the first tax account,
			// not this entry, stays selected.
			model.insertElementAt(new TaxHolder(null), 0);
		}
	}

}
