/*
 * Filters receipts by tax account: a receipt matches when at least one of its tax account numbers
 * appears in a chosen list. A button opens a selection dialog over the data center's tax accounts,
 * and the result is shown in a label with a tooltip and kept in accountList. Only
 * setSelectedAccounts assigns that field, and the same list is written to and read from the
 * settings map as comma-separated numbers.
 */
package de.fenbebex.eur.gui.search;

import de.fenbebex.eur.accounts.TaxAccount;
import de.fenbebex.eur.accounts.gui.AccountAddAndRemovePanel;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.gui.tooltip.ReceiptTooltip;
import de.fenbebex.eur.receipt.Receipt;
import de.fenbebex.guitools.ActionForLambda;
import de.fenbebex.guitools.dialogs.StandardDialog;
import de.fenbebex.tools.ToStringHelper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * {@link AbstractReceiptSearcher} which only searches for {@link Receipt}s with a taxAccount set as in a defined list.
 *
 */
@Searcher(index = ReceiptSearcherFactory.SEARCH_OPTION_MULTITAXACCOUNT, attribute = "taxaccounts")
public class MultiTaxAccountReceiptSearcher extends AbstractReceiptSearcher
{
	/**
	 * Settings key for the number list; the "type" value, not this key, tells the factory which
	 * searcher class to build.
	 */
	private static final String ATTRIBUTE_ACCOUNTS = "multipleaccounts";

	/**
	 * Tax account numbers to match; stays null until set, and a null list matches no receipt.
	 */
	private List<Integer> accountList;

	private JLabel displayLabel;

	private final ToStringHelper toStringHelper = new ToStringHelper(",");

	public MultiTaxAccountReceiptSearcher(final DataCenter dataCenter)
	{
		super(dataCenter);

		createComponentTree();
		// Runs after createComponentTree, which already created the label that setSelectedAccounts
		// writes to.
		connectListeners();
	}

	private void createComponentTree()
	{
		final Action selectAccountsAction = new ActionForLambda(TextPool.getString("buttonSelectAccounts"), this::selectAccounts);

		setLayout(new BorderLayout(10, 0));
		add(BorderLayout.WEST, new JButton(selectAccountsAction));

		displayLabel = new JLabel();
		add(BorderLayout.CENTER, displayLabel);
	}

	private void connectListeners()
	{
		// the button action is set up in createComponentTree()
	}

	private void setSelectedAccounts(final List<Integer> selectedAccounts)
	{
		// Keeps the given list object as is; getCopy therefore leaves the copy sharing one list
		// with the original.
		accountList = selectedAccounts;
		displayLabel.setText(toStringHelper.toString(accountList));
		displayLabel.setToolTipText(ReceiptTooltip.getAccountsListTooltip(getDataCenter().getTaxAccountList(), accountList));
	}

	@Override
	public boolean selectReceipt(final Receipt r)
	{
		final Collection<Integer> accounts = r.getAllTaxAccountNumbers();
		for (final Integer nr : accounts)
		{
			// True as soon as one tax account number of the receipt is in the list. Example:
			// receipt tax accounts {19, 7} with list [7, 0] match on 7; a receipt with no tax
			// accounts yields false.
			if (accountList != null && accountList.contains(nr))
			{
				return true;
			}
		}

		return false;
	}

	@Override
	public String getDescription(final LocalizationManager localizationManager)
	{
		return super.getDescription(localizationManager) + TextPool.getString("labelAccountTax") + " " + TextPool.getString("labelSearchIsOneOf") + " " + toStringHelper.toString(accountList);
	}

	@Override
	public AbstractReceiptSearcher getCopy()
	{
		final MultiTaxAccountReceiptSearcher result = new MultiTaxAccountReceiptSearcher(getDataCenter());
		result.setSelectedAccounts(accountList);
		result.setInverted(isInverted());
		return result;
	}

	@Override
	public Map<String, String> getSearcherSettings()
	{
		final Map<String, String> result = super.getSearcherSettings();
		// Uses the "," separator that putSearcherSettings splits on.
		result.put(ATTRIBUTE_ACCOUNTS, toStringHelper.toString(accountList));
		return result;
	}

	@Override
	void putSearcherSettings(final Map<String, String> attributes)
	{
		if (!hasCorrectTypeAttribute(attributes))
		{
			return;
		}

		final String accounts = attributes.get(ATTRIBUTE_ACCOUNTS);
		// Without this key the current selection is kept.
		if (accounts != null)
		{
			final String[] accountsArray = accounts.split(",");
			final List<Integer> accountList = new ArrayList<>(accountsArray.length);
			for (final String account : accountsArray)
			{
				// Skips empty pieces, so "19,,7" gives [19, 7]; any piece that is not a plain
				// integer makes Integer.parseInt throw NumberFormatException.
				if (!account.isEmpty())
				{
					accountList.add(Integer.parseInt(account));
				}
			}
			setSelectedAccounts(accountList);
		}
	}

	private void selectAccounts()
	{
		final AccountAddAndRemovePanel<TaxAccount> panel;
		if (accountList == null)
		{
			// With no earlier selection the panel opens with nothing preselected; otherwise it
			// opens with the current list.
			panel = new AccountAddAndRemovePanel<>(getDataCenter().getTaxAccountList(), false);
		} else
		{
			panel = new AccountAddAndRemovePanel<>(getDataCenter().getTaxAccountList(), accountList, false);
		}

		// Looks for the nearest enclosing Frame as the dialog owner; with none in the chain, the
		// owner passed on is null.
		Component c = getParent();
		while (c != null && !(c instanceof Frame))
		{
			c = c.getParent();
		}
		final Frame parent = (Frame) c;
		final StandardDialog dialog = new StandardDialog(parent, TextPool.getString("titleAccountSelection"), panel);
		dialog.setVisible(true);

		if (panel.getSelectedAccounts() != null)
		{
			setSelectedAccounts(panel.getSelectedAccounts());
		}
		// The selection is read before the dialog's window resources are released here.
		dialog.dispose();
	}
}
