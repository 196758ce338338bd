/*
 * Shows a receipt group in a scrollable table with a footer that gives a receipt count and four
 * sums: excluding tax, including tax, incoming tax and outgoing tax. The constructors build the
 * components, register the panel as a listener on the table's selection model and table model, and
 * then fill the footer once. While rows are selected, the footer counts and sums only those rows.
 * With no selection, it counts the model rows and sums the group's whole receipt list. A selector
 * chosen from a popup filters which receipts enter the sums, but it does not affect the count.
 * After disposePanel the table is null, so methods that reach the table must not be called again.
 */
package de.fenbebex.eur.gui;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.data.LocalizationManagerFactory;
import de.fenbebex.eur.gui.receipttable.ReceiptGroupTableColumns;
import de.fenbebex.eur.gui.receipttable.ReceiptGroupTableFactory;
import de.fenbebex.eur.gui.receipttable.ReceiptGroupTableModel;
import de.fenbebex.eur.gui.tooltip.TooltipFactory;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.Receipt;
import de.fenbebex.eur.receipt.ReceiptGroup;
import de.fenbebex.eur.receipt.ReceiptInfo;
import de.fenbebex.eur.receipt.builder.ReceiptElementSummer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import net.nextencia.dj.swingsuite.JComboButton;

/**
 * ReceiptGroupDisplayPanel displays a single ReceiptGroup. The ReceiptGroup is
 * displayed on a JTable, with the receipt count and sums shown below it.
 * Changes of the table model only update the count and sums after
 * setUpdateEnabled(true) has been called.
 *
 */
