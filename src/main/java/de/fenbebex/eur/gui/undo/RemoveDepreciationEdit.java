package de.fenbebex.eur.gui.undo;

import de.fenbebex.eur.depreciation.AbstractDepreciationStrategy;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.AbstractReceipt;

/**
 * This class is an undoable edit which removes a depreciation strategy from
 * a receipt.
 */
public class RemoveDepreciationEdit extends JesUndoableEdit {
    
    /**
     * Holds the depreciation strategy before carrying out the edit and
     * restores it after undoing it.
     */
    private AbstractDepreciationStrategy depreciationStrategy;
    
    /**
     * Constructs a new instance of {@link RemoveDepreciationEdit}.
     * 
     * @param r the receipt which is to be manipulated.
     * @param depr the {@link de.fenbebex.eur.depreciation.AbstractDepreciationStrategy}
     * assigned to the {@link de.fenbebex.eur.receipt.AbstractReceipt} which is to
     * be removed in the redo operation.
     * 
     * @throws IllegalArgumentException iff depr is <code>null</code>.
     */
    public RemoveDepreciationEdit(AbstractReceipt r, AbstractDepreciationStrategy depr) {
        super(r);
        // A null strategy is rejected because undo restores exactly this value. With null, undo
        // would leave the receipt just as redo does.
        if (depr == null) {
            throw new IllegalArgumentException("DepreciationStrategy reference is null in RemoveDepreciationEdit");
        }
        this.depreciationStrategy = depr;
    }

    @Override
    public String getPresentationName() {
        return String.format(TextPool.getString("undoRemoveDepreciation"), receipt.getNumber());
    }

    @Override
    public void undo() {
        super.undo();
        // The strategy is restored before the history reset. Observers are notified only after
        // both steps.
        receipt.setDepreciationStrategy(depreciationStrategy);
        resetHistory();
        receipt.setChanged();
        receipt.notifyObservers();
    }
    
    @Override
    public void redo() {
        super.redo();
        // Removing means assigning null. The same strategy object is kept here for the next undo.
        receipt.setDepreciationStrategy(null);
        touchHistory();
        receipt.setChanged();
        receipt.notifyObservers();
    }
}
