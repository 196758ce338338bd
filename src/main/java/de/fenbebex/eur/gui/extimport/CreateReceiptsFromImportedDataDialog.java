/*
 * Steps a modal dialog through a list of imported receipt records one at a time, turning each into
 * a new receipt or settling existing unpaid receipts with it. The constructor sorts the records by
 * date, builds the table and input panels, wires the buttons and then loads the first record
 * through putCurrentRecord. Every button handler ends in createReceipt, putNextRecord or both, and
 * all of them advance the shared currentRow index; once it reaches the list size, finishImport
 * closes the dialog. Recapitulative statement info is dialog state that is cleared for each
 * record, copied onto each created receipt and exposed through the receiver methods at the end.
 */
package de.fenbebex.eur.gui.extimport;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.datetools.Date;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.data.RecapitulativeStatementInfo;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.gui.AbstractDndHandler;
import de.fenbebex.eur.gui.CollapsibleComponent;
import de.fenbebex.eur.gui.DateCellRenderer;
import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.eur.gui.JesTaglistPanel;
import de.fenbebex.eur.gui.ReceiptDataException;
import de.fenbebex.eur.gui.ReceiptSelectionDialogPanel;
import de.fenbebex.eur.gui.SelectNewReceiptDatePanel;
import de.fenbebex.eur.gui.StoringWindowListener;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.gui.actions.attachment.AttachmentAdder;
import de.fenbebex.eur.gui.tooltip.TooltipFactory;
import de.fenbebex.eur.gui.undo.AddReceiptEdit;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.DuplicateReceiptIdChecker;
import de.fenbebex.eur.receipt.ReceiptInfo;
import de.fenbebex.eur.receipt.Receipts;
import de.fenbebex.eur.receipt.gui.AbstractReceiptInput;
import de.fenbebex.eur.receipt.gui.RecapitulativStatementInfoReceiver;
import de.fenbebex.eur.receipt.gui.ReceiptInputFactory;
import de.fenbebex.guitools.GuiTools;
import de.fenbebex.guitools.IconProvider;
import de.fenbebex.guitools.components.CollapsiblePanel;
import de.fenbebex.guitools.dialogs.StandardDialog;
import de.fenbebex.guitools.menus.MenuScroller;
import de.fenbebex.guitools.taglist.JTaglistPanel;
import de.fenbebex.tools.CollectionFactory;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.TransferHandler;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.nextencia.dj.swingsuite.JComboButton;

/**
 * Registers itself with the input panel as the holder of recapitulative statement info, so the
 * info entered for a record ends up on the receipt built from it.
 */
public class CreateReceiptsFromImportedDataDialog extends JDialog implements RecapitulativStatementInfoReceiver {
    /**
     * When the total count of unpaid receipts exceeds this value, the popup menu gets a scroller
     * showing this many items at once.
     */
    private static final int MAX_UNPAID_MENU_SIZE = 7;

    private static final int NUM_TABLE_ROWS_VISIBLE_DEFAULT = 8;
    private static final int NUM_TABLE_ROWS_VISIBLE_NETBOOK = 4;
    /**
     * Chosen once in the constructor, 4 rows in netbook mode and 8 otherwise, and used only to
     * size the table viewport.
     */
    private final int NUM_TABLE_ROWS_VISIBLE;

    private final JFrame parent;
    private final TooltipFactory tooltipCache;

    /**
     * Sorted in place by the constructor, so the caller's list is reordered by date as well.
     */
    private final List<ImportableReceiptData> importableData;

    /**
     * Index into importableData of the record now loaded. It starts at 0 and only grows, and a
     * value equal to the list size means every record has been handled.
     */
    private int currentRow;
    private JButton nextButton;
    private JButton createAndNextButton;
    private JButton cancelButton;
    private EditReceiptDataFromImportPanel inputDialog;
    private ImportableReceiptDataTableModel model;
    private ListSelectionModel selectionModel;
    private JTable table;

