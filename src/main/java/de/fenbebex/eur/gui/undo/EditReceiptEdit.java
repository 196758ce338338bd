package de.fenbebex.eur.gui.undo;

import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.ReceiptGroupManager;

/**
 * This class represents an edit of a receipt, where an old receipt must be
 * replaced by a new one.
 */
public class EditReceiptEdit extends JesUndoableEdit {
    
    /**
     * Holds the old receipt which is to be replaced.
     */
    private final AbstractReceipt oldReceipt;
    
    /**
     * Holds the new receipt which shall replace the old one.
     */
    private final AbstractReceipt newReceipt;
    
    /**
     * Holds the receipt owner of the old receipt.
     */
    private final ReceiptGroupManager receiptOwner;
    
    /**
     * Constructs a new instance of <code>EditReceiptEdit</code>.
     * 
     * @param o the old receipt which will be replaced.
     * @param n the new receipt which will replace the old one.
     * @param owner the {@link de.fenbebex.eur.receipt.ReceiptGroupManager}
     * which owns the old receipt.
     */
    public EditReceiptEdit(AbstractReceipt o, AbstractReceipt n, ReceiptGroupManager owner) {
        super(o);
        this.oldReceipt = o;
        this.newReceipt = n;
        this.receiptOwner = owner;
        // This runs after super(o), so the history item captured for undo comes from the old
        // receipt. The replacement then takes its history from the old receipt.
        newReceipt.setHistoryFrom(oldReceipt);
    }
    
    /**
     * Returns the receipt owner which was assigned on the construction of this
     * class.
     * 
     * @return the receipt owner which was assigned on the construction of this
     * class.
     */
    protected ReceiptGroupManager getReceiptOwner() {
        return receiptOwner;
    }
    
    /**
     * Returns the old receipt which was assigned on the construction of this
     * class.
     * 
     * @return the old receipt which was assigned on the construction of this
     * class.
     */
    protected AbstractReceipt getOldReceipt() {
        return oldReceipt;
    }
    
    @Override
    public String getPresentationName() {
        return String.format(TextPool.getString("undoEditReceipt"), oldReceipt.getNumber());
    }

    @Override
    public void undo() {
        super.undo();
        // Puts the old receipt back in place of the new one. resetHistory then strips the old
        // receipt's history to its state when this edit was built.
        receiptOwner.replace(newReceipt, oldReceipt, SettingsManager.getInstance().doRecordReceiptHistory());
        resetHistory();
        // With history recording on, neither receipt is left in the old receipt's historical list.
        // An undone edit therefore leaves no historical entry.
        if (SettingsManager.getInstance().doRecordReceiptHistory()) {
            oldReceipt.getHistorical().remove(oldReceipt);
            oldReceipt.getHistorical().remove(newReceipt);
        }

        // Observers are notified only after the swap and the history reset, so they see the final
        // state.
        oldReceipt.setChanged();
        oldReceipt.notifyObservers();
    }

    @Override
    public void redo() {
        super.redo();
        receiptOwner.replace(oldReceipt, newReceipt, SettingsManager.getInstance().doRecordReceiptHistory());
        touchHistory();
        newReceipt.setChanged();
        newReceipt.notifyObservers();
    }
}
