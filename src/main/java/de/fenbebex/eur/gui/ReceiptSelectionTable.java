/*
 * Receipt table for selection dialogs. It keeps the shared behavior of AbstractReceiptGroupTable
 * but returns no popup menu, whether for a set of selected receipts or for a single receipt, and
 * does nothing on double click, so users can only select rows.
 */
package de.fenbebex.eur.gui;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.FileContext;
import de.fenbebex.eur.gui.receipttable.ReceiptGroupTableModel;
import de.fenbebex.eur.gui.tooltip.TooltipFactory;
import de.fenbebex.eur.receipt.AbstractReceipt;

import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPopupMenu;

public class ReceiptSelectionTable extends AbstractReceiptGroupTable {

    public ReceiptSelectionTable(JFrame parentFrame,
            ReceiptGroupTableModel model,
            DataCenter dataCenter,
            FileContext fileContext,
            TooltipFactory tooltipCache) {
        super(parentFrame, model, dataCenter, fileContext, tooltipCache);
    }

    @Override
    protected JPopupMenu getPopup(JFrame parent,
        List<AbstractReceipt> selectedReceipts) {
        // This table shows no popups
        return null;
    }

    @Override
    protected JPopupMenu getPopup(JFrame parent, AbstractReceipt r) {
        // This table shows no popups
        return null;
    }

    @Override
    protected void onDoubleClickOnReceipt(AbstractReceipt r) {
        // Double clicks are ignored in this table
    }

}
