/*
 * Base Swing table for lists of receipts. It wires together mouse handling, model-change handling,
 * drag and drop, per-column renderers and timed column resizing, and leaves popup menus and
 * double-click actions to subclasses. Clicks, popup triggers and drops map view rows through the
 * row sorter to receipts in the ReceiptGroupTableModel. Model changes set a resize flag that a
 * one-second Swing timer consumes, and inserted rows may be scrolled into view. Cell renderers are
 * rebuilt only when the look-and-feel class changes. This happens from the constructor and from
 * updateUI.
 */
package de.fenbebex.eur.gui;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.FileContext;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.data.LocalizationManagerFactory;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.gui.actions.attachment.AttachmentAdder;
import de.fenbebex.eur.gui.receipttable.ReceiptGroupTableColumns;
import de.fenbebex.eur.gui.receipttable.ReceiptGroupTableModel;
import de.fenbebex.eur.gui.tooltip.TooltipFactory;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.guitools.components.JTableExtended;
import de.fenbebex.tools.CollectionFactory;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import net.nextencia.dj.swingsuite.SwingSuiteUtilities;

/**
 * Double-click and drop handling call getRowSorter without a fallback, and setupRowSorter is what
 * installs that sorter.
 */
public abstract class AbstractReceiptGroupTable extends JTableExtended {

    protected final JFrame parent;
    protected final ReceiptGroupTableModel model;
    private final TooltipFactory tooltipCache;
    /**
     * Written by the model listener and scheduleColumnResize, and read and cleared by the timer
     * callback. It is volatile so those writes are seen when the timer tick reads the flag.
     */
    private volatile boolean doResize = false;
    /**
     * The table-level switch for autoscroll. It takes effect only together with the global
     * autoscroll setting.
     */
    protected boolean doAutoscroll = true;
    private boolean allowPopup = true;
    private boolean allowDoubleClick = true;
    /**
     * Null until startResizeTimer runs. stopResizeTimer sets it back to null, so the next start
     * builds a fresh timer.
     */
    private Timer timer;
    private final FileContext fileContext;
    private final DataCenter dataCenter;
    /**
     * The look-and-feel class the current renderers were built for. It is null before the first
     * build.
     */
    private Class<?> lookAndFeelInUse;

    /**
     * The JTable super constructor already calls updateUI while these fields are still null. The
     * renderers therefore get their first build in this explicit call, after the fields are
     * assigned.
     */
    public AbstractReceiptGroupTable(JFrame parentFrame, ReceiptGroupTableModel model, DataCenter dataCenter, FileContext fileContext, TooltipFactory tooltipCache) {
        super(model);
        this.parent = parentFrame;
        this.model = model;
        this.dataCenter = dataCenter;
        this.fileContext = fileContext;
        this.tooltipCache = tooltipCache;

        setColumnRenderers(model);
        setHeaderRenderers(model);
        connectListeners();
    }

    private void connectListeners() {
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Only clicks with a count above one act. The selection is narrowed to the clicked
                // row before the subclass sees the receipt.
                if (allowDoubleClick && e.getClickCount() > 1) {
                    JTable table = (JTable) e.getComponent();
                    int y = table.rowAtPoint(e.getPoint());
                    // rowAtPoint gives -1 below the last row; such a click is ignored.
                    if (y < 0) {
                        return;
                    }
                    table.setRowSelectionInterval(y, y);
                    ReceiptGroupTableModel model = (ReceiptGroupTableModel) table.getModel();
                    // The view row is converted to a model row because sorting changes the
                    // displayed order.
                    AbstractReceipt r = model.getItemAt(table.getRowSorter().convertRowIndexToModel(y));
                    onDoubleClickOnReceipt(r);
                }
            }

