/*
 * Matches receipts by their deleted flag, against a choice made in a combo box of the nested
 * SearchTarget constants. The item listener copies the selection into a boolean, and selectReceipt
 * compares that boolean with Receipt.isDeleted. Settings store the boolean. Loading sets the
 * boolean and selects the constant whose ordinal serves as the combo index. Copies carry the
 * selection, the boolean and the inversion flag.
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
 * Class for selecting receipts by their deleted state.
 */
@Searcher(
		index = 9,
		attribute = "deletedstate"
)
public class DeletedStateReceiptSearcher extends AbstractReceiptSearcher {
	/**
	 * Settings key of the stored boolean.
	 */
	private static final String ATTRIBUTE_DELETED_STATE = "deleted";
	private JComboBox<SearchTarget> desiredState;
	/**
	 * The declaration order matters: ordinals are used as combo box indices, and the titles are
	 * taken from the localized array by the same index.
	 */
	enum SearchTarget {
		ASKING_FOR_NOT_DELETED,
		ASKING_FOR_DELETED;
		private String title;
		
		static {
			// Runs once, when SearchTarget is first used; the text array must have at least two
			// entries.
			String[] titles = TextPool.getArray("SEARCH_RELATION_DELETEDSTATE");
			for(int i = 0; i < values().length; i++) {
				// values() returns a new array on each call, but its elements are the constants
				// themselves, so the title is set on the constant.
				values()[i].title = titles[i];
			}
		}
		
		@Override
		public String toString() {
			// use the labels from the localization pool
			return title;
		}
	};
	
	/**
	 * true means this predicate currently looks for deleted receipts,
	 * false means that receipts selected by this predicate are not marked as deleted.
	 */
	private boolean askingForDeletedReceipts;
	
	public DeletedStateReceiptSearcher(DataCenter dataCenter) {
		super(dataCenter);
		createComponentTree();
		connectListeners();
	}
	
	private void createComponentTree() {
		// Items are the constants in declaration order, so the index of each item equals its
		// ordinal; the first item (not deleted) agrees with the boolean's default of false.
		desiredState = new JComboBox<>(SearchTarget.values());
		JPanel componentsPanel = new JPanel(new BorderLayout(10, 0));
		componentsPanel.add("West", new JLabel(TextPool.getString("labelSearchEquals")));
		componentsPanel.add("East", desiredState);
		setLayout(new BorderLayout(10, 0));
		add("West", componentsPanel);
		add("Center", Box.createHorizontalGlue());
	}
	
	private void connectListeners() {
		// Identity comparison is enough, because each enum constant exists only once.
		desiredState.addItemListener(e -> 
				askingForDeletedReceipts = desiredState.getSelectedItem() == SearchTarget.ASKING_FOR_DELETED
		);
	}
	
	@Override
	public boolean selectReceipt(Receipt r) {
		// Deleted receipts match when the boolean is true, and non-deleted receipts match when it
		// is false.
		return r.isDeleted() == askingForDeletedReceipts;
	}
	
	@Override
	public String getDescription(LocalizationManager localizationManager) {
		return super.getDescription(localizationManager) + TextPool.getString("labelPaidState") + " " + TextPool.getString("labelSearchEquals") + " " + desiredState.getSelectedItem().toString();
	}
	
	@Override
	public AbstractReceiptSearcher getCopy() {
		DeletedStateReceiptSearcher result = new DeletedStateReceiptSearcher(getDataCenter());
		// The index and the boolean are both copied, because the listener fires only when the
		// index actually changes.
		result.desiredState.setSelectedIndex(desiredState.getSelectedIndex());
		result.askingForDeletedReceipts = askingForDeletedReceipts;
		result.setInverted(isInverted());
		return result;
	}
	
	@Override
	public Map<String, String> getSearcherSettings() {
		Map<String, String> result = super.getSearcherSettings();
		result.put(ATTRIBUTE_DELETED_STATE, Boolean.toString(askingForDeletedReceipts));
		return result;
	}

	@Override
	void putSearcherSettings(Map<String, String> attributes) {
		// Maps without the expected type attribute leave this searcher unchanged.
		if(!hasCorrectTypeAttribute(attributes))
			return;
		
		String state = attributes.get(ATTRIBUTE_DELETED_STATE);
		if(state != null) {
			// deleted state is stored as boolean
			askingForDeletedReceipts = Attribute.getBooleanValue(state);
			if(askingForDeletedReceipts)
				desiredState.setSelectedIndex((SearchTarget.ASKING_FOR_DELETED).ordinal());
			else
				desiredState.setSelectedIndex((SearchTarget.ASKING_FOR_NOT_DELETED).ordinal());
		}
	}
}
