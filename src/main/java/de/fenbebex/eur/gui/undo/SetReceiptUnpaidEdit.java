package de.fenbebex.eur.gui.undo;

import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.AbstractReceipt;

/**
 * This class is a receipt manipulation and can switch if a receipt is marked
 * as paid.
 */
public class SetReceiptUnpaidEdit extends JesUndoableEdit {

    /**
     * Constructs a new instance of <code>SetReceiptUnpaidEdit</code>.
     * 
     * @param r the receipt which should be set to unpaid.
     */
    public SetReceiptUnpaidEdit(AbstractReceipt r) {
        // The constructor only records the history position. The caller clears the paid flag
        // itself.
        super(r);
    }

    @Override
    public String getPresentationName() {
        return String.format(TextPool.getString("undoSetReceiptUnpaid"), receipt.getNumber());
    }

    @Override
    public void undo() {
        super.undo();
        // Undo restores only the paid flag; the date is left unchanged.
        receipt.setPaid(true);
        resetHistory();
        receipt.setChanged();
        receipt.notifyObservers();
    }
    
    @Override
    public void redo() {
        super.redo();
        receipt.setPaid(false);
        touchHistory();
        receipt.setChanged();
        receipt.notifyObservers();
    }
}
