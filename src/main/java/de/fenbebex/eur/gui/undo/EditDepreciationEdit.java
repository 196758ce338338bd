package de.fenbebex.eur.gui.undo;

import de.fenbebex.eur.depreciation.AbstractDepreciationStrategy;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.AbstractReceipt;

/**
 * Implements an undo action for changing depreciation parameters
 * of a {@link de.fenbebex.eur.receipt.AbstractReceipt}.
 */
public class EditDepreciationEdit extends JesUndoableEdit
{
	/**
	 * The previous depreciation parameters.
	 */
	private final AbstractDepreciationStrategy oldStrategy;

	/**
	 * The new depreciation parameters.
	 */
	private final AbstractDepreciationStrategy newStrategy;

	/**
	 * Creates a new instance with the given parameters.
	 * @param receipt The receipt on which the depreciation parameters are changed.
	 * @param oldStrategy The previous depreciation parameters.
	 * @param newStrategy The new depreciation parameters.
	 */
	public EditDepreciationEdit(AbstractReceipt receipt,
			AbstractDepreciationStrategy oldStrategy,
			AbstractDepreciationStrategy newStrategy)
	{
		super(receipt);
		this.oldStrategy = oldStrategy;
		this.newStrategy = newStrategy;
	}

	@Override
	public String getPresentationName()
	{
		return String.format(TextPool.getString("undoEditDepreciation"), receipt.getNumber());
	}

	@Override
	public void undo()
	{
		super.undo();
		// The whole strategy object is swapped, not its parameters. Undo restores null if the
		// receipt had no strategy before.
		receipt.setDepreciationStrategy(oldStrategy);
		// Undo resets the history and redo touches it, so the pair stays symmetric across repeated
		// undo/redo.
		resetHistory();
		receipt.setChanged();
		receipt.notifyObservers();
	}

	@Override
	public void redo()
	{
		super.redo();
		receipt.setDepreciationStrategy(newStrategy);
		touchHistory();
		receipt.setChanged();
		receipt.notifyObservers();
	}
}
