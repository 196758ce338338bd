package de.fenbebex.eur.gui.undo;

import de.fenbebex.eur.data.Attachment;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.FileContext;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.tools.LoggingManager;

import java.io.IOException;

/**
 * Implements an undo action to add a new {@link de.fenbebex.eur.receipt.AbstractReceipt}.
 */
public class AddReceiptEdit extends JesUndoableEdit
{
	/**
	 * The central entry point to the business year folder.
	 */
	private final FileContext fileContext;

	/**
	 * Whether the receipt had attachments.
	 */
	private final boolean originalReceiptHadAttachments;

	/**
	 * Whether the receipt was previously in the pool.
	 */
	private final boolean originalReceiptWasInPool;

	/**
	 * The central entry point to the base data model.
	 */
	private final DataCenter dataCenter;

	/**
	 * Creates a new instance with the given parameters.
	 * @param dataCenter The central entry point to the base data model.
	 * @param fileContext The central entry point to the business year folder.
	 * @param receipt The new receipt.
	 */
	public AddReceiptEdit(DataCenter dataCenter, FileContext fileContext, AbstractReceipt receipt)
	{
		super(receipt);
		this.dataCenter = dataCenter;
		this.fileContext = fileContext;
		// Both flags are captured when the edit is created, i.e. right after the receipt was
		// added.
		originalReceiptHadAttachments = receipt.hasAttachments();
		originalReceiptWasInPool = dataCenter.getPoolManager().contains(receipt);
	}

	@Override
	public boolean canUndo()
	{
		return true;
	}

	@Override
	public boolean canRedo()
	{
		// Undo deletes the attachment files, so a receipt that had attachments cannot be restored
		// by redo.
		return !originalReceiptHadAttachments;
	}

	@Override
	public String getPresentationName()
	{
		return String.format(TextPool.getString("undoAddReceipt"), receipt.getNumber());
	}

	@Override
	public void undo()
	{
		super.undo();
		if (receipt.hasAttachments())
		{
			for (Attachment attachment : receipt.getAttachments())
			{
				// The receipt drops the attachment even if deleting the file fails. That failure
				// is only logged.
				receipt.deleteAttachment(attachment);
				try
				{
					fileContext.deleteAttachment(attachment);
				}
				catch (IOException e)
				{
					LoggingManager.logException(getClass(), e);
				}
			}
		}
		// Removes the receipt from whichever container held it when the edit was created. Redo
		// adds it back to the same one.
		if (originalReceiptWasInPool)
			dataCenter.getPoolManager().remove(receipt);
		else
			dataCenter.getReceiptGroupManager().remove(receipt);
		// Receipt numbers are recounted after every removal or addition so that they stay
		// consecutive.
		dataCenter.getReceiptGroupManager().recountReceiptNumber();
		resetHistory();
	}

	@Override
	public void redo()
	{
		super.redo();
		if (originalReceiptWasInPool)
			dataCenter.getPoolManager().add(receipt);
		else
			dataCenter.getReceiptGroupManager().add(receipt);
		dataCenter.getReceiptGroupManager().recountReceiptNumber();
		touchHistory();
	}
}
