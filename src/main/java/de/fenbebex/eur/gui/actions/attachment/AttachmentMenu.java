/*
 * Builds the attachment submenu for a receipt. Depending on the flags it shows an add entry and a
 * delete-all entry, then a separator and one submenu per attachment in sorted order. Each
 * attachment's submenu offers open, save-as and check, plus delete when editing is allowed. All
 * actions share the same parent frame, data center and file context.
 */
package de.fenbebex.eur.gui.actions.attachment;

import de.fenbebex.eur.data.Attachment;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.FileContext;
import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.guitools.FileTypeIconProvider;
import de.fenbebex.guitools.IconProvider;
import de.fenbebex.guitools.menus.MenuScroller;

import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenu;

public class AttachmentMenu extends JMenu
{
	public AttachmentMenu(final JFrame parent, final DataCenter dataCenter, final FileContext context, final AbstractReceipt attachmentContainer,
			final boolean allowAddAttachment)
	{
		// Callers that pass no allowEdit flag get an editable menu.
		this(parent, dataCenter, context, attachmentContainer, allowAddAttachment, true);
	}
	
	public AttachmentMenu(final JFrame parent, final DataCenter dataCenter, FileContext context, final AbstractReceipt attachmentContainer,
			final boolean allowAddAttachment,
			final boolean allowEdit)
	{
		super(TextPool.getString("menuAttachment"));
		this.setIcon(JesIcons.ICON_POPUP_ATTACHMENT);
		
		if (allowEdit && allowAddAttachment)
			this.add(new AttachmentAddAction(parent, dataCenter, context, attachmentContainer));
		
		// The list is read once, so the menu shows the attachments as they were when it was built
		// and does not update later.
		final List<Attachment> attachments = attachmentContainer.getAttachments();
		
		if (allowEdit && !attachments.isEmpty())
			this.add(new AttachmentDeleteAllAction(parent, context, attachmentContainer));
		
		// The condition reduces to allowEdit with a non-empty list, since the first part implies
		// the second; the separator therefore appears only when delete-all was added, even if add
		// was shown.
		if ((allowEdit && allowAddAttachment && !attachments.isEmpty()) || (allowEdit && !attachments.isEmpty()))
			this.addSeparator();
		
		// sorted() uses Attachment's natural ordering on a stream copy, so the container's own
		// list order is not changed; a non-Comparable Attachment would throw ClassCastException
		// here.
		attachments.stream().sorted().map(attachment -> createAttachmentMenuEntry(parent, dataCenter, context, attachmentContainer, allowEdit, attachment)).forEach(this::add);
		
		MenuScroller.setScrollerFor(this, 15, 125, 1, 0);
	}
	
	private JMenu createAttachmentMenuEntry(final JFrame parent, final DataCenter dataCenter, FileContext context, final AbstractReceipt attachmentContainer,
			final boolean allowEdit, Attachment attachment)
	{
		final JMenu menu = new JMenu(attachment.getFilename());
		// The icon is chosen from the filename, so it depends on the file extension.
		menu.setIcon(FileTypeIconProvider.getIconForFileType(attachment.getFilename(), IconProvider.Size.SMALL));
		menu.add(new AttachmentOpenAction(parent, context, attachment));
		menu.add(new AttachmentSaveAsAction(parent, dataCenter, context, attachment));
		if (allowEdit)
			menu.add(new AttachmentDeleteAction(parent, context, attachmentContainer, attachment));
		// Check, open and save-as are offered even in read-only menus, because they do not change
		// the receipt.
		menu.add(new AttachmentCheckAction(parent, context, attachment));
		
		return menu;
	}
}