public class ReceiptGroupDisplayPanel extends JPanel
    implements ListSelectionListener, TableModelListener {

    /**
     * Holds four summers for one business year so that a single pass over the receipts feeds all
     * four totals. updateSums builds a fresh instance on every refresh, so totals never carry over
     * between refreshes.
     */
    private static class Summers {
        final ReceiptElementSummer summerExclTax;
        final ReceiptElementSummer summerInclTax;
        final ReceiptElementSummer summerTaxIncoming;
        final ReceiptElementSummer summerTaxOutgoing;

        Summers(BusinessYear businessYear) {
            summerExclTax = new ReceiptElementSummer(businessYear,
                ReceiptInfo.GET_INFO_RECEIPT_AMOUNT_EXCLUDING_TAX);
            summerInclTax = new ReceiptElementSummer(businessYear,
                ReceiptInfo.GET_INFO_RECEIPT_AMOUNT_INCLUDING_TAX);
            summerTaxIncoming = new ReceiptElementSummer(businessYear,
                ReceiptInfo.GET_INFO_RECEIPT_AMOUNT_TAX_INCOMING);
            summerTaxOutgoing = new ReceiptElementSummer(businessYear,
                ReceiptInfo.GET_INFO_RECEIPT_AMOUNT_TAX_OUTGOING);
        }

        /**
         * Null receipts are skipped, so they add nothing to any total.
         */
        void processReceipt(Receipt receipt) {
            if (null != receipt) {
                summerExclTax.processReceipt(receipt);
                summerInclTax.processReceipt(receipt);
                summerTaxIncoming.processReceipt(receipt);
                summerTaxOutgoing.processReceipt(receipt);
            }
        }

        /**
         * Each label gets its localized caption, a space, and then the matching total formatted by
         * the given localization manager.
         */
        void display(JLabel labelSumExclTax,
                JLabel labelSumInclTax,
                JLabel labelSumTaxIncoming,
                JLabel labelSumTaxOutgoing,
                LocalizationManager localizationManager) {
            labelSumExclTax.setText(TextPool.getString("labelSumExclTax")
                + " "
                + summerExclTax.getTotalAsText(localizationManager, true));
            labelSumInclTax.setText(TextPool.getString("labelSumInclTax")
                + " "
                + summerInclTax.getTotalAsText(localizationManager, true));
            labelSumTaxIncoming.setText(TextPool.getString("labelSumTaxIncoming")
                + " "
                + summerTaxIncoming.getTotalAsText(localizationManager, true));
            labelSumTaxOutgoing.setText(TextPool.getString("labelSumTaxOutgoing")
                + " "
                + summerTaxOutgoing.getTotalAsText(localizationManager, true));
        }
    }

    /**
     * Filter applied in updateSums. ALL keeps every non-null receipt, DELETED keeps only deleted
     * ones and NOTDELETED keeps only those not deleted. toString supplies the localized menu text,
     * which is also shown in parentheses on the combo button.
     */
    private enum ReceiptSelector {
        ALL {
            @Override
            boolean selectReceipt(Receipt r) {
                return r != null;
            };

            @Override
            public String toString() {
                return TextPool.getString("menuSearchResultsAllReceipts");
            };
        },
        DELETED {
            @Override
            boolean selectReceipt(Receipt r) {
                return r != null && r.isDeleted();
            }

            @Override
            public String toString() {
                return TextPool.getString("menuSearchResultsDeletedReceipts");
            };
        },
        NOTDELETED {
            @Override
            boolean selectReceipt(Receipt r) {
                return r != null && !r.isDeleted();
            }

            @Override
            public String toString() {
                return TextPool.getString("menuSearchResultsNotDeletedReceipts");
            };
        };

        /**
         * Decides whether a receipt enters the sums. All three constants return false for null.
         */
        abstract boolean selectReceipt(Receipt r);
    }

    private ReceiptGroup group;
    private AbstractReceiptGroupTable table;
    private JLabel labelReceiptsCount;
    private JLabel labelSumExclTax;
    private JLabel labelSumInclTax;
    private JLabel labelSumTaxIncoming;
    private JLabel labelSumTaxOutgoing;
    /**
     * Starts false, so tableChanged ignores model events until setUpdateEnabled(true). Selection
     * changes and selector changes are not gated by this flag.
     */
    private boolean updateEnabled;
    private ReceiptSelector receiptSelector = ReceiptSelector.ALL;
    /**
     * Stays null when the switch is not requested, which is why updateInfoPanel checks it before
     * setting its text.
     */
    private JComboButton selectReceiptSummer;
    private final DataCenter dataCenter;

    /**
     * Builds its own table with no sort order over a new model of the group and the given columns,
     * and shows the selector switch.
     */
    public ReceiptGroupDisplayPanel(JFrame parentFrame,
            List<ReceiptGroupTableColumns> columns,
            DataCenter dataCenter,
            ReceiptGroup group,
            TooltipFactory tooltipCache) {
        this(parentFrame, dataCenter, group,
            ReceiptGroupTableFactory.createWithNoSortOrder(
                parentFrame,
                dataCenter,
                new ReceiptGroupTableModel(group, columns),
                tooltipCache,
                false),
            true);
    }

    /**
     * Same as the previous constructor, except that the caller decides whether the selector switch
     * appears.
     */
    public ReceiptGroupDisplayPanel(JFrame parentFrame,
            List<ReceiptGroupTableColumns> columns,
            DataCenter dataCenter,
            ReceiptGroup group,
            TooltipFactory tooltipCache,
            boolean displayHiddenReceiptsSwitch) {
        this(parentFrame, dataCenter, group,
            ReceiptGroupTableFactory.createWithNoSortOrder(
                parentFrame,
                dataCenter,
                new ReceiptGroupTableModel(group, columns),
                tooltipCache,
                false),
            displayHiddenReceiptsSwitch);
    }

    /**
     * Wraps a table supplied by the caller and shows the selector switch.
     */
    public ReceiptGroupDisplayPanel(JFrame parentFrame,
            DataCenter dataCenter,
            ReceiptGroup group,
            AbstractReceiptGroupTable table) {
        this(parentFrame, dataCenter, group, table, true);
    }

    /**
     * The order matters. The table must be set before createComponentTree wraps it in a scroll
     * pane. updateInfoPanel must come last because it writes into labels that createComponentTree
     * creates.
     */
    public ReceiptGroupDisplayPanel(JFrame parentFrame,
            DataCenter dataCenter,
            ReceiptGroup group,
            AbstractReceiptGroupTable table,
            boolean displayHiddenReceiptsSwitch) {
        this.dataCenter = dataCenter;
        this.table = table;
        this.group = group;
        createComponentTree(displayHiddenReceiptsSwitch);
        connectListeners();
        updateInfoPanel();
    }

    private void createComponentTree(boolean displayHiddenReceiptsSwitch) {
        setLayout(new BorderLayout());
        add(BorderLayout.CENTER, new JScrollPane(table));

        // Panel for bottom display
        labelReceiptsCount = new JLabel(" ");
        labelSumExclTax = new JLabel();
        labelSumInclTax = new JLabel();
        labelSumTaxIncoming = new JLabel();
        labelSumTaxOutgoing = new JLabel();

        // Create combo button for selecting which receipts are summed up
        JPanel displayAndSelectPanel = new JPanel(new BorderLayout());
        displayAndSelectPanel.add("Center", labelReceiptsCount);
        if (displayHiddenReceiptsSwitch) {
            // Starts without text; updateInfoPanel, called at the end of the constructor, fills in
            // the selector name.
            selectReceiptSummer = new JComboButton("", false);
            selectReceiptSummer.setBorder(BorderFactory.createEmptyBorder());
            // Copies the RGB value of a fresh label's background into a plain Color, so the button
            // matches the surrounding labels instead of a button's look.
            selectReceiptSummer.setBackground(
                new Color(new JLabel().getBackground().getRGB()));
            selectReceiptSummer.setHorizontalAlignment(SwingConstants.LEFT);
            displayAndSelectPanel.add("East", selectReceiptSummer);
            populateReceiptSelectorMenu();
        }
        // One row of five equal cells: count plus selector first, then the four sums, with a 10
        // pixel horizontal gap.
        JPanel southPanel = new JPanel(new GridLayout(1, 5, 10, 0));
        southPanel.setBorder(BorderFactory.createEtchedBorder());
        southPanel.add(displayAndSelectPanel);
        southPanel.add(labelSumExclTax);
        southPanel.add(labelSumInclTax);
        southPanel.add(labelSumTaxIncoming);
        southPanel.add(labelSumTaxOutgoing);
        add(BorderLayout.SOUTH, southPanel);
        doLayout();
    }

    /**
     * Adds one menu item per selector constant, in declaration order. Choosing an item sets that
     * selector and refreshes the footer at once.
     */
    private void populateReceiptSelectorMenu() {
        JPopupMenu popup = new JPopupMenu();
        for (ReceiptSelector r : ReceiptSelector.values()) {
            JMenuItem menuItem = new JMenuItem(r.toString());
            menuItem.addActionListener(e -> setReceiptSelector(r));
            popup.add(menuItem);
        }
        selectReceiptSummer.setArrowPopupMenu(popup);
    }

    /**
     * Both registrations are undone by detachListeners.
     */
    private void connectListeners() {
        table.getSelectionModel().addListSelectionListener(this);
        table.getModel().addTableModelListener(this);
    }

    /**
     * The null check covers a panel that is already disposed. A second disposePanel call finds
     * table null and skips this block.
     */
    private void detachListeners() {
        if (null != table) {
            table.getSelectionModel().removeListSelectionListener(this);
            table.getModel().removeTableModelListener(this);
        }
    }

    /**
     * Steps run in this order: stop listening to the table, stop the table's resize timer, and let
     * the model detach its own listeners. Only then are the references dropped and the children
     * removed. The cast requires the table's model to be a ReceiptGroupTableModel.
     */
    public void disposePanel() {
        detachListeners();
        if (null != table) {
            table.stopResizeTimer();
            ((ReceiptGroupTableModel) table.getModel()).detachListeners();
        }
        table = null;
        group = null;
        removeAll();
    }

    /**
     * Refreshes the footer immediately, whatever the updateEnabled state.
     */
    private void setReceiptSelector(ReceiptSelector receiptSelector) {
        this.receiptSelector = receiptSelector;
        updateInfoPanel();
    }

    /**
     * Display the data depending on chosen ReceiptSelector
     */
    private void updateInfoPanel() {
        // First check if some rows are selected
        List<AbstractReceipt> selectedReceipts = table.getSelectedReceipts();
        // Example: with 3 rows selected, the count reads "3" plus the plural selected text and the
        // sums cover those 3. With no selection and a model of 12 rows, it reads "12" plus the
        // plural found text and the sums cover the full group list. The count never applies the
        // selector; only the sums do.
        if (!selectedReceipts.isEmpty()) {
            setSelectedReceiptsCount(selectedReceipts.size());
            updateSums(selectedReceipts);
        } else {
            TableModel model = table.getModel();
            int count = model.getRowCount();
            setSearchResultCount(count);
            updateSums(group.getReceiptList());
        }
        // The switch text is rewritten on every refresh so that it always names the current
        // selector.
        if (null != selectReceiptSummer) {
            selectReceiptSummer.setText("(" + receiptSelector.toString() + ")");
        }
    }

    /**
     * Disabling blanks all five labels. Enabling recomputes them right away instead of waiting for
     * the next model event.
     */
    public void setUpdateEnabled(boolean enabled) {
        updateEnabled = enabled;
        if (enabled) {
            updateInfoPanel();
        } else {
            hideInfoLabels();
        }
    }

    /**
     * returns the underlying table for selection handling etc.
     *
     * @return The AbstractReceiptGroupTable of this panel
     */
    public AbstractReceiptGroupTable getDisplayTable() {
        return table;
    }

    /**
     * Runs even while updates are disabled, so selecting rows refills labels that
     * setUpdateEnabled(false) blanked.
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {
        updateInfoPanel();
    }

    private void hideInfoLabels() {
        labelSumExclTax.setText("");
        labelSumInclTax.setText("");
        labelSumTaxIncoming.setText("");
        labelSumTaxOutgoing.setText("");
        labelReceiptsCount.setText("");
    }

    /**
     * Sums only the receipts the current selector accepts, using the data center's current
     * business year, and formats the totals with the screen localization.
     */
    private void updateSums(List<AbstractReceipt> receipts) {
        final Summers summers = new Summers(dataCenter.getBusinessYear());
        receipts.stream()
                .filter(receiptSelector::selectReceipt)
                .forEach(summers::processReceipt);
        LocalizationManager screenLocalization = LocalizationManagerFactory.getScreenLocalization(dataCenter);
        summers.display(labelSumExclTax, labelSumInclTax,
                labelSumTaxIncoming, labelSumTaxOutgoing, screenLocalization);
    }

    /**
     * A count of exactly 1 takes the singular text; every other value, 0 included, takes the
     * plural. The panel is laid out again because the label width may change.
     */
    private void setSelectedReceiptsCount(int count) {
        String label = count == 1
            ? TextPool.getString("labelReceiptsSelectedOne")
            : TextPool.getString("labelReceiptsSelectedMany");
        labelReceiptsCount.setText(count + " " + label);
        doLayout();
    }

    /**
     * Same singular and plural rule as for selected receipts: 0 and counts above 1 both use the
     * plural text.
     */
    private void setSearchResultCount(int count) {
        String label = count == 1
            ? TextPool.getString("labelReceiptsFoundOne")
            : TextPool.getString("labelReceiptsFoundMany");
        labelReceiptsCount.setText(count + " " + label);
        doLayout();
    }

    /**
     * The refresh is deferred with invokeLater, so it runs after the current model event has been
     * delivered to every listener, the table included.
     */
    @Override
    public void tableChanged(TableModelEvent e) {
        if (updateEnabled) {
            SwingUtilities.invokeLater(() -> updateInfoPanel());
        }
    }

    /**
     * Reads the table's live selection; it is not a snapshot.
     */
    public List<AbstractReceipt> getSelectedReceipts() {
        return table.getSelectedReceipts();
    }

    /**
     * Expects one of the ListSelectionModel selection mode constants.
     */
    public void setSelectionMode(int selectionMode) {
        table.getSelectionModel().setSelectionMode(selectionMode);
    }

    public void allowPopup(boolean allowPopup) {
        table.allowPopup(allowPopup);
    }

    public void allowDoubleClick(boolean allowDoubleClick) {
        table.allowDoubleClick(allowDoubleClick);
    }
}
