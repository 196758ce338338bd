/*
 * Edits a list of receipt templates of one exact class inside a standard dialog, working on the
 * list model that a ReceiptTemplateList supplies for that class. The top panel shows the list with
 * buttons to add, remove, move and import; the bottom panel shows the selected template through a
 * pluggable settings panel. The panel switches between browsing (list enabled, settings disabled)
 * and editing (list disabled, settings enabled, dialog OK disabled). dialogOpens enters browsing,
 * and setOkAction must have been called before editing starts. Adding, removing, reordering,
 * importing or saving sets listChanged, and getResult returns the list entries in display order.
 */
package de.fenbebex.eur.gui;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.gui.actions.ActionImportPaymentTemplates;
import de.fenbebex.eur.receipt.ReceiptTemplate;
import de.fenbebex.eur.receipt.ReceiptTemplateList;
import de.fenbebex.guitools.MoveListItemAction;
import de.fenbebex.guitools.components.JButtonForLambda;
import de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ReceiptTemplateEditorPanel<T extends ReceiptTemplate> extends AbstractStandardDialogPanel
		implements MoveListItemAction.ListOrderListener {
	/**
	 * Number of rows the list shows before it scrolls.
	 */
	private static final int MAX_ROWS_IN_LIST = 6;
	private final JFrame parent;
	private Action okAction;

	private JList<T> templateSelector;

	// Bottom panel with the template data.
	private JPanel bottomPanel;
	private JPanel bottomEditButtonPanel;
	private JPanel bottomSaveCancelButtonPanel;
	/**
	 * Supplies the bottom editing component and converts between its fields and a template; the
	 * selection listener hands it the chosen template.
	 */
	private final ReceiptTemplateSettingsPanel<T> templateSettingsPanel;

	// List editing buttons.
	private JButton buttonNewTemplate;
	private JButton buttonDeleteTemplate;
	private JButton buttonImportTemplates;
	// Template editing buttons.
	private JButton buttonEditTemplate;
	private JButton buttonSaveTemplate;
	private JButton buttonCancelEdit;

	// Store the given array as-is if the order has not changed (and nothing
	// has been added or removed).
	private boolean listChanged;
	/**
	 * Exact runtime class of the edited templates: it selects the model entries, casts imported
	 * templates and filters imports.
	 */
	private final Class<T> clazz;

	/**
	 * Returned by getTitle; stays null until setTitle is called.
	 */
	private String title;
	private JPanel topPanel;

	public ReceiptTemplateEditorPanel(JFrame parent, DataCenter dataCenter, ReceiptTemplateList templateList,
			ReceiptTemplateSettingsPanel<T> settingsPanel, Class<T> clazz) {
		this.parent = parent;
		this.templateSettingsPanel = settingsPanel;
		this.clazz = clazz;
		createComponentTree(dataCenter, templateList);
	}

	private void createComponentTree(DataCenter dataCenter, ReceiptTemplateList templateList) {
		// The top panel allows all editing except of a template's details.
		templateSelector = new JList<>(templateList.getComboboxModelOfCopies(clazz));
		templateSelector.setVisibleRowCount(MAX_ROWS_IN_LIST);
		templateSelector.addListSelectionListener((e) -> {
			T template = templateSelector.getSelectedValue();
			// A cleared selection leaves the settings panel on the last template shown; only the
			// button states are refreshed.
			if (template != null) {
				showTemplateSettings(template);
			}
			setButtonsEnabled();
		});

		// Five rows: new, remove, move up, move down and import.
		JPanel topButtonPanel = new JPanel(new GridLayout(5, 1, 8, 8));
		this.buttonNewTemplate = new JButton(TextPool.getString("buttonNew"));
		buttonNewTemplate.addActionListener((e) -> newTemplate());
		topButtonPanel.add(buttonNewTemplate);
		this.buttonDeleteTemplate = new JButtonForLambda(TextPool.getString("buttonRemove"), this::deleteTemplate);
		topButtonPanel.add(buttonDeleteTemplate);
		topButtonPanel
				.add(new JButton(new MoveListItemAction(templateSelector, MoveListItemAction.Direction.MOVE_UP, TextPool.getString("buttonMoveUp"), this)));
		topButtonPanel
				.add(new JButton(new MoveListItemAction(templateSelector, MoveListItemAction.Direction.MOVE_DOWN, TextPool.getString("buttonMoveDown"), this)));
		// Only templates of this editor's type are counted and imported, into its own list of copies.
		ActionImportPaymentTemplates importPaymentTemplates = new ActionImportPaymentTemplates(parent, dataCenter) {
			@Override
			protected boolean accepts(ReceiptTemplate template) {
				// Compares the exact class, so a subclass of clazz is rejected.
				return template.getClass() == clazz;
			}

			@Override
			protected void addTemplates(List<ReceiptTemplate> templates) {
				DefaultComboBoxModel<T> model = (DefaultComboBoxModel<T>) templateSelector.getModel();
				templates.forEach(t -> model.addElement(clazz.cast(t)));
				listChanged = true;
			}
		};
		this.buttonImportTemplates = new JButton(importPaymentTemplates);
		buttonImportTemplates.setText(TextPool.getString("buttonImport"));
		topButtonPanel.add(buttonImportTemplates);
		this.topPanel = new JPanel(new BorderLayout(10, 0));
		topPanel.setBorder(BorderFactory.createTitledBorder(TextPool.getString("titlePaymentTemplates")));
		topPanel.add(BorderLayout.CENTER, new JScrollPane(templateSelector));
		topPanel.add(BorderLayout.EAST, topButtonPanel);

		// The bottom panel contains edit buttons and panels to edit the template
		// details.
		this.bottomEditButtonPanel = new JPanel(new BorderLayout());
		this.buttonEditTemplate = new JButton(TextPool.getString("buttonEdit"));
		buttonEditTemplate.addActionListener((e) -> editTemplate());
		bottomEditButtonPanel.add(BorderLayout.CENTER, buttonEditTemplate);

		this.bottomSaveCancelButtonPanel = new JPanel(new GridLayout(1, 2));
		this.buttonSaveTemplate = new JButton(TextPool.getString("buttonOk"));
		buttonSaveTemplate.addActionListener((e) -> saveTemplate());
		bottomSaveCancelButtonPanel.add(buttonSaveTemplate);
		this.buttonCancelEdit = new JButton(TextPool.getString("buttonCancel"));
		buttonCancelEdit.addActionListener((e) -> cancelEdit());
		bottomSaveCancelButtonPanel.add(buttonCancelEdit);

		this.bottomPanel = new JPanel(new BorderLayout());
		bottomPanel.add(BorderLayout.CENTER, templateSettingsPanel.getComponent());
		bottomPanel.add(BorderLayout.SOUTH, bottomEditButtonPanel);

		setLayout(new BorderLayout());
		add(BorderLayout.NORTH, topPanel);
		add(BorderLayout.SOUTH, bottomPanel);
		// Construction leaves the editing layout in place; dialogOpens later switches to browsing
		// with the list on and the settings off.
		setTopPanelEnabled(false);
		setBottomPanelEnabled(true);
		setButtonsEnabled();
	}

	private void newTemplate() {
		String newTemplateDescription = JOptionPane.showInputDialog(this, TextPool.getString("titleNewPaymentTemplate"));
		// A cancelled input dialog returns null, and blank names are rejected as well, so nothing
		// is created.
		if ((newTemplateDescription == null) || newTemplateDescription.isBlank()) {
			return;
		}
		T newTemplate = templateSettingsPanel.createTemplate(newTemplateDescription);
		// The settings panel may return null to refuse the name; the list then stays unchanged.
		if (newTemplate != null) {
			DefaultComboBoxModel<T> model = (DefaultComboBoxModel<T>) templateSelector.getModel();
			model.addElement(newTemplate);
			// Selecting the new entry fires the selection listener, which shows it in the settings
			// panel.
			templateSelector.setSelectedValue(newTemplate, true);
			setButtonsEnabled();
			listChanged = true;
		}
	}

	private void deleteTemplate() {
		int index = templateSelector.getSelectedIndex();
		if (index >= 0) {
			DefaultComboBoxModel<T> model = (DefaultComboBoxModel<T>) templateSelector.getModel();
			model.removeElementAt(index);
			listChanged = true;
			// Re-reads the selection after the removal so the remove and edit buttons match it.
			setButtonsEnabled();
		}
	}

	private void editTemplate() {
		setTopPanelEnabled(false);
		setBottomPanelEnabled(true);
		// Swaps the Edit button for Save and Cancel; revalidate and doLayout make the exchange
		// visible at once.
		bottomPanel.remove(bottomEditButtonPanel);
		bottomPanel.add(BorderLayout.SOUTH, bottomSaveCancelButtonPanel);
		bottomPanel.revalidate();
		bottomPanel.doLayout();
		// Keeps the dialog from being confirmed while an edit is pending; saveTemplate and
		// cancelEdit enable it again.
		okAction.setEnabled(false);
	}

	private void saveTemplate() {
		T template = templateSelector.getSelectedValue();
		// Writes the panel fields into the selected template object, which is the element held in
		// the list model. listChanged is set even if no value differed.
		templateSettingsPanel.saveToTemplate(template);
		listChanged = true;
		setTopPanelEnabled(true);
		setBottomPanelEnabled(false);
		bottomPanel.remove(bottomSaveCancelButtonPanel);
		bottomPanel.add(BorderLayout.SOUTH, bottomEditButtonPanel);
		revalidate();
		repaint();
		okAction.setEnabled(true);
		showTemplateSettings(templateSelector.getSelectedValue());
	}

	private void cancelEdit() {
		setTopPanelEnabled(true);
		setBottomPanelEnabled(false);
		bottomPanel.remove(bottomSaveCancelButtonPanel);
		bottomPanel.add(BorderLayout.SOUTH, bottomEditButtonPanel);
		revalidate();
		repaint();
		okAction.setEnabled(true);
		// Nothing is written to the template; setting the panel from it again replaces the
		// abandoned input.
		showTemplateSettings(templateSelector.getSelectedValue());
	}

	private void showTemplateSettings(T template) {
		templateSettingsPanel.setTemplate(template);
	}

	private void setButtonsEnabled() {
		boolean listEnabled = templateSelector.isEnabled();
		int index = templateSelector.getSelectedIndex();

		buttonNewTemplate.setEnabled(listEnabled);
		// The index is -1 without a selection, so remove and edit need both an enabled list and a
		// selected entry. The move and import buttons are not touched here.
		buttonDeleteTemplate.setEnabled(listEnabled && (index >= 0));
		buttonEditTemplate.setEnabled(listEnabled && (index >= 0));
	}

	private void setTopPanelEnabled(boolean enabled) {
		templateSelector.setEnabled(enabled);
		setButtonsEnabled();
	}

	private void setBottomPanelEnabled(boolean enabled) {
		templateSettingsPanel.setPanelEnabled(enabled);
	}

	@Override
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public void setOkAction(Action okAction) {
		this.okAction = okAction;
	}

	public boolean listChanged() {
		return this.listChanged;
	}

	@Override
	public void orderHasChanged() {
		this.listChanged = true;
	}

	@Override
	public void dialogOpens() {
		// Browsing mode: list and its buttons on, settings panel read-only.
		setTopPanelEnabled(true);
		setBottomPanelEnabled(false);
		setButtonsEnabled();
	}

	public List<ReceiptTemplate> getResult() {
		// Reads the typed model as ReceiptTemplate and copies its elements into a new list in
		// display order, so the caller receives the edited objects.
		DefaultComboBoxModel<ReceiptTemplate> model = (DefaultComboBoxModel<ReceiptTemplate>) templateSelector.getModel();
		List<ReceiptTemplate> result = new ArrayList<>(model.getSize());
		for (int i = 0; i < model.getSize(); i++) {
			result.add(model.getElementAt(i));
		}
		return result;
	}

}
