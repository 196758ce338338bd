/*
 * A modal dialog where the user picks a CSV file, its charset, field separator, quote character
 * and how many lines to skip at the start and end, with a live preview of the parsed table. The
 * constructor builds the components, loads the preset menu, wires listeners and then restores
 * stored settings. Each input change re-reads the whole file into the table model and refreshes
 * the confirm button. The skip counts are copied into fields on each successful reload, and three
 * parts use them: the renderer that dims skipped rows, the record count and finalizeData. On
 * confirm, the rows between the skipped ranges go into result, settings are saved and the dialog
 * closes.
 */
package de.fenbebex.eur.gui.extimport;

import com.opencsv.CSVParser;
import com.opencsv.CSVParserBuilder;
import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;
import com.opencsv.exceptions.CsvException;

import de.fenbebex.csvtools.CsvFieldPrefix;
import de.fenbebex.csvtools.CsvFieldSeparator;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.DirectoryServiceMapper;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.gui.StoringWindowListener;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.guitools.GuiTools;
import de.fenbebex.guitools.components.CharsetListFactory;
import de.fenbebex.guitools.events.ItemEvents;
import de.fenbebex.guitools.events.TextFieldInputUpdater;
import de.fenbebex.tools.Numbers;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

public class CsvImportDialog extends JDialog {
	
	private static final String FILE_CSV_PRESETS = "de/fenbebex/eur/resources/csvpresets.txt";
	
	/**
	 * Format string taking the number of records to import, shown on the confirm button.
	 */
	private static final String FORMAT_NEXT_BUTTON = TextPool.getString("formatNextButtonWithXDataSets");
	
	private static final String SETTING_USER_CHARSET = "de.fenbebex.eur.import.csv.charset";
	private static final String SETTING_CSV_SEPARATOR = "de.fenbebex.eur.import.csv.separator";
	private static final String SETTING_CSV_TEXTPREFIX = "de.fenbebex.eur.import.csv.textprefix";
	private static final String SETTING_CSV_OMIT_LINES_START = "de.fenbebex.eur.import.csv.omit.start";
	private static final String SETTING_CSV_OMIT_LINES_END = "de.fenbebex.eur.import.csv.omit.end";
	
	/**
	 * Stays null until the confirm button is pressed; read by the caller through getResult once
	 * the modal dialog returns.
	 */
	private List<List<String>> result;
	
	private final JFrame parent;
	
	private JTextField filenameInput;
	private JComboBox<Charset> charsetInput;
	private JComboBox<CsvFieldSeparator> fieldSeparatorInput;
	private JComboBox<CsvFieldPrefix> fieldPrefixInput;
	private JSpinner omitLinesAtStartInput, omitLinesAtEndInput;
	private JButton nextButton;
	
	private JCheckBox removeEmptyColumns;
	
	private SimpleTableModel<String> model;
	
	private final SettingsManager settingsManager;
	private final DataCenter dataCenter;
	/**
	 * Set only after a file was read without an exception, so it names the last file that parsed.
	 */
	private String filename;
	/**
	 * Copied from the spinners on each reload, so the dimmed rows, the count and the copied range
	 * all agree with the data shown.
	 */
	private int omitLinesAtStart;
	private int omitLinesAtEnd;
	
	private List<String[]> csvPresets;
	
	private StoringWindowListener storingWindowListener;
	
	public CsvImportDialog(JFrame parent, DataCenter dataCenter, SettingsManager settingsManager) {
		// The true flag makes the dialog modal, so setVisible blocks the caller until dispose.
		super(parent, true);
		
		this.parent = parent;
		this.dataCenter = dataCenter;
		this.settingsManager = settingsManager;
		
		String message = TextPool.getString("titleImportCSV");
		String extra = TextPool.getString("titleImportFileAndFormat");
		setTitle(String.format(message, extra));
		
		createComponentTree();
		createMenu();
		connectListeners();
		// Must come after connectListeners, which creates the storingWindowListener that
		// readSettings uses to restore size and location.
		readSettings();
		
		// The model holds no data yet, so this shows the plain label and disables the button.
		updateNextButton();
	}

