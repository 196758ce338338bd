package de.fenbebex.eur.gui.undo;

import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.AbstractReceipt;

/**
 * This undoable edit object marks a receipt as deleted.
 */
public class SetReceiptDeletedEdit extends JesUndoableEdit {

    /**
     * Constructs a new instance of <code>SetReceiptDeletedEdit</code>.
     * 
     * @param r the receipt which shall be marked as deleted.
     */
    public SetReceiptDeletedEdit(AbstractReceipt r) {
        // The constructor only records the history position. The caller sets the deleted flag
        // itself.
        super(r);
    }

    
    @Override
    public String getPresentationName() {
        return String.format(TextPool.getString("undoSetReceiptDeleted"), receipt.getNumber());
    }

    @Override
    public void undo() {
        super.undo();
        // Undo clears the flag, then strips the history items added since construction.
        receipt.setDeleted(false);
        resetHistory();
        receipt.setChanged();
        receipt.notifyObservers();
    }
    
    @Override
    public void redo() {
        super.redo();
        receipt.setDeleted(true);
        touchHistory();
        receipt.setChanged();
        receipt.notifyObservers();
    }
}
