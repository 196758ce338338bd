package de.fenbebex.eur.gui.extimport;

import de.fenbebex.eur.accounts.Account;
import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.accounts.TaxAccount;
import de.fenbebex.eur.accounts.gui.AccountComboBox;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.gui.StoringWindowListener;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.gui.extimport.formats.AmountFormatWithDecimalsAndGrouping;
import de.fenbebex.eur.gui.extimport.formats.AutoDetectAmountFormat;
import de.fenbebex.eur.gui.extimport.formats.ImportableAmountFormat;
import de.fenbebex.guitools.GuiTools;
import de.fenbebex.guitools.events.ItemEvents;
import de.fenbebex.tools.Numbers;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Dialog to define the relations between the CSV-data and the receipt attributes and create an appropriate data mapper.
 */
public class CsvImportRelationDialog extends JDialog {

    /** Text of "Next" button to create import for a given receipt count */
    private static final String FORMAT_NEXT_BUTTON = TextPool.getString("formatNextButtonWithXDataSets");

    /** Settings entry: column of date input */
    private static final String SETTING_RELATION_DATE = "de.example.eur.import.csv.relation.date";

    /** Settings entry: column of receipt id input */
    private static final String SETTING_RELATION_ID = "de.example.eur.import.csv.relation.id";

    /** Settings entry: column of description input */
    private static final String SETTING_RELATION_DESCRIPTION = "de.example.eur.import.csv.relation.description";

    /** Settings entry: column of amount input */
    private static final String SETTING_RELATION_AMOUNT = "de.example.eur.import.csv.relation.amount";

    /** Settings entry: column of attachment input */
    private static final String SETTING_RELATION_ATTACHMENT = "de.example.eur.import.csv.relation.attachment";

    /** Settings entry: input format for dates */
    private static final String SETTING_FORMAT_DATE = "de.example.eur.import.csv.format.date";

    /** Settings entry: input format for amounts */
    private static final String SETTING_FORMAT_AMOUNT = "de.example.eur.import.csv.format.amount";

    /** Settings entry: default book account for negative amounts */
    private static final String SETTING_DEFAULTACCOUNT_BOOKING_OUTGOING = "de.example.eur.import.csv.defaccount.booking.outgoing";

    /** Settings entry: default book account for positive amounts */
    private static final String SETTING_DEFAULTACCOUNT_BOOKING_INCOMING = "de.example.eur.import.csv.defaccount.booking.incoming";

    /** Settings entry: default tax account for negative amounts */
    private static final String SETTING_DEFAULTACCOUNT_TAX_OUTGOING = "de.example.eur.import.csv.defaccount.tax.outgoing";

    /** Settings entry: default tax account for positive amounts */
    private static final String SETTING_DEFAULTACCOUNT_TAX_INCOMING = "de.example.eur.import.csv.defaccount.tax.incoming";

    /** Number of table rows displayed in preview */
    private static final int NUM_TABLE_ROWS_VISIBLE = 8;

    /** List of import records created when the dialog is confirmed */
    private List<ImportableReceiptData> result;

    /** CSV data as-is */
    private final List<List<String>> rawdata;

    /** Can the respective data row be imported? */
    private final List<Boolean> isImportable;

    /** Table model with CSV data */
    private SimpleTableModel<String> model;

    /** Combo box to select, which CSV column contains the booking date */
    private CsvImportRelationComboBox dateRelationInput;

    /** Combo box to select, which CSV column contains the receipt ID */
    private CsvImportRelationComboBox idRelationInput;

    /** Combo box to select, which CSV column contains the receipt description */
    private CsvImportRelationComboBox descriptionRelationInput;

    /** Combo box to select, which CSV column contains the amount book / tax */
    private CsvImportRelationComboBox amountRelationInput;

    /** Combo box to select, which CSV column contains the attachment name */
    private CsvImportRelationComboBox attachmentRelationInput;

    /** Combo box to define date input format */
    private JComboBox<String> dateFormatInput;

    /** Button to validate the gathered settings and switch to import preview */
    private JButton nextButton;

    /** Number of columns in CSV file / in rows of rawdata */
    private final int numberOfColumns;

