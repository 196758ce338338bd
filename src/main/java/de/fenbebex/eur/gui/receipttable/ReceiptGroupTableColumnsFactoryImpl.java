/*
 * Returns the fixed default order of all twelve columns, which matches the settings factory's
 * DEFAULT_LIST, and builds a new fixed-size list on each call; ReceiptGroupTableFactory uses it to
 * map a saved sort index to a column.
 */
package de.fenbebex.eur.gui.receipttable;

import java.util.Arrays;
import java.util.List;

public class ReceiptGroupTableColumnsFactoryImpl implements ReceiptGroupTableColumnsFactory {

    @Override
    public List<ReceiptGroupTableColumns> getColumnsList() {
        return Arrays.asList(
                ReceiptGroupTableColumns.NUMBER, 
                ReceiptGroupTableColumns.DATE,
                ReceiptGroupTableColumns.ACCOUNT,
                ReceiptGroupTableColumns.RECEIPT_ID, 
                ReceiptGroupTableColumns.RECEIPT_DESCRIPTION, 
                ReceiptGroupTableColumns.INCOMING_OUTGOING, 
                ReceiptGroupTableColumns.STATUS, 
                ReceiptGroupTableColumns.AMOUNT_EXCLUDING_TAX, 
                ReceiptGroupTableColumns.AMOUNT_INCLUDING_TAX, 
                ReceiptGroupTableColumns.AMOUNT_TAX_INCOMING, 
                ReceiptGroupTableColumns.AMOUNT_TAX_OUTGOING, 
                ReceiptGroupTableColumns.TAX_PERCENT);
    }

}
