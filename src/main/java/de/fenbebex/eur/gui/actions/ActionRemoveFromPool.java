/*
 * Swing action that takes one or more receipts out of the pool through the data center's receipt
 * group manager. For each receipt it also records a MoveReceiptFromPoolEdit on the undo manager so
 * the move can be undone. Both constructors set the same localized name and icon, and the
 * single-receipt form wraps its receipt in a one-element list.
 */
package de.fenbebex.eur.gui.actions;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.gui.undo.MoveReceiptFromPoolEdit;
import de.fenbebex.eur.receipt.AbstractReceipt;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class ActionRemoveFromPool extends AbstractAction
{
    private final Collection<AbstractReceipt> receipts;
    private DataCenter dataCenter;

    public ActionRemoveFromPool(DataCenter dataCenter, AbstractReceipt r)
    {
        super(TextPool.getString("menuPopupRemoveFromPool"));
        this.dataCenter = dataCenter;
        putValue(Action.SMALL_ICON, JesIcons.ICON_POPUP_DELETE_DEPRECIATION);
        receipts = new ArrayList<>(1);
        receipts.add(r);
    }
    
    public ActionRemoveFromPool(DataCenter dataCenter, Collection<AbstractReceipt> receipts)
    {
        super(TextPool.getString("menuPopupRemoveFromPool"));
        putValue(Action.SMALL_ICON, JesIcons.ICON_POPUP_DELETE_DEPRECIATION);
        this.dataCenter = dataCenter;
        // The caller's collection is stored by reference, so whatever it holds when the action
        // fires is what gets processed.
        this.receipts = receipts;
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        for(AbstractReceipt r : receipts) {
            // Each receipt is removed before its undo edit is recorded; an empty collection
            // changes nothing and records no edit.
            dataCenter.getReceiptGroupManager().removeReceiptFromPool(r);
            dataCenter.getUndoManager().addEdit(new MoveReceiptFromPoolEdit(dataCenter, r));
        }
    }
}
