/*
 * Matches receipts that carry a non-empty history. It has no input, only a label, so apart from
 * the inversion flag nothing needs listening to, copying or loading.
 */
package de.fenbebex.eur.gui.search;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.Receipt;

import java.awt.BorderLayout;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Class for selecting receipts by whether they have a history.
 */
@Searcher(
		index = 12,
		attribute = "history"
)
public class HistoryReceiptSearcher extends AbstractReceiptSearcher {
	public HistoryReceiptSearcher(DataCenter dataCenter) {
		super(dataCenter);
		createComponentTree();
	}
	
	private void createComponentTree() {
		JPanel componentsPanel = new JPanel(new BorderLayout(10, 0));
		componentsPanel.add("West", new JLabel(TextPool.getString("labelSearchHistoryExists")));
		setLayout(new BorderLayout(10, 0));
		add("West", componentsPanel);
		add("Center", Box.createHorizontalGlue());
	}
	
	@Override
	public boolean selectReceipt(Receipt r) {
		// Receipts that are not AbstractReceipt instances never match before inversion.
		if(r instanceof AbstractReceipt) {
			AbstractReceipt receipt = (AbstractReceipt) r;
			// A null history and an empty history both count as having none.
			return receipt.getHistorical() != null && !receipt.getHistorical().isEmpty();
		} else
			return false;
	}
	
	@Override
	public String getDescription(LocalizationManager localizationManager) {
		return super.getDescription(localizationManager) + TextPool.getString("labelNonemptyHistory");
	}
	
	@Override
	public AbstractReceiptSearcher getCopy() {
		HistoryReceiptSearcher result = new HistoryReceiptSearcher(getDataCenter());
		// The inversion flag is the only state this searcher holds, so it is all that is copied.
		result.setInverted(isInverted());
		return result;
	}
	
	@Override
	void putSearcherSettings(Map<String, String> attributes) {
		// There are no settings of its own to read; only the type attribute is checked.
		if(!hasCorrectTypeAttribute(attributes))
			return;
	}
}
