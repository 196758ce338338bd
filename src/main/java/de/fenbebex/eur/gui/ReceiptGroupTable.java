/*
 * Shows the receipts of a ReceiptGroupTableModel in a sortable table with its own renderer per
 * column, an info-icon header on column 6, double-click editing and a right-click menu built from
 * the receipt's state. Row indices from the view are always mapped to model rows through the row
 * sorter before a receipt is looked up. Dropped text or files are queued per receipt in
 * dragAndDropBuffer by DndHandler. They are then handed to AttachmentAdder later on the event
 * thread by processAttachmentStack. A model listener refits column widths after every change and
 * can scroll to the last changed row.
 */
package de.fenbebex.eur.gui;

import chrriis.dj.swingsuite.SwingSuiteUtilities;

import de.fenbebex.eur.accounts.Account;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.depreciation.ExtraDepreciation;
import de.fenbebex.eur.gui.actions.ActionAddDepreciation;
import de.fenbebex.eur.gui.actions.ActionAddToPool;
import de.fenbebex.eur.gui.actions.ActionDeleteReceipt;
import de.fenbebex.eur.gui.actions.ActionDepreciationAssistant;
import de.fenbebex.eur.gui.actions.ActionEditDepreciationStrategy;
import de.fenbebex.eur.gui.actions.ActionEditExtraDepreciation;
import de.fenbebex.eur.gui.actions.ActionEditReceipt;
import de.fenbebex.eur.gui.actions.ActionPartialPayment;
import de.fenbebex.eur.gui.actions.ActionPaymentTemplateFromReceipt;
import de.fenbebex.eur.gui.actions.ActionReceiptInput;
import de.fenbebex.eur.gui.actions.ActionRemoveDepreciationSettings;
import de.fenbebex.eur.gui.actions.ActionRemoveExtraDepreciation;
import de.fenbebex.eur.gui.actions.ActionRemoveFromPool;
import de.fenbebex.eur.gui.actions.ActionRemoveReceipt;
import de.fenbebex.eur.gui.actions.ActionToggleReceiptUnpaidState;
import de.fenbebex.eur.gui.actions.attachment.AttachmentAdder;
import de.fenbebex.eur.gui.actions.attachment.AttachmentMenu;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.OldDepreciationPool;
import de.fenbebex.eur.receipt.PoolManager;
import de.fenbebex.eur.receipt.ReceiptGroupManager;
import de.fenbebex.eur.receipt.ReceiptNumberManager;
import de.fenbebex.eur.receipt.gui.ReceiptGroupTableModel;
import de.fenbebex.tools.LoggingManager;
import de.fenbebex.tools.Numbers;

import java.awt.Component;
import java.awt.Frame;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableRowSorter;

/**
 * A {@link JTable} to show a number of receipt groups.
 */
public class ReceiptGroupTable extends JTable {

	/**
	 * Absolute paths of dropped files waiting to be attached, grouped by the receipt they were
	 * dropped on. importData fills it and processAttachmentStack empties it, both while holding a
	 * lock on this map.
	 */
	private HashMap<AbstractReceipt, Collection<String>> dragAndDropBuffer = new HashMap<AbstractReceipt, Collection<String>>();

	/**
	 * Accepts string data dropped on a row. Plain or HTML text becomes a temp file, and uri-list
	 * lines become the files they name; each result is queued for the receipt under the drop row.
	 */
	private class DndHandler extends TransferHandler {

		@Override
		public boolean canImport(TransferHandler.TransferSupport support) {
			// With attachments switched off in the settings, every drop is refused, so nothing can
			// reach the buffer.
			if (!SettingsManager.getInstance().attachmentsAllowed())
				return false;
			if (!support.isDataFlavorSupported(DataFlavor.stringFlavor))
				return false;
			return true;
		}

		/**
		 * Creates a receipt's path list on first use, so several drops onto the same receipt
		 * before a flush collect in one list. Duplicate paths are not filtered. Callers hold the
		 * lock on dragAndDropBuffer.
		 */
		private void addToDNDBuffer(AbstractReceipt r, File f) {
			Collection<String> receiptCollection = dragAndDropBuffer.get(r);
			if (receiptCollection == null) {
				receiptCollection = new LinkedList<String>();
				dragAndDropBuffer.put(r, receiptCollection);
			}
			receiptCollection.add(f.getAbsolutePath());
		}

