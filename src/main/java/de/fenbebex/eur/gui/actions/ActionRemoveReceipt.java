/*
 * Swing action that permanently deletes one or more receipts after a confirmation. For each
 * receipt it deletes the attached files through the file context and removes the receipt from
 * either the pool manager or the receipt group manager. It then records a RemoveReceiptEdit and
 * notifies and detaches the receipt's observers. Receipt numbers are recounted once after the
 * whole batch, and the public constructors differ only in the singular or plural menu name.
 */
package de.fenbebex.eur.gui.actions;

import de.fenbebex.eur.data.Attachment;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.FileContext;
import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.gui.undo.RemoveReceiptEdit;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.tools.LoggingManager;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class ActionRemoveReceipt extends AbstractAction
{
    private JFrame parent;
    private List<AbstractReceipt> receipts;
    private FileContext fileContext;
    private final DataCenter dataCenter;
    
    /**
     * Shared setup for the public constructors; it sets neither NAME nor the receipt list, so it
     * is private and always reached through them.
     */
    private ActionRemoveReceipt(JFrame parent, DataCenter dataCenter, FileContext context)
    {
        this.dataCenter = dataCenter;
        putValue(Action.SMALL_ICON, JesIcons.ICON_POPUP_DELETE_PHYSICALLY);
        this.parent = parent;
        this.fileContext = context;
    }
    
    public ActionRemoveReceipt(JFrame parent, DataCenter dataCenter, FileContext context, AbstractReceipt r)
    {
        this(parent, dataCenter, context);
        putValue(Action.NAME, TextPool.getString("menuPopupRemoveReceipt"));
        receipts = new ArrayList<>(1);
        receipts.add(r);
    }
    
    /**
     * The given list is kept by reference, not copied.
     */
    public ActionRemoveReceipt(JFrame parent, DataCenter dataCenter, FileContext context, List<AbstractReceipt> r)
    {
        this(parent, dataCenter, context);
        putValue(Action.NAME, TextPool.getString("menuPopupRemoveReceipts"));
        this.parent = parent;
        this.fileContext = context;
        receipts = r;
    }
    
    @Override
    public void actionPerformed(ActionEvent e)
    {
        int res;
        res = JOptionPane.showConfirmDialog(parent, TextPool.getString("msgConfirmRemovalOfReceipt"), TextPool.getString("titleRemovingReceipt"), JOptionPane.YES_NO_OPTION);
        if(res == JOptionPane.YES_OPTION) {
            for(AbstractReceipt receipt : receipts) {
                // Both flags are captured before the attachments are deleted and the receipt is
                // removed, so the undo edit receives the state the receipt had beforehand.
                boolean receiptHasHadAttachments = receipt.hasAttachments();
                boolean receiptWasInDepreciationPool = dataCenter.getPoolManager().contains(receipt);
                if(receipt.hasAttachments()) {
                    List<Attachment> attachments = receipt.getAttachments();
                    for(Attachment a: attachments) {
                        try {
                            // A failed attachment deletion is only logged; the loop continues with
                            // the remaining attachments, and the receipt is still removed.
                            fileContext.deleteAttachment(a);
                        }
                        catch(IOException ex) {
                            LoggingManager.logException(getClass(), ex);
                        }
                    }
                }
                // Pool membership decides which manager removes the receipt: a pooled receipt is
                // removed only from the pool manager, any other only from the receipt group
                // manager.
                if(dataCenter.getPoolManager().contains(receipt)) {
                    dataCenter.getPoolManager().remove(receipt);
                }
                else {
                    dataCenter.getReceiptGroupManager().remove(receipt);
                }
                dataCenter.getUndoManager().addEdit(new RemoveReceiptEdit(dataCenter, receipt, receiptWasInDepreciationPool, receiptHasHadAttachments));
                // Observers are notified first so they learn of the removal, then detached so the
                // deleted receipt no longer reports to them.
                receipt.notifyObservers();
                receipt.deleteObservers();
            }
            // Runs once after every receipt has been removed rather than once per receipt, and
            // only when the user confirmed.
            dataCenter.getReceiptGroupManager().recountReceiptNumber();
        }
    }
}
