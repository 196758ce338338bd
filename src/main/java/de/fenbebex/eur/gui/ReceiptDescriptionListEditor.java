/*
 * Settings panel that shows the DataCenter's receipt description list in a single-selection table
 * and lets the user add, remove and reorder entries. A spinner (1 to 99) sets the maximum number
 * of descriptions to keep. The table model adapts the ThinkingComboBoxModel, so each edit on the
 * model is followed by a table event, enableButtons and setDataChanged. dialogOpens loads the
 * stored maximum into the spinner. A change of that value triggers the spinner listener, which
 * trims the list. saveDialogData writes the spinner value back only when it differs.
 */
package de.fenbebex.eur.gui;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.guitools.ThinkingComboBoxModel;
import de.fenbebex.guitools.components.JButtonForLambda;
import de.fenbebex.guitools.components.JTableExtended;
import de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.table.AbstractTableModel;

import net.nextencia.dj.swingsuite.SwingSuiteUtilities;

public class ReceiptDescriptionListEditor extends AbstractStandardDialogPanel
{
	private final JTableExtended descriptionListDisplay;
	/**
	 * Taken from the DataCenter once; edits are made on this model and shown in the table through
	 * the adapter.
	 */
	private final ThinkingComboBoxModel<String> descriptionList;
	private final JButton addButton;
	private final JButton removeButton;
	private final JButton upButton;
	private final JButton downButton;
	/**
	 * Holds the maximum number of descriptions; its value also caps how many rows the add button
	 * allows.
	 */
	private final JSpinner numLastReceiptDescriptionsInput;
	private final DataCenter dataCenter;

	/**
	 * Dialog zur Bearbeitung und Anpassung der Liste der Beschreibungen, die Buchungen
	 * zugeordnet werden können.
	 * @param parent Übergeordnetes Objekt
	 * @param dataCenter Datencontainer
	 * @throws NullPointerException Es wurde kein Datencontainer übergeben
	 */
	public ReceiptDescriptionListEditor(Window parent, DataCenter dataCenter)
	{
		this.numLastReceiptDescriptionsInput = new JSpinner();
		this.dataCenter = dataCenter;
		JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		topPanel.setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleSettingsReceiptDescriptionsNumber")));
		topPanel.add(new JLabel(TextPool.getString("labelSettingsNumReceiptDescriptions")));
		topPanel.add(numLastReceiptDescriptionsInput);

		descriptionList = dataCenter.getReceiptDescriptionList();
		// Sorted once at construction, before the table adapter is built.
		descriptionList.sortItems();
		descriptionListDisplay = new JTableExtended();
		descriptionListDisplay.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		descriptionListDisplay.setModel(new ThinkingComboBoxModelAdapterForJTable<>(descriptionList));
		SwingSuiteUtilities.autoFitTableColumns(descriptionListDisplay, Integer.MAX_VALUE);
		// Range 1 to 99 in steps of 1, starting at 1; dialogOpens later sets the stored maximum.
		numLastReceiptDescriptionsInput.setModel(new SpinnerNumberModel(1, 1, 99, 1));
		numLastReceiptDescriptionsInput.addChangeListener((e) ->
		{
			int numLastReceiptDescriptions = (Integer)numLastReceiptDescriptionsInput.getModel().getValue();
			ThinkingComboBoxModel<String> model = descriptionList;
			// Lowering the limit drops entries from the end, for example 5 entries with a limit of
			// 3 lose rows 4 and 5; raising it removes nothing.
			while (model.getSize() > numLastReceiptDescriptions)
			{
				model.removeElementAt(model.getSize() - 1);
			}
			((AbstractTableModel)(descriptionListDisplay.getModel())).fireTableDataChanged();
			enableButtons();
			dataCenter.setDataChanged();
		});

		addButton = new JButtonForLambda(TextPool.getString("buttonAdd"), this::addReceiptDescription);
		removeButton = new JButtonForLambda(TextPool.getString("buttonRemove"), this::removeReceiptDescription);
		upButton = new JButtonForLambda(TextPool.getString("buttonMoveUp"), this::moveUp);
		downButton = new JButtonForLambda(TextPool.getString("buttonMoveDown"), this::moveDown);

		// Both row and column selection changes recompute the button states.
		descriptionListDisplay.getSelectionModel().addListSelectionListener((e) ->
		{
			enableButtons();
		});
		descriptionListDisplay.getColumnModel().getSelectionModel().addListSelectionListener((e) ->
		{
			enableButtons();
		});

		JPanel buttonPanel = new JPanel(new GridLayout(4, 1, 5, 5));
		buttonPanel.add(addButton);
		buttonPanel.add(removeButton);
		buttonPanel.add(upButton);
		buttonPanel.add(downButton);
		JPanel rightPanel = new JPanel(new BorderLayout());
		rightPanel.add(BorderLayout.NORTH, buttonPanel);

		JPanel tablePanel = new JPanel(new BorderLayout(10, 0));
		tablePanel.setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleSettingsReceiptDescriptionsTextAndOrder")));
		tablePanel.add(BorderLayout.CENTER, new JScrollPane(descriptionListDisplay));
		tablePanel.add(BorderLayout.EAST, rightPanel);

		setLayout(new BorderLayout(10, 10));
		add(BorderLayout.NORTH, topPanel);
		add(BorderLayout.CENTER, tablePanel);
		enableButtons();
	}