		@Override
		public boolean importData(TransferHandler.TransferSupport support) {
			if (!canImport(support))
				return false;
			// The drop row is a view index; without the sorter conversion, a sorted table would
			// attach to the wrong receipt.
			JTable.DropLocation dl = (JTable.DropLocation) support.getDropLocation();
			int row = dl.getRow();
			ReceiptGroupTableModel model = (ReceiptGroupTableModel) getModel();
			AbstractReceipt r = model.getItemAt(getRowSorter().convertRowIndexToModel(row));
			Transferable t = support.getTransferable();
			DataFlavor bestTextFlavor = DataFlavor.selectBestTextFlavor(t.getTransferDataFlavors());
			// For plain or HTML text, the dropped content itself becomes the attachment. It is
			// copied character by character into a temp file named after the next receipt number,
			// with a .txt or .html extension.
			if (bestTextFlavor.getMimeType().startsWith("text/plain") || bestTextFlavor.getMimeType().startsWith("text/html")) {
				Reader reader = null;
				FileWriter writer = null;
				File tempFile = null;
				try {
					reader = bestTextFlavor.getReaderForText(t);
					String extension = ".txt";
					if (bestTextFlavor.getMimeType().startsWith("text/html"))
						extension = ".html";
					tempFile = File.createTempFile("jes_import_" + ReceiptNumberManager.getInstance().getNextReceiptNumber() + "_", extension);
					// The temp file is deleted when the JVM exits.
					tempFile.deleteOnExit();
					writer = new FileWriter(tempFile);
					int c = -1;
					while ((c = reader.read()) >= 0)
						writer.write(c);
				} catch (UnsupportedFlavorException e) {
					// A read or write failure refuses the drop. The finally block still closes
					// both streams, and errors on close are only logged.
					return false;
				} catch (IOException e) {
					return false;
				} finally {
					if (reader != null) try {
						reader.close();
					} catch (IOException e) {
						LoggingManager.logException(getClass(), e);
					}
					if (writer != null) try {
						writer.close();
					} catch (IOException e) {
						LoggingManager.logException(getClass(), e);
					}
				}
				synchronized (dragAndDropBuffer) {
					if (tempFile == null)
						return true;
					addToDNDBuffer(r, tempFile);
					// Attaching is deferred to the event thread until after the drop returns.
					// Several queued runs are harmless because later ones find the buffer already
					// emptied.
					SwingUtilities.invokeLater(new Runnable() {

						@Override
						public void run() {
							ReceiptGroupTable.this.processAttachmentStack();
						}

					});
				}
				return true;
			}
			// Each uri-list line is parsed as a URI. Lines that are not valid URIs are skipped
			// silently, and only existing, readable regular files are queued.
			if (bestTextFlavor.getMimeType().startsWith("text/uri-list")) {
				try {
					BufferedReader buffer = new BufferedReader(bestTextFlavor.getReaderForText(t));
					String line;
					do {
						line = buffer.readLine();
						if (line != null) try {
							URI uri = new URI(line);
							File f = new File(uri);
							if (f.exists() && f.isFile() && f.canRead())
								synchronized (dragAndDropBuffer) {
									addToDNDBuffer(r, f);
								}
						} catch (URISyntaxException e) {}
					} while (line != null);
					// This runs even when no line produced a file; the flush then finds nothing to
					// do for this drop.
					SwingUtilities.invokeLater(new Runnable() {

						@Override
						public void run() {
							ReceiptGroupTable.this.processAttachmentStack();
						}

					});
					return true;
				} catch (UnsupportedFlavorException e) {
					return false;
				} catch (IOException e) {
					return false;
				}
			}
			// Text flavors other than plain, HTML and uri-list report success without queuing
			// anything.
			return true;
		}

	}

	/**
	 * Finds the view column by the model's column name, so column names must be unique and must
	 * match the table's column identifiers. Otherwise getColumn throws IllegalArgumentException.
	 */
	private void setColumnRenderer(JTable tabelle, int c, TableCellRenderer r) {
		tabelle.getColumn(tabelle.getModel().getColumnName(c)).setCellRenderer(r);
	}

	private Frame parentFrame;

