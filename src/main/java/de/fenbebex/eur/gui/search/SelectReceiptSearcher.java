package de.fenbebex.eur.gui.search;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.gui.TextPool;

import java.awt.BorderLayout;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * Enables the user to select a ReceiptSearcher from a JComboBox. There's
 * also a toggle button at the beginning that inverts the current
 * search result.
 */
public class SelectReceiptSearcher extends JPanel {

	/**
	 * Read once when the class loads; a later language change does not update it.
	 */
	private static final String NOT = TextPool.getString("textNot");

	/**
	 * The ComboBox that stores all available ReceiptSeacher options.
	 */
	private JComboBox<String> selectSearchOption;
	private AbstractReceiptSearcher receiptSearcher;
	private JToggleButton invertButton;
	private final DataCenter dataCenter;

	public SelectReceiptSearcher(DataCenter dataCenter) {
		this.dataCenter = dataCenter;
		createComponentTree();
		connectListeners();
	}

	public SelectReceiptSearcher(DataCenter dataCenter, AbstractReceiptSearcher searcher) {
		this.dataCenter = dataCenter;
		this.receiptSearcher = searcher;
		createComponentTree();
		connectListeners();
		// Called only here because the default constructor's searcher already starts with the
		// button state.
		updateInvertState();
	}

	/**
	 * Sets up the component tree for this panel.
	 */
	private void createComponentTree() {
		setLayout(new BorderLayout(10, 0));

		// Create the ComboBox with all ReceiptSearchers available
		selectSearchOption = new JComboBox<>(TextPool.getArray("SEARCH_OPTIONS"));

		// Update the ReceiptSearcher panel
		if (receiptSearcher == null) {
			// With no searcher given, the first combo entry's searcher is created here, so
			// receiptSearcher is set before the button reads it.
			searchOptionSelected();
		} else {
			// An unknown class gives a negative index; the searcher is then neither selected nor
			// shown, but is kept.
			int index = ReceiptSearcherFactory.getIndexFromClass(receiptSearcher.getClass());
			if (index >= 0) {
				selectSearchOption.setSelectedIndex(index);
				displaySearcher();
			}
		}
		invertButton = new JToggleButton("");
		// Needs receiptSearcher to be non-null; it stays null if the factory returns no class for
		// the first index.
		invertButton.setSelected(receiptSearcher.isInverted());

		JPanel westPanel = new JPanel(new BorderLayout(5, 0));
		westPanel.add("West", invertButton);
		westPanel.add("East", selectSearchOption);
		add("West", westPanel);
	}

	/**
	 * Applies the correct text overlay when selecting the invert search
	 * option.
	 */
	private void updateInvertState() {
		boolean inverted = invertButton.isSelected();
		invertButton.setText(inverted ? NOT : "");
		receiptSearcher.setInverted(inverted);
	}

	/**
	 * Sets up all required listeners.
	 */
	private void connectListeners() {
		// The item listener fires for both deselect and select, so a change recreates the searcher
		// twice.
		selectSearchOption.addItemListener(e -> searchOptionSelected());
		invertButton.addItemListener(e -> updateInvertState());
	}

	/**
	 * Called when the user selects an item from the selectSearchOption
	 * ComboBox. It switches the ReceiptSearcher panel.
	 */
	private void searchOptionSelected() {
		// Remove any existing instance of receiptSearcher; its inversion is handed on to the new one
		boolean inverted = false;
		if (receiptSearcher != null) {
			inverted = receiptSearcher.isInverted();
			remove(receiptSearcher);
		}

		// Recreate the object behind the current selected element
		int index = selectSearchOption.getSelectedIndex();
		// A null class keeps the old searcher, which was removed above and is added again by
		// displaySearcher.
		Class<? extends AbstractReceiptSearcher> searcherClass = ReceiptSearcherFactory.getClassFromIndex(index);
		if (searcherClass != null) {
			receiptSearcher = ReceiptSearcherFactory.createFromClass(searcherClass, dataCenter);
			receiptSearcher.setInverted(inverted);
		}
		
		displaySearcher();
	}

	/**
	 * Shows the current receipt searcher instance in this panel.
	 */
	private void displaySearcher() {
		add("Center", receiptSearcher);
		// revalidate and repaint are needed because components are swapped after the panel is
		// shown.
		revalidate();
		repaint();
	}

	public AbstractReceiptSearcher getSearcher() {
		return receiptSearcher;
	}

	@Override
	public String toString() {
		if (receiptSearcher != null)
			return receiptSearcher.isInverted() ? NOT + ": " + receiptSearcher.toString() : receiptSearcher.toString();
		else
			return "";
	}

} // SelectReceiptSearcher