	/**
	 * Remove needs a selection. Up and down are allowed only when the neighbour has the same fixed
	 * flag, so a move never crosses between fixed and unfixed items. Add stays enabled while the
	 * row count is below the spinner limit, for example 4 rows with a limit of 5 allows one more.
	 */
	private void enableButtons()
	{
		int sel = descriptionListDisplay.getSelectedRow();
		ThinkingComboBoxModel<String> model = descriptionList;
		int numLastReceiptDescriptions = (Integer)numLastReceiptDescriptionsInput.getModel().getValue();
		removeButton.setEnabled(sel >= 0);
		upButton.setEnabled(sel > 0 && model.isItemFixed(sel) == model.isItemFixed(sel - 1));
		downButton.setEnabled(sel >= 0 && sel < descriptionListDisplay.getModel().getRowCount() - 1 && model.isItemFixed(sel) == model.isItemFixed(sel + 1));
		addButton.setEnabled(descriptionListDisplay.getRowCount() < numLastReceiptDescriptions);
	}

	@Override
	public String getTitle()
	{
		return TextPool.getString("titleDataReceiptDescriptions");
	}

	@Override
	public void saveDialogData()
	{
		int numLastReceiptDescriptions = (Integer)numLastReceiptDescriptionsInput.getModel().getValue();
		// Only a changed limit marks data as changed here; list edits already call setDataChanged
		// themselves.
		if (numLastReceiptDescriptions != dataCenter.getMaxLastReceiptDescriptions())
		{
			dataCenter.setMaxLastReceiptDescriptions(numLastReceiptDescriptions);
			dataCenter.setDataChanged();
		}
	}

	@Override
	public void dialogOpens()
	{
		// If the stored value differs from the spinner's, its change listener fires and trims the
		// list to that maximum.
		numLastReceiptDescriptionsInput.getModel().setValue(dataCenter.getMaxLastReceiptDescriptions());
		// hier KEIN super.dialogOpens() aufrufen!
	}

	// Listener für Schaltflächen
	private void addReceiptDescription() // Button "Hinzufügen"
	{
		String newDescriptionText = JOptionPane.showInputDialog(this, TextPool.getString("labelInputReceiptDescription"));
		// Cancel returns null and adds nothing; any other text, including an empty one, is
		// appended.
		if (newDescriptionText != null)
		{
			descriptionList.addElement(newDescriptionText);
			AbstractTableModel model = (AbstractTableModel)descriptionListDisplay.getModel();
			model.fireTableRowsInserted(model.getRowCount(), model.getRowCount());
			enableButtons();
			dataCenter.setDataChanged();
		}
	}

	private void removeReceiptDescription() // Button "Entfernen"
	{
		JTable table = descriptionListDisplay;
		ThinkingComboBoxModel<String> model = descriptionList;

		int sel = table.getSelectedRow();
		// With no selection nothing happens, matching the disabled remove button.
		if (sel >= 0)
		{
			model.removeElementAt(sel);
			((AbstractTableModel)(table.getModel())).fireTableRowsDeleted(sel, sel);
			enableButtons();
			dataCenter.setDataChanged();
		}
	}

	private void moveUp() // Button "Hoch"
	{
		JTable table = descriptionListDisplay;
		ThinkingComboBoxModel<String> model = descriptionList;

		int sel = table.getSelectedRow();
		// Relies on enableButtons allowing this only for sel > 0 with the same fixed flag above.
		// The entry is removed and reinserted one row up with its flag, then sortItems runs, which
		// may change the final order; the selection is still set to sel - 1.
		String o = model.getElementAt(sel);
		boolean fixed = model.isItemFixed(sel);
		model.removeElementAt(sel);
		model.insertElementAt(o, sel - 1);
		model.setItemFixed(sel - 1, fixed);
		model.sortItems();
		((AbstractTableModel)(table.getModel())).fireTableDataChanged();
		table.getSelectionModel().setSelectionInterval(sel - 1, sel - 1);
		enableButtons();
		dataCenter.setDataChanged();
	}

	private void moveDown() // Button "Runter"
	{
		JTable table = descriptionListDisplay;
		ThinkingComboBoxModel<String> model = descriptionList;

		int sel = table.getSelectedRow();
		// Relies on enableButtons allowing this only when a next row exists with the same fixed
		// flag. The entry moves one row down with its flag, sortItems runs again, and the
		// selection goes to sel + 1.
		String o = model.getElementAt(sel);
		boolean fixed = model.isItemFixed(sel);
		model.removeElementAt(sel);
		model.insertElementAt(o, sel + 1);
		model.setItemFixed(sel + 1, fixed);
		model.sortItems();
		((AbstractTableModel)(table.getModel())).fireTableDataChanged();
		table.getSelectionModel().setSelectionInterval(sel + 1, sel + 1);
		enableButtons();
		dataCenter.setDataChanged();
	}
}
