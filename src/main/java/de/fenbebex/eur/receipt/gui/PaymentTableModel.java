/*
 * Table model that shows a payment list with one row per payment and column names taken from the
 * text pool. Columns 0 to 6 show account number, text, net, gross, incoming tax, outgoing tax and
 * tax info, and any other index shows an empty string. The list is held as passed in, so the owner
 * changes it and then calls dataChanged to redraw the table.
 */
package de.fenbebex.eur.receipt.gui;

import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.payment.Payment;

import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * A model for the table with the payment.
 * 
 */
public class PaymentTableModel extends AbstractTableModel {

    private final String[] COLUMNS_PAYMENT = TextPool.getArray("COLUMNS_PAYMENT");

    private final List<Payment> payments;

    PaymentTableModel(List<Payment> payments) {

        this.payments = payments;
    }

    @Override
    public int getColumnCount() {

        return COLUMNS_PAYMENT.length;
    }

    @Override
    public int getRowCount() {

        // A null list is shown as an empty table.
        if (payments != null) {

            return payments.size();

        } else {

            return 0;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {

        Payment p = payments.get(rowIndex);

        switch (columnIndex) {

        case 0:

            return p.getBookingAccount().getAccountNumber();

        case 1:

            return p.getText();

        case 2:

            return p.getAmountExcludingTax();

        case 3:

            return p.getAmountIncludingTax();

        case 4:

            return p.getAmountTaxIncoming();

        case 5:

            return p.getAmountTaxOutgoing();

        case 6:

            return p.getTaxInfoAsString();

        default:

            return "";
        }
    }

    public Payment getItemAt(int rowIndex) {
        
        return payments.get(rowIndex);
    }

    @Override
    public String getColumnName(int columnIndex) {

        return COLUMNS_PAYMENT[columnIndex];
    }

    /**
     * Tells attached tables that all rows may have changed, e.g. after payments were added to or
     * removed from the shared list.
     */
    public void dataChanged() {

        fireTableDataChanged();
    }
}
