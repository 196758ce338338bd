/*
 * Adapts a row source to a Swing table. Subclasses supply the receipt for each row through
 * getItemAt, and getValueAt reads one receipt info field per column. A shared, localized header
 * array sets both the column count and the column names. Column 5 shows an icon chosen by the
 * receipt's direction instead of a field.
 */
package de.fenbebex.eur.gui;

import de.fenbebex.datetools.Date;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.Receipt;

import java.math.BigDecimal;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

/**
 * The main window's table model (used with receipt groups and search results).
 *
 */
@SuppressWarnings("rawtypes")
public abstract class MainWindowTableModel extends AbstractTableModel {
  /**
   * Loaded once from the classpath and shared by every model instance; column 5 hands these out as
   * cell values.
   */
  private static ImageIcon iconMoneyIn = new ImageIcon(MainWindowTableModel.class.getResource("/icons/money_in.png"));
  private static ImageIcon iconMoneyOut = new ImageIcon(MainWindowTableModel.class.getResource("/icons/money_out.png"));
  /**
   * The length of this array is the column count, so the header texts must stay in step with the
   * column cases in getValueAt and getColumnClass.
   */
  private static final String[] COLUMNS_MAIN = TextPool.getArray("COLUMNS_MAIN");
  
  public int getColumnCount() {
    return COLUMNS_MAIN.length;
  }

  /**
   * Columns map to receipt info fields in a fixed order that is not sequential: column 2 reads
   * field 4 and column 3 reads field 3. Column 6, negative indexes and any index above 10 fall to
   * the default and show an empty string.
   */
  public Object getValueAt(int rowIndex, int columnIndex) {
    Receipt r = getItemAt(rowIndex);
    Object res = null;
    switch (columnIndex) {
      case 0:
        res = r.getReceiptInfo(1);
        break;
      case 1:
        res = r.getReceiptInfo(2);
        break;
      case 2:
        res = r.getReceiptInfo(4);
        break;
      case 3:
        res = r.getReceiptInfo(3);
        break;
      case 4:
        res = r.getReceiptInfo(13);
        break;
      case 5:
        // Outgoing is checked first, so a receipt that reports both directions shows the outgoing
        // icon, and one that reports neither shows an empty string.
        if (r.isOutgoingReceipt()) return iconMoneyOut;
        if (r.isIncomingReceipt()) return iconMoneyIn;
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

  public abstract AbstractReceipt getItemAt(int rowIndex);

  public String getColumnName(int columnIndex) {
    return COLUMNS_MAIN[columnIndex];
  }

  public Class getColumnClass(int columnIndex) {
    switch (columnIndex) {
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
      case 6:
        return BigDecimal.class;
      case 7:
        return BigDecimal.class;
      case 8:
        return BigDecimal.class;
      default:
        return super.getColumnClass(columnIndex);
    }
  }
}
