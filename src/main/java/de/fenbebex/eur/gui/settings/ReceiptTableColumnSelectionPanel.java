/*
 * Shows one checkbox per ReceiptGroupTableColumns constant for choosing the columns of the receipt
 * table. Initial tick states come from the column list that a settings-backed factory holds when
 * the panel is built. On save, the ticked columns are handed back to that factory as a new list.
 */
package de.fenbebex.eur.gui.settings;

import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.gui.receipttable.ReceiptGroupTableColumns;
import de.fenbebex.eur.gui.receipttable.ReceiptGroupTableColumnsFactoryFromSettingsManager;
import de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;

/**
 * This class allows to select columns that shall be shown in the main
 * window's receipt table.
 * 
 */
public class ReceiptTableColumnSelectionPanel extends AbstractStandardDialogPanel
{
	/**
	 * Index i belongs to ReceiptGroupTableColumns.values()[i]; saveDialogData depends on this
	 * parallel ordering.
	 */
	private JCheckBox[] chckbxColumn;
	private final ReceiptGroupTableColumnsFactoryFromSettingsManager factory;
	
	public ReceiptTableColumnSelectionPanel()
	{
		factory = new ReceiptGroupTableColumnsFactoryFromSettingsManager(SettingsManager.getInstance());
		createComponentTree();
	}
	
	private void createComponentTree()
	{
		setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleVisibleTableColumns")));
		
		BoxLayout layout = new BoxLayout(this, BoxLayout.Y_AXIS);
		setLayout(layout);
	
		ReceiptGroupTableColumns[] allColumns = ReceiptGroupTableColumns.values();
		// Read only once, at construction; there is no dialogOpens override, so reopening the
		// dialog shows the checkboxes as last left.
		List<ReceiptGroupTableColumns> selectedColumns = factory.getColumnsList();
		
		chckbxColumn = new JCheckBox[allColumns.length];
		for(int i=0; i<allColumns.length; i++)
		{
			String title = TextPool.getString(allColumns[i].getTitleId());
			// A column is ticked only if the stored list contains it.
			chckbxColumn[i] = new JCheckBox(title, selectedColumns.contains(allColumns[i]));
			add(chckbxColumn[i]);
		}
	}
	
	@Override
	public void saveDialogData()
	{
		// Built in enum declaration order, so any earlier ordering of the stored list is replaced;
		// with no box ticked, an empty list is saved.
		List<ReceiptGroupTableColumns> result = new ArrayList<ReceiptGroupTableColumns>();
		for(int i=0; i<chckbxColumn.length; i++)
		{
			if (chckbxColumn[i].isSelected())
			{
				result.add(ReceiptGroupTableColumns.values()[i]);
			}
		}
		
		factory.setColumnsList(result);
	}
}
