/*
 * Verifies an attachment by comparing its stored original checksum with one computed now through
 * the file context, and shows the outcome in a dialog. The string "NONE" marks a missing checksum
 * on either side and ends the check with an error.
 */
package de.fenbebex.eur.gui.actions.attachment;

import de.fenbebex.eur.data.Attachment;
import de.fenbebex.eur.data.FileContext;
import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.eur.gui.TextPool;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class AttachmentCheckAction extends AttachmentAction
{
	private JFrame parent;
	private FileContext context;
	
	public AttachmentCheckAction(final JFrame parent, final FileContext context, final Attachment attachment)
	{
		super(TextPool.getString("menuAttachmentCheck"), attachment);
		this.putValue(AbstractAction.SMALL_ICON, JesIcons.ICON_POPUP_GREEN_CHECKMARK);
		this.parent = parent;
		this.context = context;
	}

	@Override
	public void actionPerformed(final ActionEvent e)
	{
		final String originalChecksum = this.getAttachment().getOriginalChecksum();
		// The current checksum is computed before either NONE test, so it is computed even when
		// the original is missing.
		final String currentChecksum = this.getAttachment().getCurrentChecksum(this.context);
		
		// The original is tested first, so if both checksums are missing only the missing-original
		// message is shown.
		if ("NONE".equals(originalChecksum))
		{
			JOptionPane.showMessageDialog(parent, TextPool.getString("msgAttachmentHasNoOriginalChecksum"),
					TextPool.getString("titleErrorMessage"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		if ("NONE".equals(currentChecksum))
		{
			JOptionPane.showMessageDialog(parent, TextPool.getString("msgAttachmentHasNoCurrentChecksum"),
					TextPool.getString("titleErrorMessage"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		// This is exact string equality, so the same digest written in a different letter case
		// counts as a mismatch.
		final boolean checksumOk = originalChecksum.equals(currentChecksum);
		
		// Both message templates receive the original and then the current checksum as their two
		// format arguments.
		final String message = String.format(checksumOk ? TextPool.getString("msgAttachmentCheckOk") : TextPool.getString("msgAttachmentCheckNotOk"),
				originalChecksum, currentChecksum);
		final String title = checksumOk ? TextPool.getString("titleInformation") : TextPool.getString("titleErrorMessage");
		
		final int messageType = checksumOk ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.ERROR_MESSAGE;
		
		JOptionPane.showMessageDialog(parent, message, title, messageType);
	}
}
