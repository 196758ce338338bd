/*
 * Dialog panel for choosing and ordering toolbar elements. The left list shows every
 * ToolbarElement constant, and the right list holds the chosen layout in a DefaultListModel. Arrow
 * buttons copy the selected constant to the end of the right list, delete an entry, or move it one
 * step, and updateButtons re-enables them after each selection change or edit. saveDialogData
 * copies the right list into result, which getResult returns; before that, getResult yields null.
 */
package de.fenbebex.eur.gui.toolbar;

import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.guitools.GuiTools;
import de.fenbebex.guitools.components.JButtonForLambda;
import de.fenbebex.guitools.components.JTitledComponent;
import de.fenbebex.guitools.dialogs.StandardDialogPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ToolbarConfigurationPanel extends JPanel implements StandardDialogPanel {
	private JList<ToolbarElement> allElements;
	private JList<ToolbarElement> selectedElements;
	private JButton buttonUp;
	private JButton buttonDown;
	private JButton buttonAdd;
	private JButton buttonRemove;
	private List<ToolbarElement> result;

	public ToolbarConfigurationPanel() {
		super();
		createComponentTree();
	}

	public ToolbarConfigurationPanel(String toolbarConfig) {
		// The no-argument constructor must run first so that selectedElements exists before it is
		// filled.
		this();
		setSelectedElements(toolbarConfig);
	}

	public ToolbarConfigurationPanel(List<ToolbarElement> toolbarConfig) {
		this();
		setSelectedElements(toolbarConfig);
	}

	public void setSelectedElements(String toolbarConfig) {
		setSelectedElements(ToolbarConfiguration.fromString(toolbarConfig));
	}

	public void setSelectedElements(List<ToolbarElement> toolbarConfig) {
		// The cast holds only because createComponentTree gives the right list a DefaultListModel.
		// Every cast of this kind in the class relies on that.
		DefaultListModel<ToolbarElement> model = (DefaultListModel<ToolbarElement>) selectedElements.getModel();
		// Clearing first makes the given configuration replace the current entries rather than
		// append to them.
		model.removeAllElements();

		toolbarConfig.forEach(e -> model.addElement(e));
	}

	private void createComponentTree() {
		allElements = new JList<>(ToolbarElement.values());
		allElements.setCellRenderer(new ToolbarElementRenderer());
		allElements.addListSelectionListener(e -> updateButtons());
		selectedElements = new JList<>(new DefaultListModel<>());
		selectedElements.setCellRenderer(new ToolbarElementRenderer());
		selectedElements.addListSelectionListener(e -> updateButtons());
		// Gives the right list the same cell width as the full list, so the two columns stay
		// matched even while the right list is empty.
		selectedElements.setFixedCellWidth(allElements.getPreferredSize().width);

		buttonRemove = new JButtonForLambda("←", e -> removeElement());
		buttonAdd = new JButtonForLambda("→", e -> addElement());
		buttonUp = new JButtonForLambda("↑", e -> moveElementUp());
		buttonDown = new JButtonForLambda("↓", e -> moveElementDown());
		// Only refills the right list with the default layout; result is untouched until
		// saveDialogData runs.
		JButton buttonDefault = new JButtonForLambda(TextPool.getString("buttonToolbarDefault"), e -> setSelectedElements(ToolbarConfiguration.DEFAULT_TOOLBAR));
		JPanel buttonPanel1 = new JPanel(new BorderLayout(10, 10));
		buttonPanel1.add(BorderLayout.WEST, buttonRemove);
		buttonPanel1.add(BorderLayout.EAST, buttonAdd);
		// Five equal rows: up, the remove/add pair, down, a glue filler and the default button.
		JPanel buttonPanel2 = new JPanel(new GridLayout(5, 1, 10, 10));
		buttonPanel2.add(buttonUp);
		buttonPanel2.add(buttonPanel1);
		buttonPanel2.add(buttonDown);
		buttonPanel2.add(Box.createVerticalGlue());
		buttonPanel2.add(buttonDefault);
		JPanel centerPanel = new JPanel();
		BoxLayout buttonBox = new BoxLayout(centerPanel, BoxLayout.Y_AXIS);
		centerPanel.setLayout(buttonBox);
		// The outer struts keep a 20-pixel margin, and the glue on both sides centres the button
		// column vertically.
		centerPanel.add(Box.createVerticalStrut(20));
		centerPanel.add(Box.createVerticalGlue());
		centerPanel.add(buttonPanel2);
		centerPanel.add(Box.createVerticalGlue());
		centerPanel.add(Box.createVerticalStrut(20));

		JScrollPane leftScroller = new JScrollPane(allElements);
		JScrollPane rightScroller = new JScrollPane(selectedElements);

		JPanel leftPanel = new JTitledComponent(leftScroller, TextPool.getString("titleToolbarAllButtons"));
		JPanel rightPanel = new JTitledComponent(rightScroller, TextPool.getString("titleToolbarSelectedButtons"));

		GridBagLayout gbl = new GridBagLayout();
		setLayout(gbl);
		GuiTools.addComponent(this, gbl, leftPanel, 0, 0, 1, 1, 0.5, 1.0);
		GuiTools.addComponent(this, gbl, centerPanel, 1, 0, 1, 1, 0.0, 1.0);
		GuiTools.addComponent(this, gbl, rightPanel, 2, 0, 1, 1, 0.5, 1.0);

		// Runs once so all four buttons start disabled, since neither list has a selection yet
		// (index -1).
		updateButtons();
	}

	private void updateButtons() {
		buttonAdd.setEnabled(allElements.getSelectedIndex() >= 0);
		buttonRemove.setEnabled(selectedElements.getSelectedIndex() >= 0);
		// Up needs a selected row below the first one; down needs a row above the last. With three
		// entries and row 2 selected, up is enabled but down is not, because 2 < 2 fails.
		buttonUp.setEnabled(selectedElements.getSelectedIndex() > 0);
		buttonDown.setEnabled(selectedElements.getSelectedIndex() >= 0
				&& selectedElements.getSelectedIndex() < getSelectedElementsCount() - 1);
	}

	private void addElement() {
		ToolbarElement selectedValue = allElements.getSelectedValue();
		if (selectedValue != null) {
			DefaultListModel<ToolbarElement> model = (DefaultListModel<ToolbarElement>) selectedElements.getModel();
			// The element stays in the left list, so it can be added any number of times, as
			// SEPARATOR is in the default layout.
			model.addElement(selectedValue);
			updateButtons();
		}
	}

	private void removeElement() {
		int selectedIndex = selectedElements.getSelectedIndex();
		if (selectedIndex >= 0) {
			DefaultListModel<ToolbarElement> model = (DefaultListModel<ToolbarElement>) selectedElements.getModel();
			model.remove(selectedIndex);
			// The removal changes the row count and selection that the enable rules read, so the
			// buttons are recomputed.
			updateButtons();
		}
	}

	private void moveElementUp() {
		int selectedIndex = selectedElements.getSelectedIndex();
		if (selectedIndex > 0) {
			DefaultListModel<ToolbarElement> model = (DefaultListModel<ToolbarElement>) selectedElements.getModel();
			// Removes the entry and reinserts it one row higher, then moves the selection along so
			// repeated clicks keep moving the same element, for example from index 2 to 1.
			ToolbarElement element = model.remove(selectedIndex);
			model.add(selectedIndex - 1, element);
			selectedElements.setSelectedIndex(selectedIndex - 1);
			updateButtons();
		}
	}

	private void moveElementDown() {
		int selectedIndex = selectedElements.getSelectedIndex();
		if (selectedIndex >= 0 && selectedIndex < getSelectedElementsCount() - 1) {
			DefaultListModel<ToolbarElement> model = (DefaultListModel<ToolbarElement>) selectedElements.getModel();
			ToolbarElement element = model.remove(selectedIndex);
			// Mirrors moveElementUp one row lower. The guard keeps index + 1 within the list after
			// the removal.
			model.add(selectedIndex + 1, element);
			selectedElements.setSelectedIndex(selectedIndex + 1);
			updateButtons();
		}
	}

	private int getSelectedElementsCount() {
		return selectedElements.getModel().getSize();
	}

	@Override
	public void dialogOpens() {}

	@Override
	public void saveDialogData() {
		// A fresh list on every save, so a list returned earlier by getResult is not altered by a
		// later save.
		result = new ArrayList<>();
		DefaultListModel<ToolbarElement> model = (DefaultListModel<ToolbarElement>) selectedElements.getModel();
		for (int i = 0; i < model.size(); i++) {
			result.add(model.get(i));
		}
	}

	@Override
	public Component getComponent() {
		return this;
	}

	@Override
	public String getTitle() {
		return TextPool.getString("titleSettingsToolbar");
	}

	@Override
	public void setOkAction(Action okAction) {}

	@Override
	public boolean mayBeCancelled() {
		return true;
	}

	@Override
	public void dispose() {}

	public List<ToolbarElement> getResult() {
		return result;
	}
}
