package de.fenbebex.eur.gui.search;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.guitools.components.AddRemovePanel;

import java.util.List;

/**
 * List of searcher selectors that the user can add and remove; every new row starts with a fresh
 * SelectReceiptSearcher.
 */
public class ReceiptSearcherPanel extends AddRemovePanel<SelectReceiptSearcher>
{
	private final DataCenter dataCenter;

	/**
	 * Constructor of panel with one single receiptSearcher.The panel's content will be processed during the construction.
	 *
	 * @param dataCenter Reference to the dataCenter, which shall be passed to the {@link ReceiptSearcherPanel} on construction.
	 */
	public ReceiptSearcherPanel(final DataCenter dataCenter)
	{
		super(true);
		this.dataCenter = dataCenter;
		addPanel();
	}

	/**
	 * Constructor of a panel for receiptSearchers listed in the given list.The panel's content will be processed during the
	 * construction.
	 *
	 * @param dataCenter Reference to the dataCenter, which shall be passed to the {@link ReceiptSearcherPanel} on construction.
	 * @param search List of searchers to be listed by the panel.
	 */
	public ReceiptSearcherPanel(final DataCenter dataCenter, final List<AbstractReceiptSearcher> search)
	{
		super(true);
		this.dataCenter = dataCenter;
		if (search != null)
		{
			for (final AbstractReceiptSearcher rs : search)
			{
				// An empty list gives a panel with no rows, while a null list gives one default
				// row.
				addPanel(new SelectReceiptSearcher(dataCenter, rs));
			}
		} else
		{
			addPanel();
		}
	}

	@Override
	protected SelectReceiptSearcher getNextComponent()
	{
		return new SelectReceiptSearcher(dataCenter);
	}
}
