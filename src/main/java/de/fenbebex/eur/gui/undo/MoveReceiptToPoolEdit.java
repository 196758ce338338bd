package de.fenbebex.eur.gui.undo;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.AbstractReceipt;

/**
 * This undoable edit object marks a receipt to be moved to the
 * {@link de.fenbebex.eur.depreciation.DepreciationPoolManager}.
 */
public class MoveReceiptToPoolEdit extends JesUndoableEdit {
    
    /**
     * Holds the {@link DataCenter} which controls the pool manager and supplies
     * the {@link de.fenbebex.eur.receipt.ReceiptGroupManager}s.
     */
    private final DataCenter dataCenter;
    
    /**
     * Constructs a new instance of <code>MoveReceiptToPoolEdit</code>.
     * 
     * @param dataCenter the non-null {@link DataCenter} which controls
     * the {@link de.fenbebex.eur.depreciation.DepreciationPoolManager} and
     * {@link de.fenbebex.eur.receipt.ReceiptGroupManager}s/
     * @param receipt the receipt which is actually about to be moved to
     * the {@link de.fenbebex.eur.depreciation.DepreciationPoolManager}.
     */
    public MoveReceiptToPoolEdit(DataCenter dataCenter, AbstractReceipt receipt) {
        // Construction does not move the receipt. It only records the history position for a later
        // undo.
        super(receipt);
        this.dataCenter = dataCenter;
    }

    
    @Override
    public String getPresentationName() {
        return String.format(TextPool.getString("undoMoveReceiptToPool"), receipt.getNumber());
    }

    @Override
    public void undo() {
        super.undo();
        // Undo takes the receipt out of the pool again. resetHistory then discards the history
        // items added since construction.
        dataCenter.getReceiptGroupManager().removeReceiptFromPool(receipt);
        resetHistory();
    }

    @Override
    public void redo() {
        super.redo();
        // Redo repeats the move into the pool and touches the history again.
        dataCenter.getReceiptGroupManager().moveReceiptToPool(receipt);
        touchHistory();
    }
}
