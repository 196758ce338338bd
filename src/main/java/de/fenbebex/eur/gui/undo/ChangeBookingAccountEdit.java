package de.fenbebex.eur.gui.undo;

import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.payment.Payment;

import java.util.Collection;

/**
 * Implements an undo action for changing the booking account of a {@link de.fenbebex.eur.receipt.AbstractReceipt}.
 */
public class ChangeBookingAccountEdit extends JesUndoableEdit
{
	/**
	 * The previous payment list.
	 */
	private final Collection<Payment> oldPayments;

	/**
	 * The new payment list.
	 */
	private final Collection<Payment> newPayments;

	/**
	 * Creates a new instance with the given parameters.
	 * @param r The receipt on which the booking account is changed.
	 * @param oldPayments The previous payment list.
	 * @param newPayments The new payment list.
	 */
	public ChangeBookingAccountEdit(AbstractReceipt r, Collection<Payment> oldPayments, Collection<Payment> newPayments)
	{
		super(r);
		this.oldPayments = oldPayments;
		this.newPayments = newPayments;
	}

	@Override
	public String getPresentationName()
	{
		return String.format(TextPool.getString("undoChangeBookingAccount"), receipt.getNumber());
	}

	@Override
	public void undo()
	{
		super.undo();
		// The whole payment list is swapped. The edit holds the collections as passed in, not
		// copies of them.
		receipt.setPayments(oldPayments);
		// Undo resets the history and redo touches it again, mirroring each other.
		resetHistory();
		receipt.setChanged();
		receipt.notifyObservers();
	}

	@Override
	public void redo()
	{
		super.redo();
		receipt.setPayments(newPayments);
		touchHistory();
		receipt.setChanged();
		receipt.notifyObservers();
	}
}
