package de.fenbebex.eur.gui.undo;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.AbstractReceipt;

/**
 * This undoable edit object moves a receipt from the
 * {@link de.fenbebex.eur.depreciation.DepreciationPoolManager} back into a
 * {@link de.fenbebex.eur.receipt.ReceiptGroupManager}.
 */
public class MoveReceiptFromPoolEdit extends JesUndoableEdit {
    
    /**
     * Holds the {@link DataCenter} which controls the pool manager and supplies
     * the {@link de.fenbebex.eur.receipt.ReceiptGroupManager}s.
     */
    private final DataCenter dataCenter;
    
    /**
     * Constructs a new instance of <code>MoveReceiptFromPoolEdit</code>.
     * 
     * @param dataCenter the non-null {@link DataCenter} which controls
     * the {@link de.fenbebex.eur.depreciation.DepreciationPoolManager} and
     * {@link de.fenbebex.eur.receipt.ReceiptGroupManager}s/
     * @param receipt the receipt which is actually about to be moved back
     * to a {@link de.fenbebex.eur.receipt.ReceiptGroupManager}.
     */
    public MoveReceiptFromPoolEdit(DataCenter dataCenter, AbstractReceipt receipt) {
        // The constructor only records the history position. The caller performs the actual move
        // out of the pool.
        super(receipt);
        this.dataCenter = dataCenter;
    }

    
    @Override
    public String getPresentationName() {
        return String.format(TextPool.getString("undoMoveReceiptFromPool"), receipt.getNumber());
    }

    @Override
    public void undo() {
        super.undo();
        // Undo reverses the move by putting the receipt back into the pool. It then strips the
        // history to its state before this edit.
        dataCenter.getReceiptGroupManager().moveReceiptToPool(receipt);
        resetHistory();
    }

    @Override
    public void redo() {
        super.redo();
        // Redo takes the receipt out of the pool again and touches the history as the original
        // edit did.
        dataCenter.getReceiptGroupManager().removeReceiptFromPool(receipt);
        touchHistory();
    }
}
