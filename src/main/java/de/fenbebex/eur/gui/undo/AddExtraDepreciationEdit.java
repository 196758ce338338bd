package de.fenbebex.eur.gui.undo;

import de.fenbebex.eur.depreciation.ExtraDepreciation;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.AbstractReceipt;

/**
 * Implements an undo action for adding extra depreciation to a {@link AbstractReceipt}.
 */
public class AddExtraDepreciationEdit extends JesUndoableEdit
{
	/**
	 * The new {@link ExtraDepreciation}.
	 */
	private final ExtraDepreciation extraDepreciation;

	/**
	 * Creates a new instance with the given parameters.
	 * @param receipt The receipt which is changed.
	 * @param extraDepreciation The new extra depreciation.
	 */
	public AddExtraDepreciationEdit(AbstractReceipt receipt, ExtraDepreciation extraDepreciation)
	{
		super(receipt);
		this.extraDepreciation = extraDepreciation;
	}

	@Override
	public String getPresentationName()
	{
		return String.format(TextPool.getString("undoAddExtraDepreciation"), receipt.getNumber());
	}

	@Override
	public void undo()
	{
		super.undo();
		// The receipt must still have a depreciation strategy. Undo sets the extra depreciation to
		// null, so none is taken to have existed before.
		receipt.getDepreciationStrategy().setExtraDepreciation(null);
		resetHistory();
		receipt.setChanged();
		receipt.notifyObservers();
	}

	@Override
	public void redo()
	{
		super.redo();
		receipt.getDepreciationStrategy().setExtraDepreciation(extraDepreciation);
		touchHistory();
		receipt.setChanged();
		receipt.notifyObservers();
	}
}