	private void readSettings() {
		// Each stored value is applied only if present; separator and prefix only if the stored
		// text maps to a known value.
		if (settingsManager.getValue(SETTING_USER_CHARSET) != null) {
			String charsetName = settingsManager.getValue(SETTING_USER_CHARSET);
			setCharsetForName(charsetName);
		}
		
		if (settingsManager.getValue(SETTING_CSV_SEPARATOR) != null) {
			String separatorKey = settingsManager.getValue(SETTING_CSV_SEPARATOR);
			CsvFieldSeparator separator =
					CsvFieldSeparator.getSeparatorFromSettingsText(separatorKey);
			
			if (separator != null)
				fieldSeparatorInput.setSelectedItem(separator);
		}
		
		if (settingsManager.getValue(SETTING_CSV_TEXTPREFIX) != null) {
			String textPrefixKey = settingsManager.getValue(SETTING_CSV_TEXTPREFIX);
			CsvFieldPrefix prefix =
					CsvFieldPrefix.getPrefixFromSettingsText(textPrefixKey);
			
			if (prefix != null) {
				fieldPrefixInput.setSelectedItem(prefix);
			}
		}
		
		if (settingsManager.getValue(SETTING_CSV_OMIT_LINES_START) != null) {
			String omitLinesAsString = settingsManager.getValue(SETTING_CSV_OMIT_LINES_START);
			int numLines = Numbers.getIntFromString(omitLinesAsString, 0);
			
			omitLinesAtStartInput.setValue(numLines);
		}
		
		if (settingsManager.getValue(SETTING_CSV_OMIT_LINES_END) != null) {
			String omitLinesAsString = settingsManager.getValue(SETTING_CSV_OMIT_LINES_END);
			int numLines = Numbers.getIntFromString(omitLinesAsString, 0);
			
			omitLinesAtEndInput.setValue(numLines);
		}
		
		storingWindowListener.restoreSize();
		storingWindowListener.restoreLocation();
	}
	
	private void saveSettings() {
		String filename = filenameInput.getText();
		// The parent of the typed path; a bare file name has no parent, so no directory is stored
		// then.
		Path lastDirectory = Paths.get(filename).getParent();
		
		if (lastDirectory != null &&
				Files.exists(lastDirectory) && Files.isDirectory(lastDirectory)) {
			
			settingsManager.setLastDirectoryUsed(lastDirectory.toString());

			dataCenter.putDirectoryToMapper(DirectoryServiceMapper.ServiceType.CSVFILE, lastDirectory.toString());
		}
		
		Charset userCharset = (Charset) charsetInput.getSelectedItem();
		settingsManager.putValue(SETTING_USER_CHARSET, userCharset.name());
		
		CsvFieldSeparator fieldSeparator = (CsvFieldSeparator) fieldSeparatorInput.getSelectedItem();
		settingsManager.putValue(SETTING_CSV_SEPARATOR, fieldSeparator.getSettingsText());
		
		CsvFieldPrefix fieldPrefix = (CsvFieldPrefix) fieldPrefixInput.getSelectedItem();
		settingsManager.putValue(SETTING_CSV_TEXTPREFIX, fieldPrefix.getSettingsText());
		
		// These are the counts from the last reload, not necessarily the current spinner values.
		settingsManager.putValue(SETTING_CSV_OMIT_LINES_START, omitLinesAtStart);
		settingsManager.putValue(SETTING_CSV_OMIT_LINES_END, omitLinesAtEnd);
	}