            @Override
            public void mousePressed(MouseEvent e) {
                // The popup trigger is checked on both press and release because platforms differ
                // in which of the two events reports it.
                if (e.isPopupTrigger()) {
                    JTable table = (JTable) e.getComponent();
                    int y = table.rowAtPoint(e.getPoint());
                    if (y < 0) {
                        return;
                    }
                    // A row that is already part of a multi-selection keeps that selection, so the
                    // menu acts on all selected rows. A click on an unselected row replaces the
                    // selection.
                    if (!table.isRowSelected(y)) {
                        table.setRowSelectionInterval(y, y);
                    }

                    showPopupMenu(e.getComponent(), e.getX(), e.getY());
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    JTable table = (JTable) e.getComponent();
                    int y = table.rowAtPoint(e.getPoint());
                    if (y < 0) {
                        return;
                    }
                    if (!table.isRowSelected(y)) {
                        table.setRowSelectionInterval(y, y);
                    }

                    showPopupMenu(e.getComponent(), e.getX(), e.getY());
                }
            }
        });

        getModel().addTableModelListener(new TableModelListener() {
            // die Liste wurde veraendert, es muss die Spaltenbreite neu berechnet werden
            @Override
            public void tableChanged(TableModelEvent e) {
                // Any model change marks the column widths as stale. The resize itself happens on
                // the next timer tick.
                doResize = true;

                if (e.getType() == TableModelEvent.INSERT) {
                    if (doAutoscroll && SettingsManager.getInstance().doAutoScroll()) {
                        // The last inserted row is captured before the deferral. The scroll then
                        // runs after the table has processed the insert.
                        final int lastRowChanged = e.getLastRow();
                        SwingUtilities.invokeLater(() -> {
                            Rectangle cellRect = AbstractReceiptGroupTable.this.getCellRect(lastRowChanged, 0, true);
                            AbstractReceiptGroupTable.this.scrollRectToVisible(cellRect);
                        });
                    }
                }

            }
        });

        // Drag and Drop
        setTransferHandler(new AbstractDndHandler() {
            @Override
            protected AbstractReceipt getDropReceipt(TransferHandler.TransferSupport support) {
                // The drop row is a view index and is converted like a click row.
                JTable.DropLocation dl = (JTable.DropLocation) support.getDropLocation();
                int row = dl.getRow();

                ReceiptGroupTableModel model = (ReceiptGroupTableModel) AbstractReceiptGroupTable.this.getModel();
                AbstractReceipt receipt = model.getItemAt(AbstractReceiptGroupTable.this.getRowSorter().convertRowIndexToModel(row));
                return receipt;
            }

            @Override
            protected void processAttachments(AbstractReceipt receipt, Collection<String> filenames) {
                AttachmentAdder.addAttachments(parent, AbstractReceiptGroupTable.this.dataCenter, AbstractReceiptGroupTable.this.fileContext, receipt, filenames);
            }
        });

    }

    public void startResizeTimer() {
        if (timer == null) {
            // Repeats every 1000 ms. The flag is cleared only after a resize, so while automatic
            // column width is off the flag stays set and the resize runs on the first tick after
            // the setting is switched on.
            timer = new Timer(1000, (ActionEvent e) -> {
                if (doResize && SettingsManager.getInstance().isAutoColumnWidth()) {
                    autoResizeColumns();
                    doResize = false;
                }
            });
        }
        timer.start();
    }

    public void autoResizeColumns() {
        // Each column is capped at 30 percent of the table width, so an 800-pixel table allows at
        // most 240 pixels per column.
        int maxSize = this.getWidth() * 3 / 10;
        // EXCEPT_COLS sollte mit der Spaltenleiste zusammenhaengen
        Set<Integer> EXCEPT_COLS = CollectionFactory.setOf(Integer.valueOf(3), Integer.valueOf(3));
        for (int i = 0; i < getColumnCount(); i++) {
            if (!EXCEPT_COLS.contains(i)) {
                SwingSuiteUtilities.autoFitTableColumn(this, i, maxSize);
            }
        }
    }

    public void stopResizeTimer() {
        if (timer != null) {
            timer.stop();
            timer = null;
        }
    }

    public AbstractReceipt getSelectedReceipt() {
        // Uses the first selected view row and maps it through the sorter when one is installed.
        int selected = getSelectedRow();

        if (getRowSorter() != null) {
            RowSorter<? extends TableModel> sorter = getRowSorter();
            int realSelected = sorter.convertRowIndexToModel(selected);
            AbstractReceipt r = model.getItemAt(realSelected);
            return r;
        } else {
            AbstractReceipt r = model.getItemAt(selected);
            return r;
        }
    }

    public List<AbstractReceipt> getSelectedReceipts() {
        // The receipts follow the ascending view order of the selected rows.
        int[] selectedRows = getSelectedRows();
        List<AbstractReceipt> selectedReceipts = new ArrayList<>(selectedRows.length);

        if (getRowSorter() != null) {
            RowSorter<? extends TableModel> sorter = getRowSorter();
            for (int row : selectedRows) {
                AbstractReceipt receipt = model.getItemAt(sorter.convertRowIndexToModel(row));
                selectedReceipts.add(receipt);
            }
        } else {
            for (int row : selectedRows) {
                AbstractReceipt receipt = model.getItemAt(row);
                selectedReceipts.add(receipt);
            }
        }

        return selectedReceipts;
    }

    private void showPopupMenu(Component c, int x, int y) {
        // No menu appears when popups are turned off or nothing is selected. One selected row uses
        // the single-receipt overload and more rows use the list overload. A null menu shows
        // nothing.
        if (!allowPopup) {
            return;
        }

        if (getSelectedRowCount() == 0) {
            return;
        }

        JPopupMenu menu;
        if (getSelectedRowCount() == 1) {
            AbstractReceipt r = getSelectedReceipt();
            menu = getPopup(parent, r);
        } else {
            List<AbstractReceipt> selectedReceipts = getSelectedReceipts();
            menu = getPopup(parent, selectedReceipts);
        }

        if (menu != null) {
            menu.show(c, x, y);
        }
    }

    protected abstract JPopupMenu getPopup(JFrame frame, List<AbstractReceipt> receipts);

    protected abstract JPopupMenu getPopup(JFrame frame, AbstractReceipt receipt);

    protected abstract void onDoubleClickOnReceipt(AbstractReceipt receipt);

    private void setColumnRenderer(JTable tabelle, int c, TableCellRenderer r) {
        // The column is found by its identifier, which by default is the model's column name. Each
        // column therefore needs a distinct name to receive its own renderer.
        tabelle.getColumn(tabelle.getModel().getColumnName(c)).setCellRenderer(r);
    }

    /**
     * setzt die Cell Renderers fuer die verschiedenen Spalten
     */
    private void setColumnRenderers(ReceiptGroupTableModel tableModel) {
        // Both fields must already be set. The constructor and the guard in updateUI make sure of
        // this.
        assert dataCenter != null;
        assert tooltipCache != null;

        Class<?> currentLookAndFeel = UIManager.getLookAndFeel().getClass();
        // Renderers are rebuilt only on the first call or after the look and feel has changed, so
        // an unchanged look and feel keeps the existing renderers.
        if (lookAndFeelInUse == null || lookAndFeelInUse != currentLookAndFeel) {

            lookAndFeelInUse = currentLookAndFeel;

            // Defers fetching the screen localization until a renderer asks for it, and fetches it
            // anew on each call.
            Supplier<LocalizationManager> supplier = () -> {
                return LocalizationManagerFactory.getScreenLocalization(dataCenter);
            };

            List<ReceiptGroupTableColumns> columns = tableModel.getColumns();
            for (int i = 0; i < columns.size(); i++) {
                // The i-th entry of the model's column list supplies the renderer for column i.
                TableCellRenderer renderer = columns.get(i).createCellRenderer(dataCenter, tableModel, tooltipCache, supplier);
                setColumnRenderer(this, i, renderer);
            }
        }

    }

    /**
     * Only columns whose factory returns a header renderer get one. All other columns keep the
     * default header.
     */
    private void setHeaderRenderers(ReceiptGroupTableModel tableModel) {
        List<ReceiptGroupTableColumns> columns = tableModel.getColumns();
        for (int i = 0; i < columns.size(); i++) {
            TableCellRenderer renderer = columns.get(i).createHeaderRenderer();
            if (renderer != null) {
                getTableHeader().getColumnModel().getColumn(i).setHeaderRenderer(renderer);
            }
        }
    }

    protected void setupRowSorter() {
        // The sorter is built over the current model. The row mapping in clicks, drops and
        // selection lookups relies on it.
        TableRowSorter<? extends TableModel> rowSorter = new TableRowSorter<>(getModel());
        setRowSorter(rowSorter);
    }

    /**
     * Only sets the flag. The resize happens on the next tick, and only while the timer runs and
     * automatic width is enabled.
     */
    public void scheduleColumnResize() {
        this.doResize = true;
    }

    @Override
    public void updateUI() {
        ReceiptGroupTableModel tableModel = (ReceiptGroupTableModel) getModel();
        // During JTable construction these fields are still null, so the renderer rebuild is
        // skipped. After a look-and-feel switch the renderers are rebuilt before super.updateUI.
        if (dataCenter != null && tooltipCache != null) {
            setColumnRenderers(tableModel);
        }
        super.updateUI();
    }

    public void allowPopup(boolean allowPopup) {
        this.allowPopup = allowPopup;
    }

    public void allowDoubleClick(boolean allowDoubleClick) {
        this.allowDoubleClick = allowDoubleClick;
    }

    /**
     * Stopping the timer is the only cleanup done here.
     */
    public void dispose() {
        stopResizeTimer();
    }

    public TooltipFactory getTooltipFactory() {
        return this.tooltipCache;
    }
}
