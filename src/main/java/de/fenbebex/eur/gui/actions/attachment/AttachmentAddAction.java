/*
 * Menu action that lets the user pick one or more files and passes them to AttachmentAdder, which
 * attaches them to the receipt fixed at construction. The receipt, file context and data center
 * are captured once, so the action stays bound to one receipt.
 */
package de.fenbebex.eur.gui.actions.attachment;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.DirectoryServiceMapper;
import de.fenbebex.eur.data.FileContext;
import de.fenbebex.eur.gui.JesFileChooser;
import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.AbstractReceipt;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JFrame;

public class AttachmentAddAction extends AbstractAction
{
	private final JFrame parent;
	private final AbstractReceipt receipt;
	private final FileContext fileContext;
	private final DataCenter dataCenter;
	
	public AttachmentAddAction(final JFrame parent, final DataCenter dataCenter, final FileContext fileContext, final AbstractReceipt receipt)
	{
		super(TextPool.getString("menuAttachmentAdd"));
		this.dataCenter = dataCenter;
		this.fileContext = fileContext;
		this.putValue(AbstractAction.SMALL_ICON, JesIcons.ICON_POPUP_GREEN_PLUS);
		this.parent = parent;
		this.receipt = receipt;
	}
	
	@Override
	public void actionPerformed(final ActionEvent arg0)
	{
		// The chooser is tied to the attachment directory service type, keeping its directory
		// handling separate from other file choosers.
		final JesFileChooser chooser = new JesFileChooser(this.dataCenter, DirectoryServiceMapper.ServiceType.ATTACHMENT);
		// Multi-selection is needed because the result is read with getSelectedFiles, which
		// returns all picked files as one array.
		chooser.setMultiSelectionEnabled(true);
		
		final int res = chooser.showOpenDialog(this.parent);
		
		// Cancel or an error result leaves the receipt unchanged and opens no further dialog.
		if (res == JFileChooser.APPROVE_OPTION)
		{
			final File[] allFiles = chooser.getSelectedFiles();
			
			AttachmentAdder.addAttachments(this.parent, this.dataCenter, this.fileContext, this.receipt, allFiles);
		}
	}
}
