package de.fenbebex.eur.gui.undo;

import de.fenbebex.eur.depreciation.ExtraDepreciation;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.AbstractReceipt;

/**
 * Implements an undo action for changing the {@link ExtraDepreciation}
 * of a {@link de.fenbebex.eur.receipt.AbstractReceipt}.
 */
public class EditExtraDepreciationEdit extends JesUndoableEdit
{
	/**
	 * The previous {@link ExtraDepreciation}.
	 */
	private final ExtraDepreciation oldExtraDepreciation;

	/**
	 * The new {@link ExtraDepreciation}.
	 */
	private final ExtraDepreciation newExtraDepreciation;

	/**
	 * Creates a new instance with the given parameters.
	 * @param receipt The receipt with changed extra depreciation.
	 * @param oldExtraDepreciation The previous extra depreciation.
	 * @param newExtraDepreciation The new extra depreciation.
	 */
	public EditExtraDepreciationEdit(AbstractReceipt receipt, ExtraDepreciation oldExtraDepreciation, ExtraDepreciation newExtraDepreciation)
	{
		super(receipt);
		this.oldExtraDepreciation = oldExtraDepreciation;
		this.newExtraDepreciation = newExtraDepreciation;
	}

	@Override
	public String getPresentationName()
	{
		return String.format(TextPool.getString("undoEditExtraDepreciation"), receipt.getNumber());
	}

	@Override
	public void undo()
	{
		super.undo();
		// This restores the value onto the strategy the receipt holds now. If that strategy was
		// replaced since the edit, the restored value lands on the replacement.
		receipt.getDepreciationStrategy().setExtraDepreciation(oldExtraDepreciation);
		resetHistory();
		receipt.setChanged();
		receipt.notifyObservers();
	}

	@Override
	public void redo()
	{
		super.redo();
		// Requires a depreciation strategy on the receipt; the edit keeps no reference to the
		// strategy itself.
		receipt.getDepreciationStrategy().setExtraDepreciation(newExtraDepreciation);
		touchHistory();
		receipt.setChanged();
		receipt.notifyObservers();
	}
}