	/**
	 * Constructs a new receipt group table for a parent {@link Frame} and a
	 * corresponding
	 * {@link ReceiptGroupTableModel}.
	 *
	 * @param parentFrame
	 *            the parent frame
	 * @param model
	 *            the corresponding {@link ReceiptGroupTableModel}
	 */
	public ReceiptGroupTable(Frame parentFrame, ReceiptGroupTableModel model) {
		// JTable's constructor already calls the overridden updateUI, so renderers are installed
		// there once and again just below. parentFrame is still null at that point.
		super(model);
		this.parentFrame = parentFrame;
		// Final copies so the anonymous listeners below can refer to the frame and to this table.
		final Frame parent = parentFrame;
		final JTable autoResizeTable = this;
		setColumnRenderers(model);
		// Header renderer that shows the info icon instead of text. It copies the header's colours
		// and font so the cell looks like the other header cells.
		TableCellRenderer iconHeaderRenderer = new DefaultTableCellRenderer() {

			@Override public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				if (table != null) {
					JTableHeader header = table.getTableHeader();
					if (header != null) {
						setForeground(header.getForeground());
						setBackground(header.getBackground());
						setFont(header.getFont());
					}
				}

				setIcon(JesIcons.iconInfo);
				setBorder(UIManager.getBorder("TableHeader.cellBorder"));
				setHorizontalAlignment(SwingConstants.CENTER);
				return this;
			}

		};
		// Column 6 is the status column, which setColumnRenderers gives a
		// ReceiptStatusCellRenderer.
		getTableHeader().getColumnModel().getColumn(6).setHeaderRenderer(iconHeaderRenderer);
		addMouseListener(new MouseAdapter() {

			/** @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent) */
			public void mouseClicked(final MouseEvent e) {
				// A double-click opens the edit dialog for the clicked row, but only while data is
				// editable. Receipts held in a pool other than the current depreciation pool are
				// left alone, matching the popup, which offers them only the unpaid toggle.
				if (e.getClickCount() > 1) {
					if (!DataCenter.getInstance().isDataEditable()) return;
					JTable table = (JTable) e.getComponent();
					int y = table.rowAtPoint(e.getPoint());
					table.setRowSelectionInterval(y, y);
					ReceiptGroupTableModel model = (ReceiptGroupTableModel) table.getModel();
					AbstractReceipt r = model.getItemAt(table.getRowSorter().convertRowIndexToModel(y));
					if (PoolManager.getInstance().contains(r) && !PoolManager.getInstance().getCurrentDepreciationPool().contains(r))
						return; // do nothing
					Action a = new ActionEditReceipt(parent, r, ReceiptGroupManager.getInstance());
					a.actionPerformed(null);
				}
			}

			/** @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent) */
			public void mousePressed(final MouseEvent e) {
				// The popup is checked on both press and release because platforms differ in which
				// event is the popup trigger. The row under the cursor is selected first, since
				// showPopupMenu reads the receipt from the selection.
				if (e.isPopupTrigger()) {
					JTable tabelle = (JTable) e.getComponent();
					int y = tabelle.rowAtPoint(e.getPoint());
					tabelle.setRowSelectionInterval(y, y);
					showPopupMenu(e.getComponent(), e.getX(), e.getY());
				}
			}

			/** @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent) */
			public void mouseReleased(final MouseEvent e) {
				if (e.isPopupTrigger()) {
					JTable tabelle = (JTable) e.getComponent();
					int y = tabelle.rowAtPoint(e.getPoint());
					tabelle.setRowSelectionInterval(y, y);
					showPopupMenu(e.getComponent(), e.getX(), e.getY());
				}
			}

			// Builds a new menu on every call, in order: editing actions, depreciation actions,
			// the attachment submenu and the payment template. Separators are added only where
			// earlier items exist, except the last one.
			private void showPopupMenu(final Component c, final int x, final int y) {
				JTable tabelle = (JTable) c;
				int selected = tabelle.getSelectedRow();
				if (selected < 0) return;
				ReceiptGroupTableModel model = (ReceiptGroupTableModel) tabelle.getModel();
				int realSelected = tabelle.getRowSorter().convertRowIndexToModel(selected);
				final AbstractReceipt r = model.getItemAt(realSelected);
				final int currentYear = DataCenter.getInstance().getBusinessYear();
				JPopupMenu menu = new JPopupMenu();
				boolean editAllowed = DataCenter.getInstance().isDataEditable();
				if (editAllowed) {
					// A receipt held by an older depreciation pool gets only the unpaid toggle.
					if ((PoolManager.getInstance().contains(r)) && (!PoolManager.getInstance().getCurrentDepreciationPool().contains(r))) {
						menu.add(new ActionToggleReceiptUnpaidState(parent, r));
					} else {
						if (r.isEditable()) {
							menu.add(new ActionEditReceipt(parent, r, ReceiptGroupManager.getInstance()));
							menu.add(new ActionReceiptInput(parent, r, JesIcons.iconEditAsNew, JesIcons.iconEditAsNew));
						}
						menu.add(new ActionToggleReceiptUnpaidState(parent, r));
						if (!r.isPaid())
							menu.add(new ActionPartialPayment(parent, r, ReceiptGroupManager.getInstance()));
						menu.add(new ActionDeleteReceipt(r));
						// Removing is offered only for the most recently numbered receipt, e.g.
						// number 41 while the next receipt number is 42.
						if (r.getNumber() + 1 == ReceiptNumberManager.getInstance().getNextReceiptNumber())
							menu.add(new ActionRemoveReceipt(parent, DataCenter.getInstance().getFileContext(), r));
					}
				}
				// Depreciation needs exactly one booked account, which must exist in the account
				// list and have type 1. With no accounts, firstAccount stays -1 and the lookup
				// uses -1.
				Collection<Integer> receiptAccounts = r.accountNumbersAddedTo();
				int firstAccount = -1;
				if (receiptAccounts.size() > 0) {
					Iterator<Integer> i = receiptAccounts.iterator();
					firstAccount = i.next();
				}
				Account account = DataCenter.getInstance().getAccountList().getByAccountNumber(firstAccount);
				boolean depreciationPossible = ((firstAccount >= 0) && (receiptAccounts.size() == 1) && (account != null) && (account.getAccountType() == 1));
				if (depreciationPossible && menu.getComponentCount() > 0)
					menu.addSeparator();
				// Adding to a pool or adding depreciation is offered only for receipts that have
				// no strategy yet and are in no pool.
				if (editAllowed && !r.hasDepreciationStrategy() && (!PoolManager.getInstance().contains(r)) && depreciationPossible) {
					menu.add(new ActionAddToPool(parent, r));
					menu.add(new ActionAddDepreciation(parent, r, currentYear));
				}
				if (editAllowed && PoolManager.getInstance().getCurrentDepreciationPool().contains(r))
					menu.add(new ActionRemoveFromPool(parent, r));
				if (r.hasDepreciationStrategy()) {
					menu.add(new ActionEditDepreciationStrategy(parent, r, currentYear, editAllowed));
					// The assistant entry appears only when the useDepreciationAssistant setting
					// is false, and never for an OldDepreciationPool.
					if (!SettingsManager.getInstance().useDepreciationAssistant())
						if (!(r instanceof OldDepreciationPool))
							menu.add(new ActionDepreciationAssistant(parent, r, currentYear, editAllowed));
				}
				if (editAllowed && r.hasDepreciationStrategy() && !(r instanceof OldDepreciationPool))
					menu.add(new ActionRemoveDepreciationSettings(parent, r, currentYear));
				if (r.hasDepreciationStrategy() && !(r instanceof OldDepreciationPool)) {
					// The title becomes add, edit or show, depending on whether an extra
					// depreciation exists and whether editing is allowed.
					String title = TextPool.getString("menuPopupAddExtraDepreciation");
					if (r.getDepreciationStrategy().hasExtraDepreciation())
						title = (editAllowed ? TextPool.getString("menuPopupEditExtraDepreciation") : TextPool.getString("menuPopupShowExtraDepreciation"));
					menu.add(new ActionEditExtraDepreciation(parent, r, currentYear, title, editAllowed));
					if (editAllowed && r.getDepreciationStrategy().hasExtraDepreciation()) {
						ExtraDepreciation e = r.getDepreciationStrategy().getExtraDepreciation();
						// Removal is offered only if no year from the start year up to the year
						// before currentYear has a positive percent. For example, with a start two
						// years back, both earlier years must be non-positive; a positive one
						// stops the loop early so year stays below currentYear. A start year after
						// currentYear never matches either.
						int year = r.getDepreciationStrategy().getStartYear();
						while ((year < currentYear) && !Numbers.isPositive(e.getPercentForYear(year)))
							year++;
						if (year == currentYear)
							menu.add(new ActionRemoveExtraDepreciation(parent, r, DataCenter.getInstance().getBusinessYear()));
					}
				}
				boolean attachmentsAllowed = SettingsManager.getInstance().attachmentsAllowed();
				// The attachment submenu also appears in read-only mode when the receipt already
				// has attachments, so they can still be reached.
				if ((r.hasAttachments()) || (attachmentsAllowed && editAllowed)) {
					JMenu attachmentsMenu = new AttachmentMenu(parent, DataCenter.getInstance().getFileContext(), r, attachmentsAllowed, editAllowed);
					if (menu.getComponentCount() > 0)
						menu.addSeparator();
					menu.add(attachmentsMenu);
				}
				if (editAllowed) {
					menu.addSeparator();
					menu.add(new ActionPaymentTemplateFromReceipt(parent, r, DataCenter.getInstance().getPaymentTemplateList()));
				}
				menu.show(c, x, y);
			}

		});
		getModel().addTableModelListener(new TableModelListener() {

			@Override
			public void tableChanged(TableModelEvent e) {
				// Every model change refits all column widths with no upper limit.
				SwingSuiteUtilities.autoFitTableColumns(autoResizeTable, Integer.MAX_VALUE);
				if (SettingsManager.getInstance().doAutoScroll()) {
					final int lastRowChanged = e.getLastRow();
					// Deferred so the scroll runs after the table and sorter have processed the
					// change.
					SwingUtilities.invokeLater(new Runnable() {

						@Override
						public void run() {
							autoResizeTable.scrollRectToVisible(autoResizeTable.getCellRect(lastRowChanged, 0, true));
						}

					});
				}
			}

		});
		// The handlers above call getRowSorter() without a null check, so this sorter must stay
		// installed.
		TableRowSorter<ReceiptGroupTableModel> tableRowSorter = new TableRowSorter<ReceiptGroupTableModel>();
		tableRowSorter.setModel(model);
		setRowSorter(tableRowSorter);
		setTransferHandler(new DndHandler());
	}

	/**
	 * Runs on the event thread and passes each receipt's queued paths to AttachmentAdder, then
	 * clears the map. The lock is held throughout, so a drop arriving meanwhile waits until the
	 * flush ends.
	 */
	private void processAttachmentStack() {
		synchronized (dragAndDropBuffer) {
			for (AbstractReceipt r: dragAndDropBuffer.keySet())
				AttachmentAdder.addAttachments(parentFrame, r, dragAndDropBuffer.get(r));
			dragAndDropBuffer.clear();
		}
	}

	/**
	 * The indices are model column indices, resolved through their names. Column 5 keeps the
	 * table's default renderer.
	 */
	private void setColumnRenderers(ReceiptGroupTableModel tableModel) {
		setColumnRenderer(this, 0, new ReceiptCellRenderer(tableModel));
		setColumnRenderer(this, 1, new DateCellRenderer(tableModel));
		setColumnRenderer(this, 2, new ReceiptAccountCellRenderer(tableModel));
		setColumnRenderer(this, 3, new ReceiptCellRenderer(tableModel));
		setColumnRenderer(this, 4, new ReceiptCellRenderer(tableModel));
		setColumnRenderer(this, 6, new ReceiptStatusCellRenderer(tableModel));
		setColumnRenderer(this, 7, new ReceiptMoneyCellRenderer(tableModel));
		setColumnRenderer(this, 8, new ReceiptMoneyCellRenderer(tableModel));
		setColumnRenderer(this, 9, new ReceiptMoneyCellRenderer(tableModel));
		setColumnRenderer(this, 10, new ReceiptPercentCellRenderer(tableModel));
	}

	/**
	 * Creates fresh renderer instances on each UI update, such as a look-and-feel change, before
	 * JTable refreshes its own UI.
	 */
	@Override
	public void updateUI() {
		ReceiptGroupTableModel tableModel = (ReceiptGroupTableModel) getModel();
		setColumnRenderers(tableModel);
		super.updateUI();
	}

}
