package de.fenbebex.eur.gui.extimport;

import de.fenbebex.eur.gui.TextPool;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * Offers "no relation" at index 0 followed by one entry per CSV column, numbered from 1 for
 * display.
 */
public class CsvImportRelationComboBox extends JComboBox<String> {
	
	private final String NO_RELATION = TextPool.getString("textNoImportRelation");
	private final String FORMAT_COLUMN_NAME = TextPool.getString("formatColumnName");

	public CsvImportRelationComboBox(int columns) {
		DefaultComboBoxModel<String> model = new DefaultComboBoxModel<>();
		model.addElement(NO_RELATION);
		
		for (int i = 1; i <= columns; i++) {
			model.addElement(String.format(FORMAT_COLUMN_NAME, i));
		}
		
		this.setModel(model);
	}

	/**
	 * 
	 * @return the column in the CSV file related to this element or null if no column was selected
	 */
	public Integer getRelatedColumn() {
		int selectedIndex = getSelectedIndex();
		
		// Translates the displayed entry to a zero-based column: index 0 gives null, index 3 gives
		// column 2.
		return selectedIndex == 0 ? null : selectedIndex - 1;
	}

}
