/*
 * Filters receipts by whether they are paid, chosen in a combo box where index 1 means paid and
 * index 0 unpaid. An item listener mirrors the selection into the flag askingForPaidReceipts,
 * which selectReceipt compares with each receipt's paid state. The flag is saved to the settings
 * map as "true" or "false", and loading it also moves the combo box so display and flag agree.
 */
package de.fenbebex.eur.gui.search;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.Receipt;
import de.fenbebex.xmltools.Attribute;

import java.awt.BorderLayout;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * {@link AbstractReceiptSearcher} which only searches for {@link Receipt}s whose paid state is as desired.
 *
 */
@Searcher(index = ReceiptSearcherFactory.SEARCH_OPTION_PAID_STATE, attribute = "paidstate")
public class PaidStateReceiptSearcher extends AbstractReceiptSearcher
{
	private static final String ATTRIBUTE_PAID_STATE = "paid";

	/**
	 * These indices must match the order of the entries in the SEARCH_RELATION_PAIDSTATE text
	 * array, since the listener compares the selected index with ASKING_FOR_PAID.
	 */
	private static final int ASKING_FOR_UNPAID = 0;
	private static final int ASKING_FOR_PAID = 1;

	private JComboBox<String> desiredState;

	/**
	 * Starts false, which fits the first entry that a combo box built from a non-empty array
	 * selects by default, because the item listener only runs when the selection changes.
	 */
	private boolean askingForPaidReceipts;

	public PaidStateReceiptSearcher(final DataCenter dataCenter)
	{
		super(dataCenter);

		createComponentTree();
		// Must follow createComponentTree, as the listener attaches to the combo box created
		// there.
		connectListeners();
	}

	private void createComponentTree()
	{
		desiredState = new JComboBox<>(TextPool.getArray("SEARCH_RELATION_PAIDSTATE"));

		final JPanel componentsPanel = new JPanel(new BorderLayout(10, 0));
		componentsPanel.add(BorderLayout.WEST, new JLabel(TextPool.getString("labelSearchEquals")));
		componentsPanel.add(BorderLayout.EAST, desiredState);

		setLayout(new BorderLayout(10, 0));
		add(BorderLayout.WEST, componentsPanel);
		add(BorderLayout.CENTER, Box.createHorizontalGlue());
	}

	private void connectListeners()
	{
		desiredState.addItemListener(e -> askingForPaidReceipts = desiredState.getSelectedIndex() == ASKING_FOR_PAID);
	}

	@Override
	public boolean selectReceipt(final Receipt r)
	{
		// Example: with the flag true a paid receipt yields true and an unpaid one false.
		return r.isPaid() == askingForPaidReceipts;
	}

	@Override
	public String getDescription(final LocalizationManager localizationManager)
	{
		return super.getDescription(localizationManager) + TextPool.getString("labelPaidState") + " " + TextPool.getString("labelSearchEquals") + " " + desiredState.getSelectedItem().toString();
	}

	@Override
	public AbstractReceiptSearcher getCopy()
	{
		final PaidStateReceiptSearcher result = new PaidStateReceiptSearcher(getDataCenter());
		result.desiredState.setSelectedIndex(desiredState.getSelectedIndex());
		// Copied directly instead of relying on an item event, which does not fire when the index
		// set equals the copy's current one.
		result.askingForPaidReceipts = askingForPaidReceipts;
		result.setInverted(isInverted());
		return result;
	}

	@Override
	public Map<String, String> getSearcherSettings()
	{
		final Map<String, String> result = super.getSearcherSettings();
		result.put(ATTRIBUTE_PAID_STATE, Boolean.toString(askingForPaidReceipts));
		return result;
	}

	@Override
	void putSearcherSettings(final Map<String, String> attributes)
	{
		if (!hasCorrectTypeAttribute(attributes))
		{
			return;
		}

		final String state = attributes.get(ATTRIBUTE_PAID_STATE);
		if (state != null)
		{
			askingForPaidReceipts = Attribute.getBooleanValue(state);
			// Keeps the combo box in step with the loaded flag, so getDescription shows the
			// matching entry.
			if (askingForPaidReceipts)
			{
				desiredState.setSelectedIndex(ASKING_FOR_PAID);
			} else
			{
				desiredState.setSelectedIndex(ASKING_FOR_UNPAID);
			}
		}
	}
}