    /** Number of records to create */
    private int numberOfImportableRecords;

    /** Data mapper to create receipt data objects */
    private CsvImportDataMapper mapper;

    /** Combo box to define amount input format */
    private JComboBox<ImportableAmountFormat> amountFormatInput;

    /** Settings storage (for remembering input format settings) */
    private final SettingsManager settingsManager;

    /** List of all accounts for book accounts */
    private final AccountList<BookingAccount> bookingAccountList;

    /** List of all accounts for tax accounts */
    private final AccountList<TaxAccount> taxAccountList;

    /** Combo box to select the default book account for positive amounts */
    private AccountComboBox<BookingAccount> defaultBookingAccountIncoming;

    /** Combo box to select the default book account for negative amounts */
    private AccountComboBox<BookingAccount> defaultBookingAccountOutgoing;

    /** Combo box to select the default tax account for positive amounts */
    private AccountComboBox<TaxAccount> defaultTaxAccountIncoming;

    /** Combo box to select the default tax account for negative amounts */
    private AccountComboBox<TaxAccount> defaultTaxAccountOutgoing;

    /** Filename of CSV file to import */
    private final String sourceFilename;

    /** Listener to store and restore size and position of the dialog */
    private StoringWindowListener storingWindowListener;

    /** Parent window */
    private final Frame parent;

    /**
     * Constructor to initiate the GUI components
     * @param parent parent window
     * @param settingsManager settings storage
     * @param bookingAccountList list of all accounts for book accounts
     * @param taxAccountList list of all accounts for tax accounts
     * @param rawdata CSV data as-is
     * @param filename name of CSV file
     */
    public CsvImportRelationDialog(Frame parent, SettingsManager settingsManager,
            AccountList<BookingAccount> bookingAccountList, AccountList<TaxAccount> taxAccountList,
            List<List<String>> rawdata, String filename) {
        super(parent, true);
        this.parent = parent;
        this.settingsManager = settingsManager;
        this.bookingAccountList = bookingAccountList;
        this.taxAccountList = taxAccountList;
        this.sourceFilename = filename;
        String baseTitle = TextPool.getString("titleImportCSV");
        String fileAndFormat = TextPool.getString("titleImportRelations");
        setTitle(String.format(baseTitle, fileAndFormat));
        this.rawdata = rawdata;
        // Column count is the longest row's length, so ragged CSV rows still get a selectable
        // entry for every column that appears anywhere. An empty file yields 0 columns.
        this.numberOfColumns = rawdata.stream().mapToInt(List::size).max().orElse(0);
        // Holds one flag per raw row, index-aligned with rawdata. The cell renderer reads it by
        // table row index, so it must have exactly rawdata.size() entries before the table is
        // first painted.
        this.isImportable = new ArrayList<>(rawdata.size());
        // Every row starts as importable, so the preview is drawn in the normal color until a
        // mapper exists and checkImportable() has run.
        for (int i = 0; i < rawdata.size(); i++) {
            isImportable.add(Boolean.TRUE);
        }
        // Order matters here. Components must exist before listeners are attached, and
        // readSettings() needs storingWindowListener, which connectListeners() creates. Restoring
        // the selections after the listeners are connected fires their item events, which rebuild
        // the mapper and the import count.
        createComponentTree();
        connectListeners();
        readSettings();
        // If no restored selection fired an event, numberOfImportableRecords is still 0, so the
        // button starts disabled with the plain label.
        updateButton();
    }

