package de.fenbebex.eur.gui.undo;

import de.fenbebex.eur.depreciation.DependentDepreciationStrategy;
import de.fenbebex.eur.receipt.AbstractReceipt;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * Implements an undo action for adding an existing receipt to the depreciation
 * of a master receipt.
 */
public class AddReceiptToExitingDepreciationEdit extends AbstractUndoableEdit
{
	/**
	 * The receipt to which the depreciation is added.
	 */
	private final AbstractReceipt masterReceipt;

	/**
	 * The receipt which is added to the depreciation.
	 */
	private final AbstractReceipt dependentReceipt;

	/**
	 * Creates a new instance with the given parameters.
	 * @param masterReceipt The receipt to which the depreciation is added.
	 * @param dependentReceipt The receipt which is added to the depreciation.
	 */
	public AddReceiptToExitingDepreciationEdit(AbstractReceipt masterReceipt, AbstractReceipt dependentReceipt)
	{
		this.masterReceipt = masterReceipt;
		this.dependentReceipt = dependentReceipt;
	}

	@Override
	public String getPresentationName()
	{
		return String.format("Beleg Nr. %d zur Abschreibung von Nr. %d hinzufügen", //TODO TextPool
				dependentReceipt.getNumber(), masterReceipt.getNumber());
	}

	@Override
	public void undo()
	{
		super.undo();
		// Undo requires the master to still have its depreciation strategy. The dependent receipt
		// is left with no strategy at all.
		masterReceipt.getDepreciationStrategy().removeDependentReceipt(dependentReceipt);
		dependentReceipt.setDepreciationStrategy(null);
		masterReceipt.setChanged();
		masterReceipt.notifyObservers();
		dependentReceipt.setChanged();
		dependentReceipt.notifyObservers();
	}

	@Override
	public void redo()
	{
		super.redo();
		// The dependent receipt joins the master's depreciation as of its own receipt date.
		masterReceipt.getDepreciationStrategy().addDependentReceipt(dependentReceipt, dependentReceipt.getDate());
		dependentReceipt.setDepreciationStrategy(new DependentDepreciationStrategy(masterReceipt, dependentReceipt));
		// Both receipts changed, so both are notified and both get their cached tooltips
		// refreshed.
		masterReceipt.setChanged();
		masterReceipt.notifyObservers();
		dependentReceipt.setChanged();
		dependentReceipt.notifyObservers();
	}
}
