/*
 * Deletes one attachment after a Yes/No confirmation, first from the file context that stores it
 * and then from the receipt that lists it. Failures are logged and reported in an error dialog.
 */
package de.fenbebex.eur.gui.actions.attachment;

import de.fenbebex.eur.data.Attachment;
import de.fenbebex.eur.data.FileContext;
import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.AttachmentContainer;
import de.fenbebex.tools.LoggingManager;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class AttachmentDeleteAction extends AttachmentAction
{
	private final Frame parent;
	private final FileContext context;
	private final AttachmentContainer attachmentContainer;
	
	public AttachmentDeleteAction(final Frame parent, final FileContext context, final AttachmentContainer attachmentContainer, final Attachment attachment)
	{
		super(TextPool.getString("menuAttachmentDelete"), attachment);
		this.putValue(AbstractAction.SMALL_ICON, JesIcons.ICON_POPUP_RED_CROSS);
		this.parent = parent;
		this.context = context;
		this.attachmentContainer = attachmentContainer;
	}

	@Override
	public void actionPerformed(final ActionEvent e)
	{
		final String message = String.format(TextPool.getString("msgAttachmentDelete"), this.getAttachment().getFilename());
		
		// The prompt names the attachment by its filename so the user can see which one will be
		// removed.
		final int res = JOptionPane.showConfirmDialog(this.parent, message,
				TextPool.getString("titleAttachmentDelete"),
				JOptionPane.YES_NO_OPTION);
		// Any answer other than Yes, including closing the dialog, leaves everything unchanged.
		if (res == JOptionPane.YES_OPTION)
		{
			try
			{
				// Storage is deleted first; if that throws, the container step is skipped, so the
				// receipt keeps listing an attachment whose deletion failed rather than losing
				// track of a stored file.
				this.context.deleteAttachment(this.getAttachment());
				this.attachmentContainer.deleteAttachment(this.getAttachment());
			}
			catch (IOException ex)
			{
				LoggingManager.logException(this.getClass(), ex);
				JOptionPane.showMessageDialog(this.parent, TextPool.getString("msgCouldNotDeleteAttachment"), TextPool.getString("titleErrorMessage"), JOptionPane.ERROR_MESSAGE);
			}
		}
	}
}