	private void createComponentTree() {
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		
		String lastDirectory =
				dataCenter.getDirectoryFor(DirectoryServiceMapper.ServiceType.CSVFILE);
		filenameInput = new JTextField(40);
		JButton browseButton = GuiTools.getBrowseButton(
				parent, filenameInput, null, new File(lastDirectory),
				TextPool.getString("buttonBrowse"));
		
		charsetInput = CharsetListFactory.getAsJComboBox();
		fieldSeparatorInput = new JComboBox<>(CsvFieldSeparator.values());
		fieldPrefixInput = new JComboBox<>(CsvFieldPrefix.values());
		
		GridBagLayout gbl1 = new GridBagLayout();
		JPanel filePanel = new JPanel(gbl1);
	
		GuiTools.addComponent(
				filePanel, gbl1, new JLabel("Dateiname:"),
				0, 0, 1, 1, 0.0, 0.0);
		GuiTools.addComponent(
				filePanel, gbl1, filenameInput,
				1, 0, 2, 1, 0.6, 0.0);
		GuiTools.addComponent(
				filePanel, gbl1, browseButton,
				3, 0, 1, 1, 0.0, 0.0);
		
		GridBagLayout gbl2 = new GridBagLayout();
		JPanel csvPanel = new JPanel(gbl2);
		
		GuiTools.addComponent(
				csvPanel, gbl2, new JLabel("Zeichensatz:"),
				0, 1, 1, 1, 0.0, 0.0);
		GuiTools.addComponent(
				csvPanel, gbl2, charsetInput,
				1, 1, 1, 1, 0.6, 0.0);
		
		GuiTools.addComponent(
				csvPanel, gbl2, new JLabel("Trennzeichen:"),
				2, 1, 1, 1, 0.0, 0.0);
		GuiTools.addComponent(
				csvPanel, gbl2, fieldSeparatorInput,
				3, 1, 1, 1, 0.2, 0.0);
		
		GuiTools.addComponent(
				csvPanel, gbl2, new JLabel("Texttrenner:"),
				4, 1, 1, 1, 0.0, 0.0);
		GuiTools.addComponent(
				csvPanel, gbl2, fieldPrefixInput,
				5, 1, 1, 1, 0.2, 0.0);
		
		GridBagLayout gbl3 = new GridBagLayout();
		JPanel extraPanel = new JPanel(gbl3);
		
		omitLinesAtStartInput = new JSpinner();
		// Initial value 0, range 0 to 1024, step 1.
		omitLinesAtStartInput.setModel(new SpinnerNumberModel(0, 0, 1024, 1));
		
		omitLinesAtEndInput = new JSpinner();
		omitLinesAtEndInput.setModel(new SpinnerNumberModel(0, 0, 1024, 1));
		
		removeEmptyColumns = new JCheckBox(TextPool.getString("labelCsvImportRemoveEmptyColumns"));
		
		GuiTools.addComponent(
				extraPanel, gbl3, new JLabel("Zeilen am Anfang weglassen:"),
				0, 0, 1, 1, 0.0, 0.0);
		GuiTools.addComponent(
				extraPanel, gbl3, omitLinesAtStartInput,
				1, 0, 1, 1, 0.1, 0.0);
		GuiTools.addComponent(
				extraPanel, gbl3, Box.createHorizontalGlue(),
				2, 0, 1, 1, 0.9, 0.0);
		
		GuiTools.addComponent(
				extraPanel, gbl3, new JLabel("Zeilen am Ende weglassen:"),
				0, 1, 1, 1, 0.0, 0.0);
		GuiTools.addComponent(
				extraPanel, gbl3, omitLinesAtEndInput,
				1, 1, 1, 1, 0.1, 0.0);
		GuiTools.addComponent(
				extraPanel, gbl3, Box.createHorizontalGlue(),
				2, 1, 1, 1, 0.9, 0.0);
		
		GuiTools.addComponent(
				extraPanel, gbl3, removeEmptyColumns,
				3, 1, 1, 1, 0.0, 0.0);
		
		JPanel northPanel = new JPanel(new GridLayout(3, 1));
		northPanel.setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleImportFileAndFormat")));
		northPanel.add(filePanel);
		northPanel.add(csvPanel);
		northPanel.add(extraPanel);
		
		model = new SimpleTableModel<String>();
		JTable table = new JTable(model);
		
		table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int column) {
				Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				
				// Rows inside [omitLinesAtStart, rowCount - omitLinesAtEnd) get the normal colour;
				// e.g. 10 rows with 2 and 1 skipped leaves rows 2 to 8 normal and dims rows 0, 1
				// and 9.
				if (row >= omitLinesAtStart && row < table.getModel().getRowCount() - omitLinesAtEnd) {
					c.setForeground(UIManager.getLookAndFeelDefaults().getColor("TextField.foreground"));
				} else {
					Color defaultForeground = UIManager.getLookAndFeelDefaults().getColor("TextField.foreground");
					// Same colour at alpha 128, so skipped rows look greyed out.
					Color foreground = new Color(defaultForeground.getRed(), defaultForeground.getGreen(), defaultForeground.getBlue(), 128);
					c.setForeground(foreground);
				}
				
				return c;
			}
		});
		
		JPanel centerPanel = new JPanel(new BorderLayout());
		centerPanel.setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleImportPreview")));
		centerPanel.add("Center", new JScrollPane(table));
		
		nextButton = new JButton();
		nextButton.addActionListener(e -> finalizeData());
		// As default button, pressing Enter also triggers finalizeData.
		getRootPane().setDefaultButton(nextButton);
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add("North", northPanel);
		getContentPane().add("Center", centerPanel);
		getContentPane().add("South", nextButton);
		
		pack();
		
		setLocationRelativeTo(parent);
	}
	
	private void createMenu() {
		InputStream stream =
				getClass().getClassLoader().getResourceAsStream(FILE_CSV_PRESETS);
		
		// The preset resource is itself CSV in UTF-8; a read failure leaves the dialog without a
		// preset menu.
		try (CSVReader reader = new CSVReader(new InputStreamReader(stream, Charset.forName("UTF-8")))) {
			csvPresets = reader.readAll();
		} catch (IOException | CsvException e) {
			return;
		}
		
		JMenu menu = new JMenu("Voreinstellungen");
		for (String[] preset : csvPresets) {
			// Only rows with exactly four fields count: name, charset name, separator settings
			// text and prefix settings text.
			if (preset.length == 4) {
				JMenuItem menuItem = new JMenuItem(preset[0]);
				menu.add(menuItem);
				
				// A JMenuItem with no explicit action command reports its text, so the preset name
				// comes back here.
				menuItem.addActionListener(e -> setPresetsFor(e.getActionCommand()));
			}
		}
		
		if (menu.getItemCount() > 0) {
			JMenuBar menuBar = new JMenuBar();
			// Right-to-left orientation places the single menu at the right edge of the bar.
			menuBar.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
			menuBar.add(menu);
			setJMenuBar(menuBar);
		}
	}
	
	/**
	 * 
	 * @param name name of a preset from the presets file
	 */
	private void setPresetsFor(String name) {
		for (String[] preset : csvPresets) {
			// The first preset with a matching name wins; later duplicates are never applied.
			if (preset.length == 4 && preset[0].equals(name)) {
				String charsetName = preset[1];
				CsvFieldSeparator fieldSeparator = 
						CsvFieldSeparator.getSeparatorFromSettingsText(preset[2]);
				CsvFieldPrefix textSeparator = 
						CsvFieldPrefix.getPrefixFromSettingsText(preset[3]);
				
				setCharsetForName(charsetName);
				
				// A separator or prefix text that maps to nothing leaves the current selection as
				// it is.
				if (fieldSeparator != null) {
					fieldSeparatorInput.setSelectedItem(fieldSeparator);
				}
				
				if (textSeparator != null) {
					fieldPrefixInput.setSelectedItem(textSeparator);
				}
				
				break;
			}
		}
	}

	private void setCharsetForName(String charsetName) {
		ComboBoxModel<Charset> charsetBoxModel = charsetInput.getModel();
		for (int i = 0; i < charsetBoxModel.getSize(); i++) {
			Charset c = charsetBoxModel.getElementAt(i);
			
			// Compares the canonical charset name, so an alias such as a lower-case spelling does
			// not match and the selection is kept.
			if (c.name().equals(charsetName)) {
				charsetInput.setSelectedIndex(i);
				break;
			}
		}
	}
	
	private void connectListeners() {
		// Every input below triggers a full re-read of the file, keeping the preview in sync with
		// the settings.
		new TextFieldInputUpdater(filenameInput, e -> updateTableContents());
		
		ItemEvents.onItemSelected(charsetInput, e -> updateTableContents());
		ItemEvents.onItemSelected(fieldPrefixInput, e -> updateTableContents());
		ItemEvents.onItemSelected(fieldSeparatorInput, e -> updateTableContents());
		
		omitLinesAtStartInput.addChangeListener(e -> updateTableContents());
		
		omitLinesAtEndInput.addChangeListener(e -> updateTableContents());
		
		removeEmptyColumns.addActionListener(e -> updateTableContents());
		
		storingWindowListener = new StoringWindowListener(this);
		storingWindowListener.setLocationStorage(SettingsManager.getInstance(), "de.fenbebex.eur.gui.csvdialog.store.windowpos");
		storingWindowListener.setSizeStorage(SettingsManager.getInstance(), "de.fenbebex.eur.gui.csvdialog.store.windowsize");
		
		addComponentListener(storingWindowListener);
	}

	private void updateTableContents() {
		String fileName = filenameInput.getText();
		Path file = Paths.get(fileName);
		
		// For a missing path or a directory nothing changes: the old preview, skip counts and
		// button state remain.
		if (Files.exists(file) && Files.isRegularFile(file)) {
			Charset charset = (Charset) charsetInput.getSelectedItem();
			CsvFieldSeparator fieldSeparator = (CsvFieldSeparator) fieldSeparatorInput.getSelectedItem();
			CsvFieldPrefix textSeparator = (CsvFieldPrefix) fieldPrefixInput.getSelectedItem();
			boolean removeEmptyColumns = this.removeEmptyColumns.isSelected();
			
			// Skip counts are taken before reading so the renderer and count see the new values
			// when the table redraws.
			omitLinesAtStart = ((Integer) omitLinesAtStartInput.getValue()).intValue();
			omitLinesAtEnd = ((Integer) omitLinesAtEndInput.getValue()).intValue();
			
			List<List<String>> data =
					readCsvFile(fileName, charset, fieldSeparator, textSeparator, removeEmptyColumns);
			
			// Data is null when reading failed; getNumberOfRecordsToImport treats that as zero
			// rows.
			model.setData(data);
			// A structure change is fired because the column count can differ between reads.
			model.fireTableStructureChanged();
			updateNextButton();
		}
	}

	private List<List<String>> readCsvFile(
			String fileName, Charset charset, CsvFieldSeparator fieldSeparator,
			CsvFieldPrefix textSeparator, boolean removeEmptyCols) {
		
		List<List<String>> data = null;
		
		try (FileInputStream fileInputStream = new FileInputStream(fileName);
				InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream, charset)) {
			
			// The escape character is switched off, so backslashes in cells stay literal; the
			// quote character comes from the chosen prefix.
			CSVParser parser = new CSVParserBuilder()
				.withSeparator(fieldSeparator.getSeparatorChar())
				.withQuoteChar(textSeparator.getPrefixChar())
				.withEscapeChar(CSVParser.NULL_CHARACTER)
				.build();
			
			CSVReader csvReader =
					new CSVReaderBuilder(inputStreamReader)
					.withCSVParser(parser).build();
			
			// The whole file is held in memory, one String array per line.
			List<String[]> records = csvReader.readAll();
			data = records.stream()
					.map(r -> Arrays.asList(r)).collect(Collectors.toList());
			
			if (removeEmptyCols) {
				data = removeEmptyCols(data);
			}
			
			// Reached only without an exception; on failure data stays null and filename keeps its
			// previous value.
			filename = fileName;
		} catch (IOException | CsvException e) {
		}
		
		return data;
	}

	private List<List<String>> removeEmptyCols(List<List<String>> data) {
		// Rows may be ragged, so the widest row sets the flag array size; empty data gives 0 and
		// is returned unchanged.
		int numCols = data.stream().mapToInt(r -> r.size()).max().orElse(0);
		
		if (numCols > 0) {
			// the first line is not considered when detecting used columns
			boolean[] columnUsed = new boolean[numCols];
			// Starting at index 1 leaves the header out, e.g. a "Note" column whose data cells are
			// all empty is dropped even though its header has text.
			for (int j = 1; j < data.size(); j++) {
				List<String> record = data.get(j);
				
				for (int i = 0; i < record.size(); i++) {
					if (! record.get(i).isEmpty()) {
						columnUsed[i] = true;
					}
				}
			}
			
			List<List<String>> result = new ArrayList<List<String>>();
			
			for (List<String> record : data) {
				List<String> newRecord = new ArrayList<String>();
				// Header cells in unused columns are dropped too, so the header stays aligned with
				// the kept columns.
				for (int i = 0; i < record.size(); i++) {
					if (columnUsed[i]) {
						newRecord.add(record.get(i));
					}
				}
				
				result.add(newRecord);
			}
			
			return result;
		}
		
		return data;
	}

	private void updateNextButton() {
		// Rows minus both skip counts; this can be zero or negative when the skips cover all rows,
		// and the button is then disabled.
		int numberOfRecords = getNumberOfRecordsToImport();
		
		if (numberOfRecords > 0) {
			nextButton.setText(String.format(FORMAT_NEXT_BUTTON, numberOfRecords));
			nextButton.setEnabled(true);
		} else {
			nextButton.setText(TextPool.getString("buttonNext"));
			nextButton.setEnabled(false);
		}
	}
	
	private void finalizeData() {
		List<List<String>> allData = model.getData();
		// Capacity is the expected record count.
		result = new ArrayList<List<String>>(getNumberOfRecordsToImport());
		
		// Copies rows from omitLinesAtStart up to, but not including, size - omitLinesAtEnd; e.g.
		// 12 rows with 1 and 2 skipped yields rows 1 to 9, nine records.
		for (int i = omitLinesAtStart; i < allData.size() - omitLinesAtEnd; i++) {
			result.add(allData.get(i));
		}
		
		// Saves the typed file's directory and options; the block below also records the directory
		// of the file that was actually read.
		saveSettings();
		
		if (filename != null) {
			File file = new File(filename);
			dataCenter.putDirectoryToMapper(DirectoryServiceMapper.ServiceType.CSVFILE, file.getParent());
		}
		
		// Closing the modal dialog returns control to the code that opened it, which then reads
		// getResult.
		dispose();
	}

	private int getNumberOfRecordsToImport() {
		if (model.getData() != null) {
			// Uses the skip counts from the last reload, matching what the preview dims.
			return model.getData().size() - omitLinesAtStart - omitLinesAtEnd;
		} else {
			return 0;
		}
	}

	public List<List<String>> getResult() {
		return result;
	}

	/**
	 * The last file parsed successfully, even if the dialog was closed without confirming.
	 */
	public String getFilename() {
		return filename;
	}

}
