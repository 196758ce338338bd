package de.fenbebex.eur.gui.undo;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.AbstractReceipt;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * This undoable edit object removes a receipt.
 */
public class RemoveReceiptEdit extends AbstractUndoableEdit {
    
    /**
     * Holds a reference to the receipt which is to be removed.
     */
    private final AbstractReceipt receipt;
    
    /**
     * Flag indicating if the receipt has had attachments.
     */
    private final boolean receiptHasHadAttachments;
    
    /**
     * Flag indicating if the receipt was marked to be moved to the
     * {@link de.fenbebex.eur.depreciation.DepreciationPoolManager}
     * so it has to be added there in the undo operation.
     */
    private final boolean receiptWasInDepreciationPool;
    
    /**
     * Holds the {@link DataCenter} to add/remove the receipt data.
     */
    private final DataCenter dataCenter;
    
    /**
     * Constructs a new instance of <code>RemoveReceiptEdit</code>.
     * 
     * @param dataCenter the non-null {@link DataCenter} that controls the
     * {@link de.fenbebex.eur.receipt.ReceiptGroupManager} and
     * {@link de.fenbebex.eur.depreciation.DepreciationPoolManager}.
     * @param r the receipt which is removed.
     * @param receiptInPool flag indicating if the receipt was part of
     * the {@link de.fenbebex.eur.depreciation.DepreciationPoolManager}.
     * @param hadAttachments flag indicating if the receipt has had
     * attachments.
     */
    public RemoveReceiptEdit(
            DataCenter dataCenter,
            AbstractReceipt r,
            boolean receiptInPool,
            boolean hadAttachments) {
        // Unlike JesUndoableEdit subclasses, this edit does not record or reset the receipt
        // history.
        this.dataCenter = dataCenter;
        this.receipt = r;
        this.receiptHasHadAttachments = hadAttachments;
        this.receiptWasInDepreciationPool = receiptInPool;
    }

    /**
     * With attachments the removal is final. The undo manager reports nothing undoable while this
     * edit is next in line.
     */
    @Override
    public boolean canUndo() {
        // Undo is not possible if the receipt has had attachments.
        return !receiptHasHadAttachments;
    }

    /**
     * The same flag blocks redo, so the manager reports nothing redoable for this edit either.
     */
    @Override
    public boolean canRedo() {
        // Redo is not possible if the receipt has had attachments.
        return !receiptHasHadAttachments;
    }
    
    @Override
    public String getPresentationName() {
        return String.format(TextPool.getString("undoRemoveReceipt"), receipt.getNumber());
    }

    @Override
    public void undo() {
        super.undo();
        // The receipt goes back into the container it was removed from. The flag given at
        // construction decides which one.
        if (receiptWasInDepreciationPool) {
            dataCenter.getPoolManager().add(receipt);
        }
        else {
            dataCenter.getReceiptGroupManager().add(receipt);
        }
        // Receipt numbers are recounted after every add or remove so that numbering follows the
        // changed set of receipts.
        dataCenter.getReceiptGroupManager().recountReceiptNumber();
    }
    
    @Override
    public void redo() {
        super.redo();
        if (receiptWasInDepreciationPool) {
            dataCenter.getPoolManager().remove(receipt);
        }
        else {
            dataCenter.getReceiptGroupManager().remove(receipt);
        }
        dataCenter.getReceiptGroupManager().recountReceiptNumber();
    }
}