    private final DefaultAccountSet defaultAccountSet;

    private AddAttachmentPanel addAttachmentPanel;
    private JTaglistPanel taglistPanel;
    private RecapitulativeStatementInfo recapStmtInfo;

    private JButton importAllButton;
    private JComboButton applyToUnpaidButton;

    private final DataCenter dataCenter;
    /**
     * True when at least one record carries attachment filenames. This forces the attachment panel
     * and drag-and-drop on even when the settings disallow attachments.
     */
    private final boolean dataContainsAttachments;
    private StoringWindowListener storingWindowListener;

    /**
     * Routes files dropped anywhere on the dialog into the attachment panel, because the receipt
     * they belong to does not exist until createReceipt runs.
     */
    private final class DndHandler extends AbstractDndHandler {
        /**
         * Always returns null.
         */
        @Override
        protected AbstractReceipt getDropReceipt(TransferHandler.TransferSupport support) {
            // No receipt exists yet during import, so there is no drop target receipt.
            return null;
        }

        @Override
        protected void processAttachments(AbstractReceipt receipt, Collection<String> filenames) {
            // Dropped files join the current record's list, which putCurrentRecord clears when the
            // next record is loaded.
            addAttachmentPanel.addFilenames(filenames);
        }
    }

    public CreateReceiptsFromImportedDataDialog(JFrame parent,
                                                DataCenter dataCenter,
                                                TooltipFactory tooltipCenter,
                                                DefaultAccountSet defaultAccountSet,
                                                List<ImportableReceiptData> importableData) {
        // Modal, so the parent frame is blocked until the import finishes or is cancelled.
        super(parent, true);

        this.parent = parent;
        this.dataCenter = dataCenter;
        this.tooltipCache = tooltipCenter;
        this.defaultAccountSet = defaultAccountSet;
        this.importableData = importableData;
        // For example, if one record of five has a non-empty attachment list, the flag is true.
        this.dataContainsAttachments = this.importableData.stream().anyMatch(
                r -> r.getAttachmentFilenames() != null && !r.getAttachmentFilenames().isEmpty());

        // Orders the records by ascending date, so a record with an earlier date comes first in
        // the table and is processed first.
        Collections.sort(this.importableData, (r1, r2) -> (r1 != null) ? r1.getDate().compareTo(r2.getDate()) : -1);

        if (SettingsManager.getInstance().useNetbookMode()) {
            NUM_TABLE_ROWS_VISIBLE = NUM_TABLE_ROWS_VISIBLE_NETBOOK;
        } else {
            NUM_TABLE_ROWS_VISIBLE = NUM_TABLE_ROWS_VISIBLE_DEFAULT;
        }

        String baseTitle = TextPool.getString("titleImportCSV");
        String fileAndFormat = TextPool.getString("titleImportReceipts");
        setTitle(String.format(baseTitle, fileAndFormat));

        // Order matters: the tree creates the buttons and panels that connectListeners wires,
        // connectListeners creates the window listener that is restored next, and putCurrentRecord
        // needs the selection model and panels.
        createComponentTree();
        connectListeners();

        storingWindowListener.restoreSize();
        storingWindowListener.restoreLocation();

        // Loads row 0 unconditionally, so importableData must hold at least one record.
        putCurrentRecord();
    }

