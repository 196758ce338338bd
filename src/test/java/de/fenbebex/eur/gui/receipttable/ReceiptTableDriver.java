package de.fenbebex.eur.gui.receipttable;

import static de.fenbebex.eur.gui.ModalAnswer.findAll;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.gui.MainWindow;
import de.fenbebex.eur.gui.ModalAnswer;
import de.fenbebex.eur.gui.WindowManager;
import de.fenbebex.eur.receipt.AbstractReceipt;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Opens a main window on a year file and reaches its receipts as a user does: through the month
 * table that shows them, its double-click and its popup menu.
 */
final class ReceiptTableDriver implements AutoCloseable {

	final DataCenter dataCenter;
	MainWindow window;

	ReceiptTableDriver (DataCenter dataCenter) throws Exception {
		this.dataCenter = dataCenter;
		// Swing components are built on the event thread.
		ModalAnswer.onEventThread (() -> window = new MainWindow (new WindowManager (), dataCenter));
	}

	/** The month table of the main window that shows {@code r}. */
	ReceiptGroupTable tableWith (AbstractReceipt r) {
		for (ReceiptGroupTable table : findAll (ReceiptGroupTable.class, window.getContentPane ())) {
			for (int row = 0; row < table.getRowCount (); row++) {
				// View rows are converted to model rows, since the table may sort them; receipts
				// are matched by identity.
				if (((ReceiptGroupTableModel) table.getModel ()).getItemAt (table.convertRowIndexToModel (row)) == r) {
					return table;
				}
			}
		}
		throw new AssertionError ("no table shows receipt " + r.getNumber ());
	}

	/** Double-clicks the row of {@code r}; call on the event thread. */
	void doubleClick (AbstractReceipt r) {
		ReceiptGroupTable table = tableWith (r);
		int row = 0;
		// Ends because tableWith has already found the row of r in this table.
		while (((ReceiptGroupTableModel) table.getModel ()).getItemAt (table.convertRowIndexToModel (row)) != r) {
			row++;
		}
		// Two pixels inside the first cell of the row, so the click lands on that row.
		Rectangle cell = table.getCellRect (row, 0, true);
		// A MOUSE_CLICKED event with a click count of 2 is what double-click handlers see;
		// dispatchEvent runs them at once, so a modal dialog they open blocks here until it is
		// answered.
		table.dispatchEvent (new MouseEvent (table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis (), InputEvent.BUTTON1_DOWN_MASK,
				cell.x + 2, cell.y + 2, 2, false, MouseEvent.BUTTON1));
	}

	/** The popup menu entry of {@code r} whose action is of {@code type}, as a right-click builds it. */
	JMenuItem popupItem (AbstractReceipt r, Class<? extends Action> type) {
		// Builds the popup the table would show, without showing it; clicking an item runs its
		// action directly.
		JPopupMenu popup = tableWith (r).getPopup (window, r);
		return findAll (JMenuItem.class, popup).stream ().filter (i -> type.isInstance (i.getAction ())).findFirst ()
				.orElseThrow (() -> new AssertionError ("no popup entry " + type.getSimpleName ()));
	}

	@Override
	public void close () throws Exception {
		// The window goes first, on the event thread, then the data it shows is closed.
		ModalAnswer.onEventThread (() -> window.dispose ());
		dataCenter.closeFileContext ();
		dataCenter.dispose ();
	}
}
