/*
 * Edits the CSV field separator, field prefix, number format and date format through four combo
 * boxes laid out as label and input pairs. dialogOpens selects the stored values from
 * SettingsManager; when no CSV date format is stored, it uses the general date format instead.
 * saveDialogData reads each selection back and stores it.
 */
package de.fenbebex.eur.gui.settings;

import de.fenbebex.csvtools.CsvFieldPrefix;
import de.fenbebex.csvtools.CsvFieldSeparator;
import de.fenbebex.datetools.Date;
import de.fenbebex.datetools.gui.DateFormatComboBox;
import de.fenbebex.eur.data.CsvNumberFormat;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.guitools.GuiTools;
import de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel;

import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * Settings panel for CSV related settings.
 * 
 */
public class CsvSettingsPanel extends AbstractStandardDialogPanel {
	
	/** Input for CSV field separator. */
	private final JComboBox<CsvFieldSeparator> csvFieldSeparatorInput = new JComboBox<CsvFieldSeparator>(CsvFieldSeparator.values());

	/** Input for CSV field prefix. */
	private final JComboBox<CsvFieldPrefix> csvFieldPrefixInput = new JComboBox<CsvFieldPrefix>(CsvFieldPrefix.values());

	/** Input for CSV number format. */
	private final JComboBox<CsvNumberFormat> csvNumberFormatInput = new JComboBox<CsvNumberFormat>(CsvNumberFormat.values());

	/** Input for CSV date format. */
	private final DateFormatComboBox csvDateFormatInput = new DateFormatComboBox();

	/**
	 * Creates the panel with all its components. 
	 */
	public CsvSettingsPanel() {
		super();

		setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleSettingsCSV")));
		
		// The grid has four rows, each holding a label followed by its combo box.
		GridBagLayout gbl = new GridBagLayout();		
		setLayout(gbl);
				
		GuiTools.addComponent(this, gbl, new JLabel(TextPool.getString("labelSettingsCsvFieldSeparator")),     0, 0, 1, 1, 0, 0);
		GuiTools.addComponent(this, gbl, csvFieldSeparatorInput,                                                1, 0, 1, 1, 1, 0);
		GuiTools.addComponent(this, gbl, new JLabel(TextPool.getString("labelSettingsCsvFieldPrefix")),         0, 1, 1, 1, 0, 0);
		GuiTools.addComponent(this, gbl, csvFieldPrefixInput,                                                   1, 1, 1, 1, 1, 0);
		GuiTools.addComponent(this, gbl, new JLabel(TextPool.getString("labelSettingsCsvNumberFormat")),        0, 2, 1, 1, 0, 0);
		GuiTools.addComponent(this, gbl, csvNumberFormatInput,                                                  1, 2, 1, 1, 1, 0);
		GuiTools.addComponent(this, gbl, new JLabel(TextPool.getString("labelSettingsCsvDateFormat")),          0, 3, 1, 1, 0, 0);
		GuiTools.addComponent(this, gbl, csvDateFormatInput,                                                    1, 3, 1, 1, 1, 0);
	}
	
	/** {@inheritDoc} */
	@Override
	public void dialogOpens() {
		SettingsManager settingsManager = SettingsManager.getInstance();

		// For these non-editable combo boxes, a stored value that is not among the enum constants
		// leaves the current selection unchanged.
		csvFieldSeparatorInput.setSelectedItem(settingsManager.getCsvFieldSeparator());
		csvFieldPrefixInput.setSelectedItem(settingsManager.getCsvFieldPrefix());
		csvNumberFormatInput.setSelectedItem(settingsManager.getCsvNumberFormat());
		
		// If no CSV date format is stored, the general date format is used as the initial choice.
		Date.DateFormat settingsFormat = settingsManager.getCsvDateFormat();
		if (settingsFormat == null) {
			settingsFormat = settingsManager.getDateFormat();
		}
		
		// If both formats are null, the date combo box keeps whatever it showed before.
		if (settingsFormat != null) {
			csvDateFormatInput.setSelectedDateFormat(settingsFormat);
		}
	}
	
	/** {@inheritDoc} */
	@Override
	public void saveDialogData() {
		SettingsManager settingsManager = SettingsManager.getInstance();

		// The casts hold because each combo box was built only from the values of its own enum.
		settingsManager.setCsvFieldSeparator((CsvFieldSeparator) csvFieldSeparatorInput.getSelectedItem());
		settingsManager.setCsvFieldPrefix((CsvFieldPrefix) csvFieldPrefixInput.getSelectedItem());
		settingsManager.setCsvNumberFormat((CsvNumberFormat) csvNumberFormatInput.getSelectedItem());
		// The displayed date format is always stored, so a format that was only shown through the
		// fallback becomes an explicit CSV setting after the first save.
		settingsManager.setCsvDateFormat(csvDateFormatInput.getSelectedDateFormat());
	}

	/** {@inheritDoc} */
	@Override
	public String getTitle() {
		return TextPool.getString("titleSettingsCSV");
	}
}
