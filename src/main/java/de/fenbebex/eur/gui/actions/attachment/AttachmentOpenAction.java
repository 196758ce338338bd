/*
 * Opens an attachment with the desktop's default application by writing it to a new temporary file
 * and handing that file to java.awt.Desktop. I/O errors and a missing attachment each lead to
 * their own error dialog.
 */
package de.fenbebex.eur.gui.actions.attachment;

import de.fenbebex.eur.data.Attachment;
import de.fenbebex.eur.data.AttachmentMissingException;
import de.fenbebex.eur.data.FileContext;
import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.eur.gui.TextPool;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class AttachmentOpenAction extends AttachmentAction
{
	private final JFrame parent;
	private final FileContext context;
	
	public AttachmentOpenAction(final JFrame parent, final FileContext context, final Attachment attachment)
	{
		super(TextPool.getString("menuAttachmentOpen"), attachment);
		this.putValue(AbstractAction.SMALL_ICON, JesIcons.ICON_POPUP_EYE);
		this.parent = parent;
		this.context = context;
	}

	@Override
	public void actionPerformed(final ActionEvent arg0)
	{
		final String filename = this.getAttachment().getFilename();
		try
		{
			// The extension is kept so the desktop can choose the right application; for example
			// "invoice.pdf" gives ".pdf", "README" gives an empty suffix, and ".hidden" gives
			// ".hidden" because the dot sits at index 0.
			int lastDot = filename.lastIndexOf('.');
			String suffix;
			if (lastDot >= 0)
				suffix = filename.substring(lastDot);
			else
				suffix = "";
			
			// A new temp file is created on every open, so opening the same attachment twice gives
			// two separate copies.
			final File tempFile = File.createTempFile("jes_attachment_", suffix);
			// The copy is removed only when the JVM exits, not when the viewer closes, so temp
			// files pile up during a session.
			tempFile.deleteOnExit();
			
			this.getAttachment().saveAs(this.context, tempFile.getAbsolutePath());
			
			Desktop.getDesktop().open(tempFile);
		}
		catch (IOException e)
		{
			// Failures in creating the temp file, writing the attachment and launching the viewer
			// all show this same message.
			JOptionPane.showMessageDialog(this.parent, TextPool.getString("msgCouldNotOpenAttachment"), TextPool.getString("titleErrorMessage"), JOptionPane.ERROR_MESSAGE);
		}
		catch (AttachmentMissingException e)
		{
			// This case is reported separately when saveAs cannot find the attachment's stored
			// data.
			JOptionPane.showMessageDialog(this.parent, TextPool.getString("msgAttachmentNotFound"), TextPool.getString("titleErrorMessage"), JOptionPane.ERROR_MESSAGE);
		}
	}
}
