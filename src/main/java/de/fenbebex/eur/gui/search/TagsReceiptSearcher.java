package de.fenbebex.eur.gui.search;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.Receipt;
import de.fenbebex.tools.ObjectCounter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Collection;
import java.util.Map;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import net.nextencia.dj.swingsuite.JWidePopupComboBox;

import org.apache.commons.lang3.StringUtils;

/**
 * TagsReceiptSearcher searches through the tags of the receipts. A receipt
 * matches if any of its tags contains the search text.
 */
@Searcher(index = 7, attribute = "taglist")
public class TagsReceiptSearcher extends AbstractReceiptSearcher {

	private static final String ATTRIBUTE_TEXT = "text";

	private JComboBox<String> inputSearchText;

	private String searchText = "";

	public TagsReceiptSearcher (DataCenter dataCenter) {
		super(dataCenter);
		createComponentTree();
		connectListeners();

		// Set combo box data from receipt manager
		getDataCenter().getTagAggregator().feedFrequencyData(dataCenter.getReceiptGroupManager().getAllReceiptsGroup(), this::setComboboxData);
	}

	private void setComboboxData (ObjectCounter<String> data) {
		String[] items = new String[data.size()];
		// Tags are listed most frequent first.
		items = data.getObjects(ObjectCounter.SortOrder.DESCENDING).toArray(items);
		ComboBoxModel<String> model = new DefaultComboBoxModel<>(items);
		// All UI modifications must be done in the UI thread!
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// The editor text (typed or restored) becomes the new model's selection, so the
				// model swap does not replace it with the first tag.
				model.setSelectedItem(inputSearchText.getEditor().getItem());
				inputSearchText.setModel(model);
			}
		});
	}

	/**
	 * Creates the component tree for this ReceiptSearcher.
	 */
	private void createComponentTree() {
		inputSearchText = new JWidePopupComboBox<>();
		inputSearchText.setEditable(true);
		// A minimum width keeps the editable box usable in narrow layouts.
		inputSearchText.setMinimumSize(new Dimension(150, 10));

		setLayout(new BorderLayout(10, 0));
		add("West", new JLabel(TextPool.getString("labelSearchContainsPlural")));
		add("Center", inputSearchText);
	}

	/**
	 * Connects all required listeners.
	 */
	private void connectListeners() {
	}

	@Override
	public boolean selectReceipt(Receipt r) {
		// The method will return true if at least one tag contains the searched string.
		searchText = inputSearchText.getEditor().getItem().toString();
		if (r instanceof AbstractReceipt) {
			AbstractReceipt receipt = (AbstractReceipt)r;
			Collection<String> taglist = receipt.getTags();
			for (String tag : taglist) {
				// Null tags are skipped. An empty search text matches any receipt that has at
				// least one tag.
				if (tag != null && StringUtils.containsIgnoreCase(tag, searchText))
					return true;
			}
		}
		return false;
	}

	@Override
	public String getDescription(LocalizationManager localizationManager) {
		return super.getDescription(localizationManager) + TextPool.getString("titleTags") 
			+ " " + TextPool.getString("labelSearchContainsPlural") + " \"" + inputSearchText.getEditor().getItem().toString() + "\"";
	}

	@Override
	public AbstractReceiptSearcher getCopy() {
		// create a deep copy of this receipt searcher
		// In this context, a deep copy means that the receipt searcher may be modified
		// without affecting the original one. It does not mean, that the search content
		// is a deep copy too; there are cases this must be a copied reference.
		TagsReceiptSearcher result = new TagsReceiptSearcher(getDataCenter());
		// The editor text is copied, not the item list; the copy loads its own tag list from the
		// data center.
		result.inputSearchText.getEditor().setItem(inputSearchText.getEditor().getItem().toString());
		result.searchText = searchText;
		result.setInverted(isInverted());
		return result;
	}

	@Override
	public Map<String, String> getSearcherSettings() {
		Map<String, String> result = super.getSearcherSettings();
		result.put(ATTRIBUTE_TEXT, inputSearchText.getEditor().getItem().toString());
		return result;
	}

	@Override
	void putSearcherSettings(Map<String, String> attributes) {
		// Settings meant for another searcher type are ignored.
		if (!hasCorrectTypeAttribute(attributes))
			return;
		String text = attributes.get(ATTRIBUTE_TEXT);
		if (text != null) {
			searchText = text;
			inputSearchText.getEditor().setItem(text);
		}
	}

}
