/*
 * Settings page for editing the two suggestion template lists, receipt ID and description, each in
 * its own tab beside a shared display of available variables. dialogOpens loads both lists from
 * the settings, falling back to one default template each, and saveDialogData writes them back as
 * CSV lines. ZUGFeRDPanel uses the same defaults when no list is stored.
 */
package de.fenbebex.eur.gui.metadata;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.guitools.dialogs.StandardDialogPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

public class ZUGFeRDSettingsPanel extends JPanel implements StandardDialogPanel {

	private MetaDataSuggestionsEditorPanel metaReceiptIdEditor;
	private MetaDataSuggestionsEditorPanel metaDescriptionEditor;

	private JSplitPane splitPane;



	public ZUGFeRDSettingsPanel(DataCenter dataCenter) {
		createComponentTree(dataCenter);
	}



	private void createComponentTree(DataCenter dataCenter) {

		// One display panel serves both editors, so both show the same variables.
		ZUGFeRDVariablesDisplayPanel variablesDisplayPanel = new ZUGFeRDVariablesDisplayPanel(dataCenter);

		metaReceiptIdEditor = new MetaDataSuggestionsEditorPanel(variablesDisplayPanel);
		metaDescriptionEditor = new MetaDataSuggestionsEditorPanel(variablesDisplayPanel);

		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.addTab(TextPool.getString("labelReceiptId"), new JScrollPane(metaReceiptIdEditor));
		tabbedPane.addTab(TextPool.getString("labelDescription"), new JScrollPane(metaDescriptionEditor));
		tabbedPane.setSelectedIndex(0);

		setLayout(new BorderLayout());
		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
				tabbedPane,
				variablesDisplayPanel);
		add(BorderLayout.CENTER, splitPane);

	}



	@Override
	public void dialogOpens() {

		String suggestions = SettingsManager.getInstance().getZUGFeRDReceiptIdSuggestions();
		// Reloaded on every opening, so edits discarded by cancelling do not reappear.
		List<String> suggestionsAsList = MetaDataUtils.getFromCsvString(suggestions, List.of("${" + ZUGFeRDVariablesProvider.InvoiceId.name() + "}"));
		metaReceiptIdEditor.setSuggestions(suggestionsAsList);

		suggestions = SettingsManager.getInstance().getZUGFeRDDescriptionSuggestions();
		suggestionsAsList = MetaDataUtils.getFromCsvString(suggestions, List.of("${" + ZUGFeRDVariablesProvider.Holder.name() + "}"));
		metaDescriptionEditor.setSuggestions(suggestionsAsList);

		// Reset to an even split on every opening.
		splitPane.setDividerLocation(0.5);

	}



	@Override
	public void saveDialogData() {

		List<String> metaReceiptIdSuggestions = metaReceiptIdEditor.getSuggestions();
		List<String> metaDescriptionSuggestions = metaDescriptionEditor.getSuggestions();

		// Each list is stored as one CSV line, which getFromCsvString reads back into the same
		// list.
		SettingsManager.getInstance().setZUGFeRDReceiptIdSuggestions(MetaDataUtils.serializeToCsvString(metaReceiptIdSuggestions));
		SettingsManager.getInstance().setZUGFeRDDescriptionSuggestions(MetaDataUtils.serializeToCsvString(metaDescriptionSuggestions));

	}



	@Override
	public Component getComponent() {
		return this;
	}



	@Override
	public String getTitle() {
		// there is no title
		return "";
	}



	@Override
	public void setOkAction(Action okAction) {
		// we do not use that here
	}



	@Override
	public boolean mayBeCancelled() {
		return true;
	}



	@Override
	public void dispose() {
		// nothing to do here
	}



}