    private void createComponentTree() {
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        JPanel northPanel = new JPanel(new BorderLayout());
        northPanel.setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleImportedData")));
        model = new ImportableReceiptDataTableModel(importableData);
        table = new JTable(model);
        selectionModel = table.getSelectionModel();
        selectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Snaps any selection change back to currentRow, so clicking another row cannot change
        // which record is being edited; only the buttons move through the list.
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                table.getSelectionModel().setSelectionInterval(getCurrentRow(), getCurrentRow());
            }
        });
        // A width of 1 leaves the width to the layout, while the height fits the chosen row count,
        // e.g. a 16 pixel row height times 8 rows gives 128 pixels.
        table.setPreferredScrollableViewportSize(new Dimension(1, table.getRowHeight() * NUM_TABLE_ROWS_VISIBLE));
        // Column 1 holds the record date and gets the date renderer.
        table.getColumnModel().getColumn(1).setCellRenderer(new DateCellRenderer());

        northPanel.add("North", new JScrollPane(table));

        List<AbstractReceiptInput> receiptInputs = ReceiptInputFactory.getAllReceiptInputs(
                dataCenter, new DuplicateReceiptIdChecker(dataCenter));
        inputDialog = new EditReceiptDataFromImportPanel(receiptInputs);
        // Seeds the panel with the next free receipt number and registers it for later changes.
        // dispose removes this registration again.
        int currentNextReceiptNumber = dataCenter.getReceiptNumberManager().getNextReceiptNumber();
        dataCenter.getReceiptNumberManager().addReceiptNumberListener(inputDialog);
        inputDialog.setCurrentReceiptNumber(currentNextReceiptNumber);
        inputDialog.setRecapStmtInfoReceiver(this);

        // Created even when it is not shown, so createReceipt and putCurrentRecord can always read
        // and reset it.
        addAttachmentPanel = new AddAttachmentPanel();

        JPanel centerPanel = new JPanel();
        BoxLayout boxLayout = new BoxLayout(centerPanel, BoxLayout.Y_AXIS);
        centerPanel.setLayout(boxLayout);
        centerPanel.add(inputDialog);
        // The attachment panel and file dropping are enabled together, only when attachments are
        // allowed or the imported data brings its own.
        if (SettingsManager.getInstance().attachmentsAllowed() || dataContainsAttachments) {
            centerPanel.add(addAttachmentPanel);
            setTransferHandler(new DndHandler());
        }

        // taglistPanel stays null when tags are off, which createReceipt checks before reading
        // tags.
        if (SettingsManager.getInstance().useTaglist()) {
            taglistPanel = new JesTaglistPanel(dataCenter);
            CollapsiblePanel cp = new CollapsibleComponent(this, taglistPanel);
            cp.setTitle(TextPool.getString("titleTags"));
            centerPanel.add(cp);
            inputDialog.setTaglistPanel(taglistPanel);
        }

        nextButton = new JButton(TextPool.getString("buttonImportSkipNext"));
        createAndNextButton = new JButton(TextPool.getString("buttonImportCreateReceiptNextRecord"));
        applyToUnpaidButton = new JComboButton(TextPool.getString("buttonImportApplyToUnpaid"), true);
        importAllButton = new JButton(TextPool.getString("buttonImportImportAll"));
        cancelButton = new JButton(TextPool.getString("buttonImportCancel"));

        Dimension applyToUnpaidButtonSize = applyToUnpaidButton.getPreferredSize();
        // Widens the combo button by 10 percent, e.g. a preferred width of 150 pixels becomes 165,
        // with integer division rounding down.
        applyToUnpaidButton.setPreferredSize(new Dimension(applyToUnpaidButtonSize.width * 11 / 10,
                applyToUnpaidButtonSize.height));

        JPanel southPanel = new JPanel();
        GridBagLayout buttonLayout = new GridBagLayout();
        southPanel.setLayout(buttonLayout);
        // Buttons sit in one row at grid x 0 to 4, and the weights share extra width among them.
        GuiTools.addComponent(southPanel, buttonLayout, nextButton, 0, 0, 1, 1, 0.1, 1.0);
        GuiTools.addComponent(southPanel, buttonLayout, createAndNextButton, 1, 0, 1, 1, 0.2, 1.0);
        GuiTools.addComponent(southPanel, buttonLayout, applyToUnpaidButton, 2, 0, 1, 1, 0.3, 1.0);
        GuiTools.addComponent(southPanel, buttonLayout, importAllButton, 3, 0, 1, 1, 0.2, 1.0);
        GuiTools.addComponent(southPanel, buttonLayout, cancelButton, 4, 0, 1, 1, 0.2, 1.0);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add("North", northPanel);
        getContentPane().add("Center", centerPanel);
        getContentPane().add("South", southPanel);
        pack();
        setLocationRelativeTo(parent);
    }

    private void connectListeners() {
        nextButton.addActionListener(e -> moveToNextRecord());
        // Advances only after a successful creation, so on an error the record stays loaded for
        // correction.
        createAndNextButton.addActionListener(e -> {
            if (createReceipt(true)) {
                moveToNextRecord();
            }
        });
        cancelButton.addActionListener(e -> cancelImport());
        importAllButton.addActionListener(e -> importAllRecords());
        applyToUnpaidButton.addActionListener(e -> applyToUnpaidReceipt());

        // The two keys store the window position and size under separate settings, and the
        // constructor restores both.
        storingWindowListener = new StoringWindowListener(this);
        storingWindowListener.setLocationStorage(SettingsManager.getInstance(),
                "de.fenbebex.eur.gui.importwindow.store.windowpos");
        storingWindowListener.setSizeStorage(SettingsManager.getInstance(),
                "de.fenbebex.eur.gui.importwindow.store.windowsize");
        addComponentListener(storingWindowListener);
    }

    /**
     * Builds a receipt from the input panel, rejects it if its month is locked, attaches files,
     * sets recap info and tags, adds it to the receipt groups and records an undo edit. Returns
     * false after showing the error when a ReceiptDataException occurs.
     */
    private boolean createReceipt(boolean interactive) {
        try {
            AbstractReceipt receipt = inputDialog.createYourReceiptNow();
            // Checked before any attachment is added, so a rejected receipt gets no files
            // attached.
            if (dataCenter.getMonthLockManager().isLocked(dataCenter.getBusinessYear(), receipt.getDate())) {
                throw new ReceiptDataException(TextPool.getString("msgMonthIsLocked"));
            }

            Collection<String> attachmentFilenames = addAttachmentPanel.getFilenames();
            if (attachmentFilenames != null && !attachmentFilenames.isEmpty()) {
                // The interactive variant may prompt relative to the parent frame. The bulk import
                // uses the non-interactive one so the loop runs without dialogs.
                if (interactive) {
                    AttachmentAdder.addAttachments(parent,
                            dataCenter,
                            dataCenter.getFileContext(),
                            receipt,
                            attachmentFilenames);
                } else {
                    AttachmentAdder.addAttachmentsNonInteractive(dataCenter,
                            dataCenter.getFileContext(),
                            receipt,
                            attachmentFilenames);
                }
            }

            receipt.setRecapitulativeStatementInfo(this.recapStmtInfo);

            if (taglistPanel != null) {
                List<String> tags = taglistPanel.getTags();
                receipt.setTags(tags);
                // Cleared after use so the next record starts with no tags.
                taglistPanel.clear();
            }
            dataCenter.getReceiptGroupManager().add(receipt);
            // Recorded after the receipt is added, so undoing reverses this addition.
            dataCenter.getUndoManager().addEdit(new AddReceiptEdit(dataCenter, dataCenter.getFileContext(), receipt));
        } catch (ReceiptDataException e) {
            // An exception without a message fails silently but still returns false.
            if (e.getMessage() != null) {
                JOptionPane.showMessageDialog(this, e.getMessage(), TextPool.getString("titleReceiptCreationError"),
                        JOptionPane.ERROR_MESSAGE);
            }
            return false;
        }
        return true;
    }

    /**
     * Starts at the current row and keeps creating until the list ends, then closes. For example,
     * with 5 records and currentRow 2, rows 2, 3 and 4 are created. The first failure stops the
     * loop and leaves the failing record loaded.
     */
    private void importAllRecords() {
        do {
            boolean success = createReceipt(false);
            if (!success) {
                return; // error message already shown
            }
            // Loads the next record into the panels, which the next createReceipt call reads.
            putNextRecord();
        } while (hasMoreRows());

        finishImport();
    }

    /**
     * Increments first and loads only while in range. At the end currentRow equals the size and
     * nothing is loaded, so callers check hasMoreRows.
     */
    private void putNextRecord() {
        currentRow++;
        if (hasMoreRows()) {
            makeCurrentRowShowing();
            putCurrentRecord();
        }
    }

    private boolean hasMoreRows() {
        return currentRow < importableData.size();
    }

    /**
     * Skips the record without creating anything. Payment handling also uses it, so a record that
     * settled an unpaid receipt is consumed too.
     */
    private void moveToNextRecord() {
        putNextRecord();
        if (!hasMoreRows()) {
            finishImport();
        }
    }

    private void makeCurrentRowShowing() {
        // Passing true includes the cell spacing, so the whole row scrolls into view.
        Rectangle cellRect = table.getCellRect(currentRow, 0, true);
        table.scrollRectToVisible(cellRect);
    }

    private void applyToUnpaidReceipt() {
        // Offers every unpaid receipt, not only the ones the menu heuristic finds related.
        ReceiptSelectionDialogPanel panel = new ReceiptSelectionDialogPanel(parent, getUnpaidReceipts(),
                dataCenter, dataCenter.getFileContext(), tooltipCache);
        StandardDialog dialog = new StandardDialog(parent, "Beleg auswählen", panel);
        dialog.setVisible(true);
        if (dialog.isConfirmed() && panel.getSelectedReceipts() != null && !panel.getSelectedReceipts().isEmpty()) {
            List<AbstractReceipt> receipts = panel.getSelectedReceipts();
            // The current record's date becomes the suggested payment date.
            setReceiptPaid(receipts, getCurrentRecord().getDate());
        }
        dialog.dispose();
    }

    private void setReceiptPaid(List<AbstractReceipt> receipts, Date importedDate) {
        SelectNewReceiptDatePanel datePanel = new SelectNewReceiptDatePanel(importedDate,
                dataCenter.getBusinessYear());
        StandardDialog dateDialog = new StandardDialog(parent, TextPool.getString("titleSelectPaymentDate"),
                datePanel);
        dateDialog.setVisible(true);

        // Read before dispose. Confirmation is checked afterwards, so a cancelled dialog changes
        // nothing.
        Date newDate = datePanel.getDate();
        dateDialog.dispose();

        if (dateDialog.isConfirmed()) {
            BusinessYear currentYear = dataCenter.getBusinessYear();
            // The payment date must lie in the open business year and in an unlocked month;
            // otherwise an error is shown and the current record stays loaded.
            if (!currentYear.containsDate(newDate)) {
                JOptionPane.showMessageDialog(parent,
                        TextPool.getString("msgInvalidDate"),
                        TextPool.getString("titleErrorMessage"),
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
            if (dataCenter.getMonthLockManager().isLocked(currentYear, newDate)) {
                JOptionPane.showMessageDialog(parent,
                        TextPool.getString("msgMonthIsLocked"),
                        TextPool.getString("titleErrorMessage"),
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
            // All selected receipts get the same payment date, then the record is treated as
            // handled.
            receipts.forEach(receipt -> Receipts.setReceiptPaid(dataCenter, receipt, newDate));
            moveToNextRecord();
        }
    }

    @SuppressFBWarnings("VA_FORMAT_STRING_USES_NEWLINE")
    private void populateUnpaidReceiptsMenu() {
        applyToUnpaidButton.setIcon(JesIcons.getIcon("bulb_grey.png", IconProvider.Size.LARGE));
        List<AbstractReceipt> unpaid = getUnpaidReceipts();
        if (!unpaid.isEmpty()) {
            JPopupMenu menu = new JPopupMenu();
            LocalizationManager lm = new LocalizationManager(
                    SettingsManager.getInstance().getScreenGroupingSeparator(),
                    SettingsManager.getInstance().getScreenDecimalSeparator(),
                    dataCenter.getCurrency());
            int numMenuEntries = 0;
            Date importedDate = getCurrentRecord().getDate();
            for (AbstractReceipt r : unpaid) {
                if (isReceiptRelatedToRecord(getCurrentRecord(), r)) {
                    // rows: receipt number and id, description, amount
                    final String format = "<html>\n"
                            + "<table cellspacing=0>\n"
                            + "<tr><td align=\"right\">%d</td><td>%s</td></tr>\n"
                            + "<tr><td>&nbsp;&nbsp;&nbsp;&nbsp;</td><td>%s</td></tr>\n"
                            + "<tr><td></td><td>%s</td></tr>\n"
                            + "</table>\n"
                            + "</html>";
                    String amount = lm
                            .amountToCurrencyString(
                                    (BigDecimal) r.getReceiptInfo(ReceiptInfo.GET_INFO_RECEIPT_AMOUNT_INCLUDING_TAX));
                    JMenuItem menuItem = new JMenuItem(String.format(format, r.getNumber(), r.getId(),
                            r.getReceiptDescription(), amount));
                    // Captures this receipt and the record date at menu build time, so the entry
                    // pays exactly one receipt.
                    menuItem.addActionListener(e -> setReceiptPaid(CollectionFactory.listOf(r), importedDate));
                    menu.add(menuItem);
                    numMenuEntries++;
                }
            }
            if (unpaid.size() > MAX_UNPAID_MENU_SIZE) {
                MenuScroller.setScrollerFor(menu, MAX_UNPAID_MENU_SIZE);
            }
            applyToUnpaidButton.setArrowPopupMenu(menu);
            applyToUnpaidButton.setEnabled(true);
            if (numMenuEntries > 0) {
                applyToUnpaidButton.setIcon(JesIcons.getIcon("bulb.png", IconProvider.Size.LARGE));
            }
        } else {
            applyToUnpaidButton.setArrowPopupMenu(null);
            applyToUnpaidButton.setEnabled(false);
        }
    }

    /**
     * Heuristic match between an imported record and a receipt, tried in order of amounts,
     * description and id. Amounts use compareTo, so 10.0 equals 10.00, and either the gross or the
     * net amount may match. Text checks ignore case and accept containment in either direction,
     * e.g. "rent" matches "Office rent March".
     */
    private boolean isReceiptRelatedToRecord(ImportableReceiptData record, AbstractReceipt receipt) {
        if (record.getAmounts() != null) {
            BigDecimal amountIncludingTax = (BigDecimal) receipt
                    .getReceiptInfo(ReceiptInfo.GET_INFO_RECEIPT_AMOUNT_INCLUDING_TAX);
            BigDecimal amountExcludingTax = (BigDecimal) receipt
                    .getReceiptInfo(ReceiptInfo.GET_INFO_RECEIPT_AMOUNT_EXCLUDING_TAX);
            for (BigDecimal amount : record.getAmounts()) {
                if (amount != null
                        && (amount.compareTo(amountIncludingTax) == 0 || amount.compareTo(amountExcludingTax) == 0)) {
                    return true;
                }
            }
        }
        if (record.getDescription() != null) {
            String receiptDescription = receipt.getReceiptDescription().toUpperCase();
            String recordDescription = record.getDescription().toUpperCase();
            if (receiptDescription.contains(recordDescription) || recordDescription.contains(receiptDescription)) {
                return true;
            }
        }
        if (record.getId() != null) {
            String receiptId = receipt.getId().toUpperCase();
            String recordId = record.getId().toUpperCase();
            if (receiptId.indexOf(recordId) >= 0 || recordId.indexOf(receiptId) >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Filters every receipt in the all-receipts group down to those not yet paid.
     */
    private List<AbstractReceipt> getUnpaidReceipts() {
        return dataCenter.getReceiptGroupManager().getAllReceiptsGroup()
                .stream()
                .filter(r -> !r.isPaid())
                .collect(Collectors.toList());
    }

    private void finishImport() {
        // Shown before dispose, so the user confirms the end before the dialog closes.
        JOptionPane.showMessageDialog(this, TextPool.getString("msgImportFinished"),
                TextPool.getString("titleImportFinished"), JOptionPane.INFORMATION_MESSAGE);
        dispose();
    }

    /**
     * Closes only on Yes. Receipts created before cancelling are kept.
     */
    private void cancelImport() {
        int result = JOptionPane.showConfirmDialog(this, TextPool.getString("msgImportConfirmCancel"),
                TextPool.getString("titleImportConfirmCancel"), JOptionPane.YES_NO_OPTION);
        if (result == JOptionPane.YES_OPTION) {
            dispose();
        }
    }

    private void putCurrentRecord() {
        // Keeps the table highlight in step with the record being edited.
        selectionModel.setSelectionInterval(currentRow, currentRow);
        ImportableReceiptData record = getCurrentRecord();
        // Resets first so values left from the previous record do not carry over into fields the
        // import leaves empty.
        inputDialog.resetInputs();
        inputDialog.setValuesFromImport(record, defaultAccountSet);

        Collection<String> attachmentFilenames = getCheckedAttachmentFilenames(record.getSourceDirectory(),
                record.getAttachmentFilenames());
        // Replaces, rather than appends to, the previous record's attachments, including files
        // dropped by hand.
        addAttachmentPanel.clearFilenames();
        addAttachmentPanel.addFilenames(attachmentFilenames);

        // Recap info belongs to a single record and must be entered again for each one.
        recapStmtInfo = null;
        populateUnpaidReceiptsMenu();
    }

    private Collection<String> getCheckedAttachmentFilenames(String sourceDirectory,
            Collection<String> attachmentFilenames) {
        // A record without attachments yields an empty list, so the panel is simply cleared.
        if (attachmentFilenames == null) {
            return Collections.emptyList();
        }
        return attachmentFilenames.stream()
                .map(s -> getCheckedAttachmentFilename(sourceDirectory, s))
                .collect(Collectors.toList());
    }

    /**
     * Tries the name as given, then relative to the record's source directory, else returns it
     * unchanged. For example, "scan1.pdf" missing from the working directory but present in "in"
     * becomes "in/scan1.pdf" on a system that separates paths with "/".
     */
    private String getCheckedAttachmentFilename(String sourceDirectory, String attachmentFilename) {
        Path path = Paths.get(attachmentFilename);
        if (Files.exists(path)) {
            return attachmentFilename;
        } else {
            path = Paths.get(sourceDirectory, attachmentFilename);
            if (Files.exists(path)) {
                return path.toString();
            } else {
                // we tried our best
                return attachmentFilename;
            }
        }
    }

    /**
     * Valid only while hasMoreRows is true; currentRow equal to the list size is out of range.
     */
    private ImportableReceiptData getCurrentRecord() {
        return importableData.get(currentRow);
    }

    /**
     * Public because the table's selection listener reads it to pin the selection.
     */
    public int getCurrentRow() {
        return currentRow;
    }

    @Override
    public void dispose() {
        // Undoes the listener registration from createComponentTree before the window is released.
        dataCenter.getReceiptNumberManager().removeReceiptNumberListener(inputDialog);
        super.dispose();
    }

    @Override
    public void setRecapStmtInfo(RecapitulativeStatementInfo info) {
        this.recapStmtInfo = info;
    }

    @Override
    public RecapitulativeStatementInfo getRecapStmtInfo() {
        return recapStmtInfo;
    }
}
