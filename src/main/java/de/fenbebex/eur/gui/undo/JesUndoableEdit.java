package de.fenbebex.eur.gui.undo;

import de.fenbebex.eur.data.date.History;
import de.fenbebex.eur.receipt.AbstractReceipt;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * This class is the base class of undoable edits of a receipt. In addition to
 * the basic functions of {@link javax.swing.undo.UndoableEdit}, this class
 * contains a receipt item and methods to handle the receipt history.
 */
public abstract class JesUndoableEdit extends AbstractUndoableEdit {
    
    /**
     * The most recent {@link de.fenbebex.eur.data.date.History.HistoryItem} of
     * the {@link de.fenbebex.eur.data.date.History} from {@link #receipt} when
     * this object was constructed. This will be used in {@link #resetHistory()}
     * to strip the history to this item.
     */
    private final History.HistoryItem lastHistoryItem;
    
    /**
     * A reference to the {@link de.fenbebex.eur.receipt.AbstractReceipt} which
     * will be manipulated by the subclasses.
     */
    protected AbstractReceipt receipt;
    
    /**
     * Constructs a new instance of <code>JesUndoableEdit</code>.
     * 
     * @param r the {@link de.fenbebex.eur.receipt.AbstractReceipt} which will
     * be manipulated by subclasses.
     * 
     * @throws IllegalArgumentException iff <code>r</code> is <code>null</code>
     */
    public JesUndoableEdit(AbstractReceipt r) {
        if (r == null) {
            throw new IllegalArgumentException("Receipt reference is null in JesUndoableEdit");
        }
        this.receipt = r;
        // This is captured before touchHistory, so resetHistory strips back to the state before
        // this edit, including the touch below. It is null when the history is empty.
        this.lastHistoryItem = r.getHistory().getLastItem();
        touchHistory();
    }
    
    /**
     * This method invokes {@link AbstractReceipt#touchHistory()} on {@link #receipt}.
     */
    protected void touchHistory() {
        receipt.touchHistory();
    }
    
    /**
     * This method reset the history of {@link #receipt} by removing all history
     * items from the {@link de.fenbebex.eur.data.date.History} of
     * {@link #receipt} which were added since {@link #lastHistoryItem} was
     * fetched at construction time of this object.
     */
    protected void resetHistory() {
        // With no item captured there is nothing to strip to, so the history is left as it is.
        if (lastHistoryItem != null) {
            receipt.getHistory().stripTo(lastHistoryItem);
        }
    }
}