    /**
     * Loads all the stored settings from settings storage.
     */
    private void readSettings() {
        // Column relations are stored as combo box indices, not column numbers. A stored index
        // outside the current combo range is ignored, leaving the default selection.
        setRelationFromSetting(SETTING_RELATION_DATE, this.dateRelationInput);
        setRelationFromSetting(SETTING_RELATION_ID, this.idRelationInput);
        setRelationFromSetting(SETTING_RELATION_DESCRIPTION, this.descriptionRelationInput);
        setRelationFromSetting(SETTING_RELATION_AMOUNT, this.amountRelationInput);
        setRelationFromSetting(SETTING_RELATION_ATTACHMENT, this.attachmentRelationInput);
        // The stored date format is matched by exact string against the current entries. If the
        // stored value is no longer in the list, the first entry stays selected.
        if(this.settingsManager.getValue(SETTING_FORMAT_DATE) != null) {
            String storedFormat = settingsManager.getValue(SETTING_FORMAT_DATE);
            ComboBoxModel<String> model = this.dateFormatInput.getModel();
            for(int i = 0; i < model.getSize(); i++) {
                String format = model.getElementAt(i);
                if(format.equals(storedFormat)) {
                    dateFormatInput.setSelectedIndex(i);
                    break;
                }
            }
        }

        if(this.settingsManager.getValue(SETTING_FORMAT_AMOUNT) != null) {
            String storedFormat = settingsManager.getValue(SETTING_FORMAT_AMOUNT);
            ComboBoxModel<ImportableAmountFormat> model = this.amountFormatInput.getModel();
            // The scan starts at index 1, so a stored name that matches only the auto-detect entry
            // at index 0 never changes the selection. Index 0 is the default anyway.
            for(int i = 1; i < model.getSize(); i++) {
                String format = model.getElementAt(i).getSettingsName();
                if(format.equals(storedFormat)) {
                    amountFormatInput.setSelectedIndex(i);
                    break;
                }
            }
        }

        setAccountFromSetting(SETTING_DEFAULTACCOUNT_BOOKING_OUTGOING, this.defaultBookingAccountOutgoing);
        setAccountFromSetting(SETTING_DEFAULTACCOUNT_BOOKING_INCOMING, this.defaultBookingAccountIncoming);
        setAccountFromSetting(SETTING_DEFAULTACCOUNT_TAX_OUTGOING, this.defaultTaxAccountOutgoing);
        setAccountFromSetting(SETTING_DEFAULTACCOUNT_TAX_INCOMING, this.defaultTaxAccountIncoming);

        // Size and location are restored after the components are packed, so the stored geometry
        // overrides the packed size and the centered position.
        this.storingWindowListener.restoreSize();
        this.storingWindowListener.restoreLocation();
    }

    /**
     * Saves all the necessary settings for later reuse.
     */
    private void saveSettings() {
        // Selected indices are stored, matching the index-based reading in setRelationFromSetting.
        this.settingsManager.putValue(SETTING_RELATION_DATE, this.dateRelationInput.getSelectedIndex());
        this.settingsManager.putValue(SETTING_RELATION_ID, this.idRelationInput.getSelectedIndex());
        this.settingsManager.putValue(SETTING_RELATION_DESCRIPTION, this.descriptionRelationInput.getSelectedIndex());
        this.settingsManager.putValue(SETTING_RELATION_AMOUNT, this.amountRelationInput.getSelectedIndex());
        this.settingsManager.putValue(SETTING_RELATION_ATTACHMENT, this.attachmentRelationInput.getSelectedIndex());
        this.settingsManager.putValue(SETTING_FORMAT_DATE, (String)this.dateFormatInput.getSelectedItem());
        // The amount format is saved by its settings name rather than its index. It is matched
        // back by name when read, so reordering the format list does not break stored choices.
        this.settingsManager.putValue(SETTING_FORMAT_AMOUNT, ((ImportableAmountFormat)this.amountFormatInput.getSelectedItem()).getSettingsName());

        this.settingsManager.putValue(SETTING_DEFAULTACCOUNT_BOOKING_OUTGOING, this.defaultBookingAccountOutgoing.getSelectedAccountNumber());
        this.settingsManager.putValue(SETTING_DEFAULTACCOUNT_BOOKING_INCOMING, this.defaultBookingAccountIncoming.getSelectedAccountNumber());
        this.settingsManager.putValue(SETTING_DEFAULTACCOUNT_TAX_OUTGOING, this.defaultTaxAccountOutgoing.getSelectedAccountNumber());
        this.settingsManager.putValue(SETTING_DEFAULTACCOUNT_TAX_INCOMING, this.defaultTaxAccountIncoming.getSelectedAccountNumber());
    }

