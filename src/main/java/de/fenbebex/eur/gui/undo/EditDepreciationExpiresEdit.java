package de.fenbebex.eur.gui.undo;

import de.fenbebex.datetools.Date;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.AbstractReceipt;

/**
 * Implements an undo action for changing the expiry data of the
 * {@link de.fenbebex.eur.depreciation.AbstractDepreciationStrategy} of a 
 * {@link de.fenbebex.eur.receipt.AbstractReceipt}.
 */
public class EditDepreciationExpiresEdit extends JesUndoableEdit
{
	/**
	 * If a receipt ends depreciation unexpectedly, then it could end at this date.
	 */
	private final Date prevExpiresDate;

	/**
	 * If a receipt ends depreciation unexpectedly, then the booking amount goes to this account.
	 */
	private final BookingAccount prevExpiresAccount;

	/**
	 * If a receipt ends depreciation unexpectedly, then this text describes the
	 * reason.
	 */
	private final String prevExpiresReason;

	/**
	 * If a receipt ends depreciation unexpectedly, then it could end at this date.
	 */
	private final Date newExpiresDate;

	/**
	 * If a receipt ends depreciation unexpectedly, then the booking amount goes to this account.
	 */
	private final BookingAccount newExpiresAccount;

	/**
	 * If a receipt ends depreciation unexpectedly, then this text describes the
	 * reason.
	 */
	private final String newExpiresReason;

	/**
	 * Creates a new instance with the given parameters.
	 * @param receipt The receipt whose depreciation is changed.
	 * @param prevExpiresDate If a receipt ends depreciation unexpectedly, then it could end at this date.
	 * @param prevExpiresAccount If a receipt ends depreciation unexpectedly,
	 * 			then the booking amount goes to this account.
	 * @param prevExpiresReason If a receipt ends depreciation unexpectedly,
	 * 			then this text describes the reason.
	 * @param newExpiresDate If a receipt ends depreciation unexpectedly, then it could end at this date.
	 * @param newExpiresAccount If a receipt ends depreciation unexpectedly,
	 * 			then the booking amount goes to this account.
	 * @param newExpiresReason If a receipt ends depreciation unexpectedly,
	 * 			then this text describes the reason.
	 */
	public EditDepreciationExpiresEdit(AbstractReceipt receipt,
			Date prevExpiresDate, BookingAccount prevExpiresAccount, String prevExpiresReason,
			Date newExpiresDate, BookingAccount newExpiresAccount, String newExpiresReason)
	{
		super(receipt);
		this.prevExpiresDate = prevExpiresDate;
		this.prevExpiresAccount = prevExpiresAccount;
		this.prevExpiresReason = prevExpiresReason;
		this.newExpiresDate = newExpiresDate;
		this.newExpiresAccount = newExpiresAccount;
		this.newExpiresReason = newExpiresReason;
	}

	@Override
	public String getPresentationName()
	{
		// This uses the same text key as EditDepreciationEdit, so both edits show the same undo
		// label.
		return String.format(TextPool.getString("undoEditDepreciation"), receipt.getNumber());
	}

	@Override
	public void undo()
	{
		super.undo();
		// Date, account and reason are always restored together, so a partly reverted expiry
		// cannot occur. Each call reads the current strategy, which must not be null.
		receipt.getDepreciationStrategy().setExpiresDate(prevExpiresDate);
		receipt.getDepreciationStrategy().setExpiresAccount(prevExpiresAccount);
		receipt.getDepreciationStrategy().setExpiresReason(prevExpiresReason);
		resetHistory();
		receipt.setChanged();
		receipt.notifyObservers();
	}

	@Override
	public void redo()
	{
		super.redo();
		// The new values are applied as one set, mirroring undo.
		receipt.getDepreciationStrategy().setExpiresDate(newExpiresDate);
		receipt.getDepreciationStrategy().setExpiresAccount(newExpiresAccount);
		receipt.getDepreciationStrategy().setExpiresReason(newExpiresReason);
		touchHistory();
		receipt.setChanged();
		receipt.notifyObservers();
	}
}
