package de.fenbebex.eur.gui.undo;

import de.fenbebex.eur.depreciation.ExtraDepreciation;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.AbstractReceipt;

/**
 * This class is an undoable edit which removes an extra depreciation from
 * a receipt.
 */
public class RemoveExtraDepreciationEdit extends JesUndoableEdit {
    
    /**
     * Holds the extra depreciation before it was removed and restores it,
     * if the operation has been undone.
     */
    private ExtraDepreciation extraDepreciation;
    
    /**
     * Constructs a new instance of {@link RemoveExtraDepreciationEdit}.
     * 
     * @param r the receipt which is to be manipulated.
     * @param extraDepreciation the
     * {@link de.fenbebex.eur.depreciation.ExtraDepreciation} which is to be
     * removed in the redo operation.
     */
    public RemoveExtraDepreciationEdit(AbstractReceipt r, ExtraDepreciation extraDepreciation) {
        super(r);
        // There is no null check here. A null extra depreciation makes undo assign null, just as
        // redo does.
        this.extraDepreciation = extraDepreciation;
    }

    @Override
    public String getPresentationName() {
        return String.format(TextPool.getString("undoRemoveExtraDepreciation"), receipt.getNumber());
    }

    @Override
    public void undo() {
        super.undo();
        // The receipt must still have a depreciation strategy. Otherwise this call throws
        // NullPointerException.
        receipt.getDepreciationStrategy().setExtraDepreciation(extraDepreciation);
        resetHistory();
        receipt.setChanged();
        receipt.notifyObservers();
    }
    
    @Override
    public void redo() {
        super.redo();
        // The same precondition applies: a receipt without a depreciation strategy makes this call
        // throw NullPointerException.
        receipt.getDepreciationStrategy().setExtraDepreciation(null);
        touchHistory();
        receipt.setChanged();
        receipt.notifyObservers();
    }
}
