package de.fenbebex.eur.gui.undo;

import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.AbstractReceipt;

/**
 * This undoable edit object marks a receipt as no more deleted (unsets the
 * deleted tag of a receipt).
 */
public class SetReceiptNotDeletedEdit extends JesUndoableEdit {

    /**
     * Constructs a new instance of <code>SetReceiptNotDeletedEdit</code>.
     * 
     * @param r the receipt which shall be marked as not deleted
     */
    public SetReceiptNotDeletedEdit(AbstractReceipt r) {
        // The constructor only records the history position. The caller clears the deleted flag
        // itself.
        super(r);
    }

    
    @Override
    public String getPresentationName() {
        return String.format(TextPool.getString("undoSetReceiptNotDeleted"), receipt.getNumber());
    }

    @Override
    public void undo() {
        super.undo();
        // Undo sets the deleted flag again, which is the reverse of SetReceiptDeletedEdit.
        receipt.setDeleted(true);
        resetHistory();
        receipt.setChanged();
        receipt.notifyObservers();
    }
    
    @Override
    public void redo() {
        super.redo();
        receipt.setDeleted(false);
        touchHistory();
        receipt.setChanged();
        receipt.notifyObservers();
    }
}
