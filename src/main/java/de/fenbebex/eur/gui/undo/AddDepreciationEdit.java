package de.fenbebex.eur.gui.undo;

import de.fenbebex.eur.depreciation.AbstractDepreciationStrategy;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.AbstractReceipt;

/**
 * Implements an undo action for adding a depreciation to a 
 * {@link de.fenbebex.eur.receipt.AbstractReceipt}.
 */
public class AddDepreciationEdit extends JesUndoableEdit
{
	/**
	 * The new depreciation.
	 */
	private final AbstractDepreciationStrategy depreciationStrategy;

	/**
	 * Creates a new Instance with the given parameters.
	 * @param receipt The receipt on which the depreciation is added.
	 * @param depreciationStrategy The new depreciation strategy.
	 */
	public AddDepreciationEdit(AbstractReceipt receipt, AbstractDepreciationStrategy depreciationStrategy)
	{
		super(receipt);
		this.depreciationStrategy = depreciationStrategy;
	}

	@Override
	public String getPresentationName()
	{
		return String.format(TextPool.getString("undoAddDepreciation"), receipt.getNumber());
	}

	@Override
	public void undo()
	{
		super.undo();
		// Undo clears the strategy entirely instead of restoring an earlier one, so the receipt is
		// taken to have had none before.
		receipt.setDepreciationStrategy(null);
		resetHistory();
		// Marking the receipt changed before notifying lets observers such as CachedTooltipFactory
		// drop stale tooltips.
		receipt.setChanged();
		receipt.notifyObservers();
	}

	@Override
	public void redo()
	{
		super.redo();
		receipt.setDepreciationStrategy(depreciationStrategy);
		touchHistory();
		receipt.setChanged();
		receipt.notifyObservers();
	}
}
