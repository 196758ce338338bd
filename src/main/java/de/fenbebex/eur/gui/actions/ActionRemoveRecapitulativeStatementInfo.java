/*
 * Swing action that asks for a yes/no confirmation and then clears the recapitulative statement
 * info of one receipt, recording the change on the undo manager. The same title string serves as
 * the tooltip and as the confirmation dialog's title.
 */
package de.fenbebex.eur.gui.actions;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.gui.undo.EditRecapStmtInfoEdit;
import de.fenbebex.eur.receipt.AbstractReceipt;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class ActionRemoveRecapitulativeStatementInfo extends AbstractAction
{
    private final JFrame parent;
    private final AbstractReceipt receipt;
    private final DataCenter dataCenter;

    public ActionRemoveRecapitulativeStatementInfo(JFrame parent, DataCenter dataCenter, AbstractReceipt receipt)
    {
        super(TextPool.getString("menuPoputRemoveRecapStatementData"), JesIcons.ICON_POPUP_EU);
        putValue(SHORT_DESCRIPTION, TextPool.getString("titlePopupRemoveRecapitulativeStatementData"));
        this.dataCenter = dataCenter;
        this.parent = parent;
        this.receipt = receipt;
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        int res = JOptionPane.showConfirmDialog(parent, TextPool.getString("msgRemoveRecapitulativeStatementData"), TextPool.getString("titlePopupRemoveRecapitulativeStatementData"), JOptionPane.YES_NO_OPTION);
        // Only an explicit Yes proceeds; No or closing the dialog leaves the receipt untouched and
        // adds no undo edit.
        if(res == JOptionPane.YES_OPTION) {
            // The edit is created with the receipt and null while the receipt still carries its
            // previous info, and only then is the info cleared.
            dataCenter.getUndoManager().addEdit(new EditRecapStmtInfoEdit(receipt, null));
            receipt.setRecapitulativeStatementInfo(null);
        }
    }
}
