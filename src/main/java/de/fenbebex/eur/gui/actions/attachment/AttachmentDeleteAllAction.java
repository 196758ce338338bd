/*
 * Deletes every attachment of a container after one Yes/No confirmation. It removes them one at a
 * time, each first from the file context and then from the container, and stops at the first
 * failure with an error naming the attachment.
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

public class AttachmentDeleteAllAction extends AbstractAction
{
	private final Frame parent;
	private final FileContext context;
	private final AttachmentContainer attachmentContainer;
	
	public AttachmentDeleteAllAction(final Frame parent, final FileContext context, final AttachmentContainer attachmentContainer)
	{
		super(TextPool.getString("menuAttachmentDeleteAll"));
		this.putValue(AbstractAction.SMALL_ICON, JesIcons.ICON_POPUP_RED_CROSS);
		this.parent = parent;
		this.context = context;
		this.attachmentContainer = attachmentContainer;
	}

	@Override
	public void actionPerformed(final ActionEvent e)
	{
		final int res = JOptionPane.showConfirmDialog(this.parent, TextPool.getString("msgAttachmentDeleteAll"),
				TextPool.getString("titleAttachmentDelete"),
				JOptionPane.YES_NO_OPTION);
		if (res == JOptionPane.YES_OPTION)
		{
			// Declared outside the loop so the catch block can name the attachment whose deletion
			// failed.
			Attachment attachment = null;
			
			// The list is re-read on each pass and element 0 is always taken, so the loop relies
			// on container.deleteAttachment shrinking the list; with three attachments it runs
			// three passes, each removing the current first entry.
			while (this.attachmentContainer.getAttachments().size() > 0)
			{
				try
				{
					attachment = this.attachmentContainer.getAttachments().get(0);
					// As in the single delete action, storage goes first, so after a failure the
					// failed attachment and all later ones remain in the container.
					this.context.deleteAttachment(attachment);
					this.attachmentContainer.deleteAttachment(attachment);
				}
				catch (IOException ex)
				{
					LoggingManager.logException(this.getClass(), ex);
					
					String message = TextPool.getString("msgCouldNotDeleteAttachment");
					if (attachment != null)
						message = String.format(TextPool.getString("msgCouldNotDeleteAttachmentWithName"), attachment.getFilename());
					JOptionPane.showMessageDialog(this.parent, message, TextPool.getString("titleErrorMessage"), JOptionPane.ERROR_MESSAGE);
					// the failed attachment stays first in the list, so retrying would never end
					break;
				}
			}
		}
	}
}
