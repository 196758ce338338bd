package de.fenbebex.eur.gui.undo;

import de.fenbebex.eur.data.Attachment;
import de.fenbebex.eur.data.FileContext;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.tools.LoggingManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Implements an undo action for adding attachments to a {@link de.fenbebex.eur.receipt.AbstractReceipt}.
 */
public class AddAttachmentsEdit extends JesUndoableEdit
{
	/**
	 * The set of newly added attachments.
	 */
	private Collection<Attachment> attachmentsAdded;

	/**
	 * The central entry point to the business year folder.
	 */
	private FileContext fileContext;

	/**
	 * Creates a new instance with the given parameters.
	 * @param receipt The receipt to which attachments are added.
	 * @param attachmentsAdded The newly added attachments.
	 * @param fileContext The central entry point to the business year folder.
	 */
	public AddAttachmentsEdit(AbstractReceipt receipt, Collection<Attachment> attachmentsAdded, FileContext fileContext)
	{
		super(receipt);
		this.attachmentsAdded = attachmentsAdded;
		this.fileContext = fileContext;
		// The attachments already exist when the edit is built, so the history is touched here and
		// not in a redo.
		touchHistory();
	}

	/**
	 * Creates a new instance with the given parameters.
	 * @param receipt The receipt to which attachments are added.
	 * @param attachmentsAdded The newly added attachments.
	 * @param fileContext The central entry point to the business year folder.
	 */
	public AddAttachmentsEdit(AbstractReceipt receipt, Attachment[] attachmentsAdded, FileContext fileContext)
	{
		super(receipt);
		this.fileContext = fileContext;
		// Copies the array into a list; a null array throws here.
		this.attachmentsAdded = new ArrayList<>(attachmentsAdded.length);
		for (Attachment attachment : attachmentsAdded) { this.attachmentsAdded.add(attachment); }
		touchHistory();
	}

	@Override
	public String getPresentationName()
	{
		return TextPool.getString("undoAddAttachments");
	}

	@Override
	public void undo()
	{
		super.undo();
		for (Attachment att : attachmentsAdded)
		{
			try
			{
				// Only the file deletion can throw IOException, so the receipt has already dropped
				// the attachment when a failure is logged. The loop then continues with the next
				// attachment.
				receipt.deleteAttachment(att);
				fileContext.deleteAttachment(att);
			}
			catch (IOException ex)
			{
				LoggingManager.logException(getClass(), ex);
			}
		}
		resetHistory();
	}

	@Override
	public boolean canRedo()
	{
		// Undo deletes the attachment files, so there is nothing to redo from.
		return false;
	}

	@Override
	public void die()
	{
		// Drops the references so the attachments and file context can be released once the edit
		// is discarded.
		attachmentsAdded = null;
		fileContext = null;
	}
}
