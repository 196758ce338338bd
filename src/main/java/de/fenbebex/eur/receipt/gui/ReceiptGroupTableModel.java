/*
 * Shows a ReceiptGroup as a Swing table, with one row per receipt and column headers taken from a
 * localized text array. The model registers itself as a listener on its group. When the group
 * reports a change, or when a different group is set, it fires a full data-changed event so the
 * table reads every cell again through getValueAt.
 */
package de.fenbebex.eur.receipt.gui;

import de.fenbebex.datetools.Date;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.ReceiptGroup;
import de.fenbebex.eur.receipt.ReceiptGroupListener;

import java.math.BigDecimal;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

/**
 * Table model to fill the table on the main screen.
 */
public class ReceiptGroupTableModel extends AbstractTableModel
		implements ReceiptGroupListener {

	/**
	 * The column count and the headers both come from this array, so its length sets how many
	 * columns exist; any column index above 10 shows an empty string.
	 */
	private final String[] COLUMNS_MAIN = TextPool.getArray("COLUMNS_MAIN");

	private static ImageIcon iconMoneyIn = new ImageIcon(
			ReceiptGroupTableModel.class.getResource("/icons/money_in.png"));
	private static ImageIcon iconMoneyOut = new ImageIcon(
			ReceiptGroupTableModel.class.getResource("/icons/money_out.png"));

	private ReceiptGroup group;

	public ReceiptGroupTableModel(ReceiptGroup group) {
		this.group = group;
		group.addReceiptGroupListener(this);
	}

	public void setReceiptGroup(ReceiptGroup group) {
		// Unregisters from the old group before switching, so that the old group stops notifying
		// this model.
		this.group.removeReceiptGroupListener(this);
		this.group = group;
		this.group.addReceiptGroupListener(this);
		fireTableDataChanged();
	}

	@Override
	public int getColumnCount() {
		return COLUMNS_MAIN.length;
	}

	/**
	 * Returns null for an index outside the group, for example an index equal to size(), and
	 * getValueAt then shows an empty cell.
	 */
	public AbstractReceipt getItemAt(int index) {
		if (index >= 0 && index < group.size())
			return group.get(index);
		return null;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		AbstractReceipt r = getItemAt(rowIndex);
		if (r == null)
			return null;
		Object res = null;
		// each column maps to a receipt info key
		switch (columnIndex) {
		case 0:
			res = r.getReceiptInfo(1);
			break;
		case 1:
			res = r.getReceiptInfo(2);
			break;
		case 2:
			res = r.getReceiptInfo(14);
			break;
		case 3:
			res = r.getReceiptInfo(3);
			break;
		case 4:
			res = r.getReceiptInfo(13);
			break;
		case 5:
			// The outgoing check comes first, so a receipt that reports both directions shows the
			// money-out icon; a receipt that reports neither gets an empty string.
			if (r.isOutgoingReceipt())
				return iconMoneyOut;
			if (r.isIncomingReceipt())
				return iconMoneyIn;
			return "";
		case 6:
			return "";
		case 7:
			res = r.getReceiptInfo(6);
			break;
		case 8:
			res = r.getReceiptInfo(5);
			break;
		case 9:
			res = r.getReceiptInfo(7);
			break;
		case 10:
			res = r.getReceiptInfo(11);
			break;
		default:
			res = "";
			break;
		}
		return res;
	}

	@Override
	public String getColumnName(int columnIndex) {
		return COLUMNS_MAIN[columnIndex];
	}

	@Override
	public Class getColumnClass(int c) {
		switch (c) {
		case 0:
			return Integer.class;
		case 1:
			return Date.class;
		case 3:
			return String.class;
		case 4:
			return String.class;
		case 5:
			return ImageIcon.class;
		case 7:
			return BigDecimal.class;
		case 8:
			return BigDecimal.class;
		case 9:
			return BigDecimal.class;
		// Columns 2, 6, 10 and any later ones fall back to AbstractTableModel, which reports
		// Object.class.
		default:
			return super.getColumnClass(c);
		}
	}

	@Override
	public int getRowCount() {
		return group.size();
	}

	@Override
	public void receiptGroupChanged() {
		fireTableDataChanged();
	}

}