    /**
     * Auxiliary method to set the selected value from a combobox to the number saved in settings.
     * @param valueName settings entry
     * @param destination combo box to set the selection for
     */
    private void setRelationFromSetting(String valueName, JComboBox<?> destination) {
        String valueAsString = settingsManager.getValue(valueName);
        // A missing or non-numeric setting falls back to index 0.
        int value = Numbers.getIntFromString(valueAsString, 0);
        // The range check keeps setSelectedIndex from throwing when a stored index comes from a
        // CSV file with more columns than the current one.
        if(value >= 0 && value < destination.getModel().getSize())
            destination.setSelectedIndex(value);
    }

    /**
     * Auxiliary method to set a default account number (if available)
     * @param name settings name
     * @param target combo box to set selection for
     */
    private void setAccountFromSetting(String name, AccountComboBox<? extends Account> target) {
        // A missing setting yields -1. Only positive account numbers are applied, so 0 and
        // negative values keep the direction-based preselection made in createComponentTree.
        int value = this.settingsManager.getIntValue(name, -1);
        if(value > 0)
            target.setSelectedAccount(value);
    }

    /**
     * Creates and lays out all GUI components.
     */
    private void createComponentTree() {
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        // initialize all the components
        GridBagLayout gbl1 = new GridBagLayout();
        JPanel relationsPanel = new JPanel(gbl1);
        relationsPanel.setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleImportRelations")));

        this.dateRelationInput = new CsvImportRelationComboBox(this.numberOfColumns);
        this.idRelationInput = new CsvImportRelationComboBox(this.numberOfColumns);
        this.descriptionRelationInput = new CsvImportRelationComboBox(this.numberOfColumns);
        this.amountRelationInput = new CsvImportRelationComboBox(this.numberOfColumns);
        this.attachmentRelationInput = new CsvImportRelationComboBox(this.numberOfColumns);
        this.dateFormatInput = new JComboBox<>(TextPool.getArray("IMPORT_DATE_FORMATS"));
        // The order of this array is part of the stored-settings contract: index 0 must remain the
        // auto-detect format, which readSettings skips.
        this.amountFormatInput = new JComboBox<>(new ImportableAmountFormat[] {
                new AutoDetectAmountFormat(),
                new AmountFormatWithDecimalsAndGrouping('.', ','),
                new AmountFormatWithDecimalsAndGrouping('.', '\''),
                new AmountFormatWithDecimalsAndGrouping(',', '.'),
                new AmountFormatWithDecimalsAndGrouping(',', '\'')
        });

        // layout of "relations" panel
        GuiTools.addComponent(relationsPanel, gbl1, new JLabel(TextPool.getString("labelDate") + ":"), 0, 0, 1, 1, 0.0, 0.0);
        GuiTools.addComponent(relationsPanel, gbl1, dateRelationInput, 1, 0, 1, 1, 0.5, 0.0);
        GuiTools.addComponent(relationsPanel, gbl1, new JLabel(TextPool.getString("labelFormat") + ":"), 2, 0, 1, 1, 0.0, 0.0);
        GuiTools.addComponent(relationsPanel, gbl1, dateFormatInput, 3, 0, 1, 1, 0.5, 0.0);
        GuiTools.addComponent(relationsPanel, gbl1, new JLabel(TextPool.getString("labelReceiptId") + ":"), 0, 1, 1, 1, 0.0, 0.0);
        GuiTools.addComponent(relationsPanel, gbl1, idRelationInput, 1, 1, 1, 1, 0.5, 0.0);
        GuiTools.addComponent(relationsPanel, gbl1, new JLabel(TextPool.getString("labelDescription") + ":"), 0, 2, 1, 1, 0.0, 0.0);
        GuiTools.addComponent(relationsPanel, gbl1, descriptionRelationInput, 1, 2, 1, 1, 0.5, 0.0);
        GuiTools.addComponent(relationsPanel, gbl1, new JLabel(TextPool.getString("labelAmount") + ":"), 0, 3, 1, 1, 0.0, 0.0);
        GuiTools.addComponent(relationsPanel, gbl1, amountRelationInput, 1, 3, 1, 1, 0.5, 0.0);
        GuiTools.addComponent(relationsPanel, gbl1, new JLabel(TextPool.getString("labelFormat") + ":"), 2, 3, 1, 1, 0.0, 0.0);
        GuiTools.addComponent(relationsPanel, gbl1, amountFormatInput, 3, 3, 1, 1, 0.5, 0.0);
        GuiTools.addComponent(relationsPanel, gbl1, new JLabel(TextPool.getString("labelAttachment") + ":"), 0, 4, 1, 1, 0.0, 0.0);
        GuiTools.addComponent(relationsPanel, gbl1, attachmentRelationInput, 1, 4, 1, 1, 0.5, 0.0);

        // set the selection to the first account matching the intended direction
        this.defaultBookingAccountIncoming = new AccountComboBox<>(this.bookingAccountList, false);
        // When no account matches the direction, null is passed and no account is preselected.
        this.defaultBookingAccountIncoming.setSelectedAccount(bookingAccountList.stream()
                .filter(BookingAccount::isIncomingAccount)
                .findFirst()
                .orElse(null));

        this.defaultBookingAccountOutgoing = new AccountComboBox<>(this.bookingAccountList, false);
        this.defaultBookingAccountOutgoing.setSelectedAccount(bookingAccountList.stream()
                .filter(BookingAccount::isOutgoingAccount)
                .findFirst()
                .orElse(null));

        this.defaultTaxAccountIncoming = new AccountComboBox<>(this.taxAccountList, false);
        this.defaultTaxAccountIncoming.setSelectedAccount(taxAccountList.stream()
                .filter(TaxAccount::isIncomingTax)
                .findFirst()
                .orElse(null));


        this.defaultTaxAccountOutgoing = new AccountComboBox<>(this.taxAccountList, false);
        this.defaultTaxAccountOutgoing.setSelectedAccount(taxAccountList.stream()
                .filter(TaxAccount::isOutgoingTax)
                .findFirst()
                .orElse(null));

        // layout for default accounts
        GridBagLayout gbl2 = new GridBagLayout();
        JPanel accountsPanel = new JPanel(gbl2);
        accountsPanel.setBorder(BorderFactory.createTitledBorder("Standard-Konten"));
        GuiTools.addComponent(accountsPanel, gbl2,
                new JLabel(TextPool.getString("labelImportRelationNegativeAmountsBookingAccount")),
                0, 0, 1, 1, 0, 0);
        GuiTools.addComponent(accountsPanel, gbl2, defaultBookingAccountOutgoing, 1, 0, 1, 1, 1, 0);
        GuiTools.addComponent(accountsPanel, gbl2,
                new JLabel(TextPool.getString("labelImportRelationNegativeAmountsTaxAccount")),
                0, 1, 1, 1, 0, 0);
        GuiTools.addComponent(accountsPanel, gbl2, defaultTaxAccountOutgoing, 1, 1, 1, 1, 1, 0);
        GuiTools.addComponent(accountsPanel, gbl2,
                new JLabel(TextPool.getString("labelImportRelationPositiveAmountsBookingAccount")),
                0, 2, 1, 1, 0, 0);
        GuiTools.addComponent(accountsPanel, gbl2, defaultBookingAccountIncoming, 1, 2, 1, 1, 1, 0);
        GuiTools.addComponent(accountsPanel, gbl2,
                new JLabel(TextPool.getString("labelImportRelationPositiveAmountsTaxAccount")),
                0, 3, 1, 1, 0, 0);
        GuiTools.addComponent(accountsPanel, gbl2, defaultTaxAccountIncoming, 1, 3, 1, 1, 1, 0);

        JPanel northPanel = new JPanel();
        BoxLayout boxLayout = new BoxLayout(northPanel, BoxLayout.Y_AXIS);
        northPanel.setLayout(boxLayout);
        northPanel.add(relationsPanel);
        northPanel.add(accountsPanel);

        JPanel centerPanel = new JPanel(new BorderLayout());
        centerPanel.setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleImportPreview")));
        model = new SimpleTableModel<>(rawdata);
        JTable table = new JTable(model);
        // The width of 1 lets the layout decide the width. The height shows NUM_TABLE_ROWS_VISIBLE
        // rows, for example 8 × 16 px = 128 px at a 16 px row height.
        table.setPreferredScrollableViewportSize(new Dimension(1, table.getRowHeight() * NUM_TABLE_ROWS_VISIBLE));
        // colorize all invalid rows in the table using DefaultTableCellRenderer instance
        table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                    boolean hasFocus, int row, int column) {
                Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                // Renderer components are reused across cells, so the default color must be reset
                // on every call. Otherwise a red foreground would leak into valid rows painted
                // afterwards.
                c.setForeground(UIManager.getLookAndFeelDefaults().getColor("TextField.foreground"));
                // The row index is the view index. This lookup is valid only while the table is
                // neither sorted nor filtered, so that view rows equal model rows.
                if(!isImportable.get(row)) {
                    c.setForeground(Color.RED);
                }
                return c;
            }
        });
        centerPanel.add("Center", new JScrollPane(table));

        this.nextButton = new JButton();
        // The button becomes the default button, so Enter confirms the dialog whenever the button
        // is enabled.
        nextButton.addActionListener(e -> finalizeData());
        getRootPane().setDefaultButton(nextButton);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add("North", northPanel);
        getContentPane().add("Center", centerPanel);
        getContentPane().add("South", nextButton);
        pack();
        setLocationRelativeTo(this.parent);
    }

    /**
     * Connects all listeners to the components.
     */
    private void connectListeners() {
        ItemEvents.onItemSelected(dateRelationInput, e -> handleSelection(dateRelationInput, TextPool.getString("labelDate")));
        ItemEvents.onItemSelected(idRelationInput, e -> handleSelection(idRelationInput, TextPool.getString("labelReceiptId")));
        ItemEvents.onItemSelected(descriptionRelationInput, e -> handleSelection(descriptionRelationInput, TextPool.getString("labelDescription")));
        ItemEvents.onItemSelected(amountRelationInput, e -> handleSelection(amountRelationInput, TextPool.getString("labelAmount")));
        ItemEvents.onItemSelected(attachmentRelationInput, e -> handleSelection(attachmentRelationInput, TextPool.getString("labelAttachment")));

        ItemEvents.onItemSelected(dateFormatInput, e -> updateComponents());
        ItemEvents.onItemSelected(amountFormatInput, e -> updateComponents());

        this.storingWindowListener = new StoringWindowListener(this);
        this.storingWindowListener.setLocationStorage(SettingsManager.getInstance(), "de.example.eur.gui.importrelationwindow.store.windowpos");
        this.storingWindowListener.setSizeStorage(SettingsManager.getInstance(), "de.example.eur.gui.importrelationwindow.store.windowsize");
        addComponentListener(storingWindowListener);
    }

    /**
     * Method to handle a relation selection change.
     * @param input combobox with selection
     * @param columnName new column name of new column
     */
    private void handleSelection(CsvImportRelationComboBox input, String columnName) {
        // The column header has to be renamed before updateComponents() fires the structure
        // change, or the table would show the old names.
        setColumnName(input, columnName);
        updateComponents();
    }

    /**
     * Update mapper, import button and table representation of CSV data.
     */
    private void updateComponents() {
        createMapper();
        checkImportable();
        updateButton();
        // fireTableStructureChanged is used instead of a data change so that renamed column
        // headers are repainted as well.
        model.fireTableStructureChanged();
    }

    /**
     * Auxiliary method. Takes the column name and set the new label in table representation.
     * Also removes the former label of a changed value from the table.
     * @param input combo box with changed input
     * @param columnName name to set
     */
    private void setColumnName(CsvImportRelationComboBox input, String columnName) {
        Integer selected = input.getRelatedColumn();
        // Any column previously labelled with this name is cleared first. Moving a relation to
        // another column therefore leaves no stale header behind.
        this.model.resetColumnName(columnName);
        if(selected != null)
            this.model.setColumnName(selected, columnName);
    }

    /**
     * Creates the mapper with all currently selected relations and formats.
     */
    private void createMapper() {
        // A fresh mapper is built on every change, so no relation or format from an earlier
        // selection survives.
        this.mapper = new CsvImportDataMapper();
        mapper.addRelation(CsvImportableElement.DATE, dateRelationInput.getRelatedColumn());
        mapper.addRelation(CsvImportableElement.ID, idRelationInput.getRelatedColumn());
        mapper.addRelation(CsvImportableElement.DESCRIPTION, descriptionRelationInput.getRelatedColumn());
        mapper.addRelation(CsvImportableElement.AMOUNT, amountRelationInput.getRelatedColumn());
        mapper.addRelation(CsvImportableElement.ATTACHMENT, attachmentRelationInput.getRelatedColumn());
        mapper.setDateFormat(dateFormatInput.getSelectedItem().toString());
        mapper.setAmountFormat((ImportableAmountFormat)amountFormatInput.getSelectedItem());
        mapper.setSourceFilename(this.sourceFilename);
    }

    /**
     * Iterates over all rows and stores if relations on any row causes an exception.
     */
    private void checkImportable() {
        // The count starts at the total row count and is decremented once per row that fails to
        // map. For example, 10 rows with 3 failures gives 7.
        this.numberOfImportableRecords = rawdata.size();
        if(mapper != null) {
            for (int i = 0; i < rawdata.size(); i++) {
                if (isImportable(rawdata.get(i))) {
                    this.isImportable.set(i, Boolean.TRUE);
                } else {
                    this.isImportable.set(i, Boolean.FALSE);
                    numberOfImportableRecords--;
                }
            }
        } else {
            // This branch is reached only while mapper is null, before the first selection event.
            // It leaves every row marked as importable.
            for(int i=0; i<isImportable.size(); i++) {
                this.isImportable.set(i, Boolean.TRUE);
            }
        }
    }

    /**
     * Auxiliary method to test a single row for mapping errors.
     * @param record row to test
     * @return true if row can be mapped using the current relations
     */
    private boolean isImportable(List<String> record) {
        // Any exception from mapping counts as "not importable". This is also why the dialog later
        // only counts and colors rows rather than showing error details.
        try {
            mapper.mapRecord(record);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Update text of "next" button and enable / disable it.
     */
    private void updateButton() {
        // Zero importable rows disables the button, so finalizeData() cannot run with an empty
        // result.
        if(numberOfImportableRecords != 0) {
            nextButton.setText(String.format(FORMAT_NEXT_BUTTON, numberOfImportableRecords));
            nextButton.setEnabled(true);
        } else {
            nextButton.setText(TextPool.getString("buttonNext"));
            nextButton.setEnabled(false);
        }
    }

    /**
     * Maps all mappable rows to the import data structure, stores the settings and closes the dialog.
     */
    @SuppressFBWarnings("DE_MIGHT_IGNORE")
    private void finalizeData() {
        // Rows are mapped again rather than reusing the isImportable flags. Rows that throw are
        // skipped, so result holds only successfully mapped records, in CSV order.
        this.result = new ArrayList<>();
        for(List<String> record : rawdata) {
            try {
                ImportableReceiptData importable = mapper.mapRecord(record);
                result.add(importable);
            } catch(Exception e) {
                // in any case: do not add an unimportable row to the result set
            }
        }

        // Settings are saved only on confirmation. Closing the window leaves the stored settings
        // unchanged and getResult() returning null.
        saveSettings();
        dispose();
    }

    /**
     * Getter for all the mappable data sets from the original CSV data.
     * @return mapped data sets list
     */
    public List<ImportableReceiptData> getResult() {
        // This returns null if the dialog was closed without pressing the button.
        return result;
    }

    /**
     * Getter for the default book and tax accounts.
     * @return default accounts
     */
    public DefaultAccountSet getDefaultAccounts() {
        // Each account may be null when no account was selected in its combo box.
        BookingAccount defaultBookingOutgoing = this.defaultBookingAccountOutgoing.getSelectedAccount();
        BookingAccount defaultBookingIncoming = this.defaultBookingAccountIncoming.getSelectedAccount();
        TaxAccount defaultTaxOutgoing = this.defaultTaxAccountOutgoing.getSelectedAccount();
        TaxAccount defaultTaxIncoming = this.defaultTaxAccountIncoming.getSelectedAccount();

        return new DefaultAccountSet(defaultBookingOutgoing, defaultBookingIncoming, defaultTaxOutgoing, defaultTaxIncoming);
    }

}
