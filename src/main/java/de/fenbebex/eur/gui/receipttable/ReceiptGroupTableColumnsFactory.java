/*
 * Supplies the ordered list of columns a receipt table shows.
 */
package de.fenbebex.eur.gui.receipttable;

import java.util.List;

public interface ReceiptGroupTableColumnsFactory {

    List<ReceiptGroupTableColumns> getColumnsList();
}
