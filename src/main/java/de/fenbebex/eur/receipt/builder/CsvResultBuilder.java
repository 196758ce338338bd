/*
 * Abstract base for receipt processors that write into one CsvTable; its separator, prefix and
 * postfix accessors only forward to that table and keep no state of their own.
 */
package de.fenbebex.eur.receipt.builder;

import de.fenbebex.csvtools.CsvTable;

public abstract class CsvResultBuilder implements ReceiptProcessor {

    /**
     * Created anew for each builder; subclasses fill it directly.
     */
    protected CsvTable csvTable = new CsvTable();

    public String getSeparator() {
        return csvTable.getSeparator();
    }

    public void setSeparator(String separator) {
        csvTable.setSeparator(separator);
    }

    public String getPrefix() {
        return csvTable.getPrefix();
    }

    public void setPrefix(String prefix) {
        csvTable.setPrefix(prefix);
    }

    public String getPostfix() {
        return csvTable.getPostfix();
    }

    public void setPostfix(String postfix) {
        csvTable.setPostfix(postfix);
    }

}
