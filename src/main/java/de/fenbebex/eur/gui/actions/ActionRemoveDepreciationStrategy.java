/*
 * Removes the depreciation strategy from a receipt after the user confirms, asking a second time
 * when other receipts depend on that strategy. An undo edit is registered first. Then the strategy
 * is cleared on every dependent receipt and on the receipt itself, and the receipt's observers are
 * notified.
 */
package de.fenbebex.eur.gui.actions;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.depreciation.AbstractDepreciationStrategy;
import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.gui.undo.RemoveDepreciationEdit;
import de.fenbebex.eur.receipt.AbstractReceipt;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**Eine Aktion, die eine mögliche Wertminderungsstrategie für den übergebenen
 * Beleg aus der Datenhaltung entfernt.
 *
 */
public class ActionRemoveDepreciationStrategy extends AbstractAction
{
    /** Component to use as parent for dialog.
     */
    private final JFrame parent;
    private final AbstractReceipt receipt;
    private final DataCenter dataCenter;

    public ActionRemoveDepreciationStrategy(JFrame parent, DataCenter dataCenter, AbstractReceipt r)
    {
        super(TextPool.getString("menuPopupRemoveDepreciation"));
        putValue(SMALL_ICON, JesIcons.ICON_POPUP_DELETE_DEPRECIATION);
        this.dataCenter = dataCenter;
        this.parent = parent;
        this.receipt = r;
        
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
    	// The receipt is expected to have a strategy; it is read before any prompt so that the
    	// dependent check can use it.
    	AbstractDepreciationStrategy strategy = receipt.getDepreciationStrategy();
    	
		int res = JOptionPane.showConfirmDialog(parent, TextPool.getString("msgConfirmRemovalOfDepreciation"), 
				TextPool.getString("titleRemovingDepreciation"), JOptionPane.YES_NO_OPTION);
		if(res == JOptionPane.YES_OPTION)
		{
			if(!strategy.getDependentReceipts().isEmpty())
			{
				int res2 = JOptionPane.showConfirmDialog(parent, TextPool.getString("msgDeletingDepreciationWithDependentReceipts"), 
					TextPool.getString("titleRemovingDepreciation"), JOptionPane.YES_NO_OPTION);
				// Declining the second prompt ends the action before anything is changed or
				// recorded for undo.
				if(res2 != JOptionPane.YES_OPTION)
					return;
			}
			
			// Recorded before the strategy is cleared, so the edit still receives the strategy
			// object.
			dataCenter.getUndoManager().addEdit(new RemoveDepreciationEdit(this.receipt, this.receipt.getDepreciationStrategy()));
			
			// Iterates a copy of the map's values, so the loop is not disturbed if clearing a
			// dependent's strategy alters that map.
			Collection<AbstractDepreciationStrategy.DependentDepreciationRecord> dependentReceipts = new ArrayList<>(strategy.getDependentReceiptsMap().values());
			for(AbstractDepreciationStrategy.DependentDepreciationRecord record : dependentReceipts)
			{
				final AbstractReceipt dependentReceipt = record.getReceipt();
				dependentReceipt.setDepreciationStrategy(null);
			}
			this.receipt.setDepreciationStrategy(null);
			// Only the main receipt's observers are notified here.
			this.receipt.notifyObservers();		
		}
    }
}
