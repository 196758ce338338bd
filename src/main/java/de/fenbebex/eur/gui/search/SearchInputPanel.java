package de.fenbebex.eur.gui.search;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.guitools.components.PushUpPanel;

import java.awt.BorderLayout;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A panel for creating search input. It displays the search input fields
 * inside a scroll pane.
 */
public class SearchInputPanel extends JPanel {

	private ReceiptSearcherPanel searcherPanel;

	public SearchInputPanel(DataCenter dataCenter, List<AbstractReceiptSearcher> search) {
		createComponentTree(dataCenter, search);
	}

	private void createComponentTree (DataCenter dataCenter, List<AbstractReceiptSearcher> search) {
		setLayout(new BorderLayout(0, 10));

		// Create the panel with the search input fields
		searcherPanel = new ReceiptSearcherPanel(dataCenter, search);
		// Wrap the input fields in a scroll pane
		JScrollPane scrollPane = new JScrollPane(new PushUpPanel(searcherPanel));

		// The push-up panel keeps the fields at the top of the scroll pane instead of stretching
		// them.
		add("Center", scrollPane);
	}

	/**
	 * Returns the search combination the user made with the input controls.
	 * @return The selected searchers, without empty entries
	 */
	public List<AbstractReceiptSearcher> getSearch() {
		// Rows whose selector has no searcher are dropped, so the list can be shorter than the
		// number of rows.
		return searcherPanel.getListComponents().stream()
			.map(SelectReceiptSearcher::getSearcher)
			.filter(searcher -> searcher != null)
			.collect(Collectors.toList());
	}
}
