package de.fenbebex.eur.gui.undo;

import de.fenbebex.eur.data.RecapitulativeStatementInfo;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.AbstractReceipt;

/**
 * This class is an undoable edit which adds, changes or removes a recapitulative statement
 * information from a receipt.
 */
public class EditRecapStmtInfoEdit extends JesUndoableEdit {
    
    /**
     * Holds the recapitulative statement information before the change.
     * May be <code>null</code> if there was no recapitulative statement
     * information linked to the receipt.
     */
    private RecapitulativeStatementInfo oldRecapStmtInfo;
    
    /**
     * Holds the recapitulative statement information after the change.
     * May be <code>null</code> to remove the recapitulative statement
     * information.
     */
    private RecapitulativeStatementInfo newRecapStmtInfo;
    
    /**
     * Constructs a new instance of <code>EditRecapStmtInfoEdit</code>.
     * 
     * @param r the {@link de.fenbebex.eur.receipt.AbstractReceipt} which
     * the recapitulative information is correlated with.
     * @param recapStmtInfo the new {@link de.fenbebex.eur.data.RecapitulativeStatementInfo}
     * assigned to the receipt. Can be <code>null</code> to remove it from
     * the receipt.
     */
    public EditRecapStmtInfoEdit(
            AbstractReceipt r,
            RecapitulativeStatementInfo recapStmtInfo) {
        super(r);
        // The old value is read from the receipt here, so this edit must be created before the new
        // information is assigned. The constructor itself leaves the receipt unchanged.
        oldRecapStmtInfo = receipt.getRecapitulativeStatementInfo();
        newRecapStmtInfo = recapStmtInfo;
        touchHistory();
    }
    
    @Override
    public String getPresentationName() {
        String baseName;
        // A null new value means the information was removed, so the delete label is used instead
        // of the edit label.
        if (newRecapStmtInfo == null) {
            baseName = TextPool.getString("undoDeleteRecapStmtInfo");
        }
        else {
            baseName = TextPool.getString("undoEditRecapStmtInfo");
        }
        return String.format(baseName, receipt.getNumber());
    }
    
    @Override
    public void undo() {
        super.undo();
        // This may restore null when the receipt had no information before the edit.
        receipt.setRecapitulativeStatementInfo(oldRecapStmtInfo);
        resetHistory();
    }

    @Override
    public boolean canRedo() {
        return true;
    }

    @Override
    public void redo() {
        super.redo();
        receipt.setRecapitulativeStatementInfo(newRecapStmtInfo);
        touchHistory();
    }

    @Override
    public void die() {
        // Drops both references once the edit is discarded.
        oldRecapStmtInfo = null;
        newRecapStmtInfo = null;
    }
}
