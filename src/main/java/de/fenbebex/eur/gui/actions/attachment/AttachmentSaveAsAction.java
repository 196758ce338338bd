/*
 * Saves a single attachment to a file the user picks. AttachmentAction holds the attachment and
 * returns it through getAttachment. actionPerformed opens a save dialog preset to the last
 * directory used plus the attachment's own filename. If the dialog is approved, it writes the
 * attachment through the stored FileContext; a write failure and a missing attachment each show
 * their own error dialog, and cancelling does nothing.
 */
package de.fenbebex.eur.gui.actions.attachment;

import de.fenbebex.eur.data.Attachment;
import de.fenbebex.eur.data.AttachmentMissingException;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.DirectoryManager;
import de.fenbebex.eur.data.DirectoryServiceMapper;
import de.fenbebex.eur.data.FileContext;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.gui.JesFileChooser;
import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.guitools.IconProvider;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class AttachmentSaveAsAction extends AttachmentAction
{
    private final JFrame parent;
    private final FileContext context;
    private final DataCenter dataCenter;
	
    /**
     * Only the small icon is set, so toolbar or large-icon displays have no image for this action.
     */
    public AttachmentSaveAsAction(JFrame parent, DataCenter dataCenter, FileContext context, Attachment attachment)
    {
        super(TextPool.getString("menuAttachmentSaveAs"), attachment);
        this.dataCenter = dataCenter;
        
        putValue(SMALL_ICON, JesIcons.getIcon("saveattachment.png", IconProvider.Size.SMALL));
        
        this.parent = parent;
        this.context = context;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // The chooser is bound to the ATTACHMENT service type of the data center.
        final JesFileChooser chooser = new JesFileChooser(dataCenter, DirectoryServiceMapper.ServiceType.ATTACHMENT);
        // Preselecting the attachment's name means accepting the dialog at once saves under that
        // name in the last directory used.
        chooser.setSelectedFile(new File(SettingsManager.getInstance().getLastDirectoryUsed()
                + DirectoryManager.FILE_SEPARATOR + getAttachment().getFilename()));

        final int res = chooser.showSaveDialog(parent);

        if(res == JFileChooser.APPROVE_OPTION)
        {
            // The absolute path is passed on, so the target does not depend on the working
            // directory.
            final String filename = chooser.getSelectedFile().getAbsolutePath();
            
            try
            {
                getAttachment().saveAs(context, filename);
            }
            catch(IOException ex)
            {
                JOptionPane.showMessageDialog(parent, TextPool.getString("msgWriteError"),
                        TextPool.getString("titleErrorMessage"), JOptionPane.ERROR_MESSAGE);
            }
            catch(AttachmentMissingException ex)
            {
                JOptionPane.showMessageDialog(parent, TextPool.getString("msgAttachmentNotFound"),
                        TextPool.getString("titleErrorMessage"), JOptionPane.ERROR_MESSAGE);
            }
        }
    }
	
}
