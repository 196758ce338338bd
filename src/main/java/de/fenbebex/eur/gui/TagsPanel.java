/*
 * Shows a receipt's tags in a scrollable tag list, editable only when allowEdit is set, and feeds
 * that list tag frequency data taken from the all-receipts group. The constructor builds the
 * component tree first, then registers the list as the frequency-data receiver.
 */
package de.fenbebex.eur.gui;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel;
import de.fenbebex.guitools.taglist.JTaglistPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

public class TagsPanel extends AbstractStandardDialogPanel
{
	private final AbstractReceipt tagsContainer;
	private JTaglistPanel taglistPanel;
	private final boolean allowEdit;
	
	
	public TagsPanel(DataCenter dataCenter, AbstractReceipt tagsContainer, boolean allowEdit)
	{
		super();
		
		this.tagsContainer =  tagsContainer;
		this.allowEdit =  allowEdit;
		// Must run before the frequency call, because the bound method reference evaluates
		// taglistPanel there and a null field would throw a NullPointerException.
		createComponentTree();
		
		dataCenter.getTagAggregator().feedFrequencyData(
				dataCenter.getReceiptGroupManager().getAllReceiptsGroup(),
				this.taglistPanel::setFrequencyData
				);
	}
	
	private void createComponentTree()
	{
		setLayout(new BorderLayout());
		
		taglistPanel = new JTaglistPanel();
		taglistPanel.setEditable(allowEdit);

		// add tags
		List<String> tags = tagsContainer.getTags();
		// A receipt without tags yields null here, which leaves the list empty.
		if (tags != null)
		{
			tags.forEach(taglistPanel::addTag);
		}

		add("Center", new JScrollPane(taglistPanel));
		setBorder(BorderFactory.createTitledBorder(getTitle()));
	}

	@Override
	public Component getComponent()
	{
		return this;
	}

	@Override
	public String getTitle()
	{
		return TextPool.getString("titleTags");
	}

	/**
	 * Returns the list's current tags, including user edits; the receipt itself is not updated
	 * here.
	 */
	public List<String> getTags()
	{
		return taglistPanel.getTags();
	}
}
