package de.fenbebex.eur.gui.undo;

import de.fenbebex.datetools.Date;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.AbstractReceipt;

/**
 * This class is a receipt manipulation and can switch if a receipt is marked
 * as paid.
 */
public class SetReceiptPaidEdit extends JesUndoableEdit {
    
    /**
     * Holds the old date used by the undo operation.
     */
    private final Date oldDate;
    
    /**
     * Holds the new date used by the redo operation.
     */
    private final Date newDate;
    
    /**
     * Holds the {@link DataCenter} to have the {@link de.fenbebex.eur.receipt.ReceiptGroupManager}
     * use another {@link de.fenbebex.eur.receipt.ReceiptGroup} in case the month changed with
     * setting the receipt as paid or with undoing this operation.
     */
    private final DataCenter dataCenter;
    
    /**
     * Constructs a new instance of <code>SetReceiptPaidEdit</code>.
     * 
     * @param dataCenter the dataCenter
     * @param r the receipt which is about to be marked as paid.
     * @param oldDate the receipt date before marking the receipt as paid.
     * @param newDate the receipt date after marking the receipt as paid.
     */
    public SetReceiptPaidEdit(DataCenter dataCenter, AbstractReceipt r, Date oldDate, Date newDate) {
        super(r);
        this.dataCenter = dataCenter;
        this.oldDate = oldDate;
        this.newDate = newDate;
    }

    @Override
    public String getPresentationName() {
        return String.format(TextPool.getString("undoSetReceiptPaid"), receipt.getNumber());
    }

    @Override
    public void undo() {
        super.undo();
        // A changed month moves the receipt to another receipt group. The receipt is removed while
        // its date still matches its current group and added again after the date changes. For
        // example, a receipt dated in March and paid in April is removed from the March group and
        // re-added to the April group.
        if (oldDate.getMonth() != newDate.getMonth()) {
            dataCenter.getReceiptGroupManager().remove(receipt);
            receipt.setPaid(false);
            receipt.setDate(oldDate);
            resetHistory();
            dataCenter.getReceiptGroupManager().add(receipt);
        }
        else {
            receipt.setPaid(false);
            receipt.setDate(oldDate);
            resetHistory();
        }
        receipt.setChanged();
        receipt.notifyObservers();
    }
    
    @Override
    public void redo() {
        super.redo();
        // Redo uses the same remove, change, add order with the new date.
        if (oldDate.getMonth() != newDate.getMonth()) {
            dataCenter.getReceiptGroupManager().remove(receipt);
            receipt.setPaid(true);
            receipt.setDate(newDate);
            touchHistory();
            dataCenter.getReceiptGroupManager().add(receipt);
        }
        else {
            receipt.setPaid(true);
            receipt.setDate(newDate);
            touchHistory();
        }
        receipt.setChanged();
        receipt.notifyObservers();
    }
}
