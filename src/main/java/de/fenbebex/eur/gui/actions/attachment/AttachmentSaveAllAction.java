/*
 * Copies the attachments of many receipts into one chosen folder, optionally prefixing each
 * filename with a running counter and with the receipt number. actionPerformed builds a dialog
 * with a folder field, a time-frame list and two checkboxes. On confirmation it gathers receipts
 * either for the selected time frame or from every receipt group and pool. It then calls
 * calculateNumberingFormats, which fills the three format fields the naming loop reads, so that
 * call must come first. Missing attachments are gathered into one warning, and a write error ends
 * the loop early; both are reported after the count dialog.
 */
package de.fenbebex.eur.gui.actions.attachment;

import de.fenbebex.datetools.gui.TimeFrameSelectionList;
import de.fenbebex.eur.data.Attachment;
import de.fenbebex.eur.data.AttachmentMissingException;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.FileContext;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.data.date.TimeFrame;
import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.ReceiptGroup;
import de.fenbebex.guitools.IconProvider;
import de.fenbebex.guitools.components.FolderPanel;
import de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel;
import de.fenbebex.guitools.dialogs.DirChooser;
import de.fenbebex.guitools.dialogs.StandardDialog;
import de.fenbebex.guitools.dialogs.StandardDialogPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class AttachmentSaveAllAction extends AbstractAction
{
    private final JFrame parent;
    /**
     * Zero-padded format strings such as "%03d"; they are only valid after
     * calculateNumberingFormats has run for the current receipt list.
     */
    private String receiptNumberFormat;
    private String attachmentNumberFormat;
    private String attachmentNumberPerReceiptFormat;
    private final DataCenter dataCenter;
            
    public AttachmentSaveAllAction(JFrame parent, DataCenter dataCenter)
    {
        super(TextPool.getString("menuAttachmentSaveAll"));
        this.parent = parent;
        this.dataCenter = dataCenter;
        
        putValue(SMALL_ICON, JesIcons.getIcon("saveattachment.png", IconProvider.Size.SMALL));
        putValue(LARGE_ICON_KEY, JesIcons.getIcon("saveattachment.png", IconProvider.Size.LARGE));
    }
    
    @Override
    public void actionPerformed(ActionEvent e)
    {
        // DirChooser labels are set through static setters before the dialog is built, so any
        // folder browser opened from it shows localized text.
        DirChooser.setDirectoryText(TextPool.getString("labelFolder"));
        DirChooser.setCancelText(TextPool.getString("buttonCancel"));
        DirChooser.setSelectText(TextPool.getString("buttonSelect"));
        DirChooser.setMyComputerText(TextPool.getString("labelMyComputer"));

        // The folder field starts at the last directory stored in the settings.
        final FolderPanel folderPanel = new FolderPanel(
                new JLabel(TextPool.getString("labelFolder") + ": "), new File(SettingsManager.getInstance().getLastDirectoryUsed()),
                TextPool.getString("labelSelectFolder"),
                TextPool.getString("buttonBrowse"));
        final TimeFrameSelectionList timeFrameSelection = new TimeFrameSelectionList(parent, dataCenter.getBusinessYear());
        final JCheckBox useCounter = new JCheckBox(TextPool.getString("labelSaveAllAttachmentsUseCounter"), false);
        final JCheckBox useReceiptNumber = new JCheckBox(TextPool.getString("labelSaveAllAttachmentsUseReceiptNumber"), true);
        final JPanel checkboxPanel = new JPanel(new GridLayout(2, 1));
        checkboxPanel.add(useCounter);
        checkboxPanel.add(useReceiptNumber);
        final JPanel accessory = new JPanel(new BorderLayout());
        accessory.add(folderPanel, BorderLayout.NORTH);
        accessory.add(timeFrameSelection, BorderLayout.CENTER);
        accessory.add(checkboxPanel, BorderLayout.SOUTH);
        final StandardDialogPanel dialogPanel = new AbstractStandardDialogPanel()
        {
            @Override
            public Component getComponent()
            {
                return accessory;
            }

            @Override
            public String getTitle()
            {
                return TextPool.getString("titleAttachmentsSaveAll");
            }
        };

        final StandardDialog dialog = new StandardDialog(parent, TextPool.getString("titleAttachmentsSaveAll"), dialogPanel);
        dialog.setVisible(true);

        if(dialog.isConfirmed())
        {
            // Dialog data of the time-frame list is saved only when the user confirms; cancelling
            // leaves it untouched.
            timeFrameSelection.saveDialogData();
            final String foldername = folderPanel.getFolderName();
            FileContext context = dataCenter.getFileContext();
            int numSavedAttachments = 0;
            final StringBuilder missingAttachmentsMessage = new StringBuilder();

            try
            {
                final TimeFrame timeFrame = timeFrameSelection.getSelectedTimeFrame();
                List<AbstractReceipt> receipts;

                // A null time frame means no restriction, so every receipt of the receipt groups
                // and of each pool is taken.
                if(timeFrame != null)
                {
                    receipts = dataCenter.getReceiptGroupManager().getReceiptCollectionByTimeFrame(timeFrame);
                    receipts.addAll(dataCenter.getPoolManager().getReceiptCollectionByTimeFrame(timeFrame));
                }
                else
                {
                    receipts = dataCenter.getReceiptGroupManager().getAllReceiptsGroup().getReceiptList();

                    for(ReceiptGroup pool : dataCenter.getPoolManager().getReceiptGroupList())
                        receipts.addAll(pool.getReceiptList());
                }

                // The widths come from this exact list, so every counter or receipt number in this
                // run is padded to the same length and the files sort in order.
                calculateNumberingFormats(receipts);
                // Checkbox states are read once before the loop rather than once per attachment.
                final boolean useCounterSelected = useCounter.isSelected();
                final boolean useReceiptNumberSelected = useReceiptNumber.isSelected();
                final StringBuilder filenameBuilder = new StringBuilder();

                // Name example: 15 attachments in total, highest receipt 123, at most 3 per
                // receipt, both boxes on, fifth attachment overall and second of receipt 7 named
                // scan.pdf gives "05-007-2-", which becomes "05-007-2_scan.pdf".
                for(AbstractReceipt r : receipts)
                {
                    if(r.hasAttachments())
                    {
                        final List<Attachment> attachments = r.getAttachments();
                        int attachmentNumber = 1;

                        for(Attachment a : attachments)
                        {
                            // The counter uses numSavedAttachments + 1, so it runs from 1 across
                            // all receipts rather than restarting for each receipt.
                            if(useCounterSelected)
                                filenameBuilder.append(String.format(attachmentNumberFormat, numSavedAttachments + 1)).append('-');
                            
                            if(useReceiptNumberSelected)
                            {
                                filenameBuilder.append(String.format(receiptNumberFormat, r.getNumber())).append('-');
                                
                                // The per-receipt index is added only with the receipt number and
                                // only when the receipt has more than one attachment; a single
                                // attachment gets just the receipt prefix.
                                if(attachments.size() > 1)
                                    filenameBuilder.append(String.format(attachmentNumberPerReceiptFormat, attachmentNumber)).append('-');
                            }
                            
                            // The last '-' of the prefix is swapped for '_' to separate it from
                            // the original name; with both boxes off the builder is still empty
                            // and the original filename is used unchanged.
                            if(filenameBuilder.length() > 0)
                                filenameBuilder.deleteCharAt(filenameBuilder.length() - 1).append('_');
                            
                            filenameBuilder.append(a.getFilename());
                            final String filename = filenameBuilder.toString();
                            // The builder is shared across iterations, so it must be emptied after
                            // each name is taken.
                            filenameBuilder.setLength(0);
                            
                            try
                            {
                                a.saveAs(context, foldername + File.separator + filename);
                            }
                            catch(AttachmentMissingException ex)
                            {
                                // The header text is added once, before the first missing entry;
                                // each later entry adds one line with its receipt number and
                                // filename.
                                if(missingAttachmentsMessage.length() == 0)
                                    missingAttachmentsMessage.append(TextPool.getString("msgAttachmentsNotFound"));

                                missingAttachmentsMessage.append(TextPool.getString("labelReceiptNumber")).append(' ').append(r.getNumber()).append(": ");
                                missingAttachmentsMessage.append(ex.getAttachment().getFilename()).append('\n');
                            }

                            // Both counters advance even when the attachment was missing, so the
                            // counter prefixes stay continuous and the reported count includes
                            // missing files.
                            ++attachmentNumber;
                            ++numSavedAttachments;
                        }
                    }
                }
            }
            catch(IOException ex)
            {
                JOptionPane.showMessageDialog(parent, TextPool.getString("msgWriteError"),
                        TextPool.getString("titleErrorMessage"), JOptionPane.ERROR_MESSAGE);
            }

            final String confirmationMessage = String.format(TextPool.getString("msgAttachmentsSaved"), numSavedAttachments);
            JOptionPane.showMessageDialog(parent, confirmationMessage, TextPool.getString("titleInformation"), JOptionPane.INFORMATION_MESSAGE);

            if(missingAttachmentsMessage.length() > 0)
                JOptionPane.showMessageDialog(parent, missingAttachmentsMessage, TextPool.getString("titleWarning"), JOptionPane.ERROR_MESSAGE);
        }
    }
    
    /**
     * Makes one pass over the receipts to find the highest receipt number, the largest attachment
     * count on a single receipt, and the total number of attachments. Each format's width is the
     * digit count of that maximum, so a highest receipt number of 123 yields "%03d". An empty list
     * leaves all three maxima at 0 and every format at "%01d".
     */
    private void calculateNumberingFormats(Collection<AbstractReceipt> receipts)
    {
        int maxReceiptNumber = 0;
        int maxAttachmentNumberPerReceipt = 0;
        int maxAttachmentNumber = 0;
        
        for(AbstractReceipt r : receipts)
        {
            if(r.getNumber() > maxReceiptNumber)
                maxReceiptNumber = r.getNumber();
            
            if(r.hasAttachments())
            {
                final List<Attachment> attachments = r.getAttachments();

                if(attachments.size() > maxAttachmentNumberPerReceipt)
                    maxAttachmentNumberPerReceipt = attachments.size();

                // This is the total across receipts, not a maximum, because the counter prefix
                // runs over all attachments and ends at this total.
                maxAttachmentNumber += attachments.size();
            }
        }
        
        // zero-padded formats wide enough for the largest number of each kind
        receiptNumberFormat = "%0" + String.valueOf(maxReceiptNumber).length() + 'd';
        attachmentNumberFormat = "%0" + String.valueOf(maxAttachmentNumber).length() + 'd';
        attachmentNumberPerReceiptFormat = "%0" + String.valueOf(maxAttachmentNumberPerReceipt).length() + 'd';
    }
}
