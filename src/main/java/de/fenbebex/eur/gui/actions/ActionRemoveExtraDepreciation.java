/*
 * Removes the extra depreciation from a receipt's depreciation strategy after the user confirms,
 * registering an undo edit first. The removal is refused when the receipt is not dated in the
 * business year the action was created for.
 */
package de.fenbebex.eur.gui.actions;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.gui.undo.RemoveExtraDepreciationEdit;
import de.fenbebex.eur.receipt.AbstractReceipt;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**Eine Aktion, die die mögliche außerplanmäßige Abschreibung für den übergebenen Beleg löscht.
 *
 */
public class ActionRemoveExtraDepreciation extends AbstractAction
{
	/**
	 * The year the action was created for; only receipts dated in this year may lose their extra
	 * depreciation.
	 */
	private final int businessYear;
    /** Component to use as parent for dialog.
     */
    private final JFrame parent;
    private final AbstractReceipt receipt;
    private final DataCenter dataCenter;

    public ActionRemoveExtraDepreciation(JFrame parent, DataCenter dataCenter, AbstractReceipt r, int businessYear)
    {
        super(TextPool.getString("menuPopupRemoveExtraDepreciation"));
        putValue(SMALL_ICON, JesIcons.ICON_POPUP_DELETE_DEPRECIATION);
        this.dataCenter = dataCenter;
        this.parent = parent;
        this.receipt = r;
        this.businessYear = businessYear;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
    	// For a receipt dated in any other year, only an information message is shown and nothing
    	// is changed.
    	if(receipt.getDate().getYear() != this.businessYear)
    	{
    		JOptionPane.showMessageDialog(parent, TextPool.getString("msgCannotRemoveInheritedDepreciation"),
    				TextPool.getString("titleInformation"), JOptionPane.INFORMATION_MESSAGE);
    		return;
    	}
    	
		int res = JOptionPane.showConfirmDialog(parent, TextPool.getString("msgConfirmRemovalOfExtraDepreciation"), 
				TextPool.getString("titleRemovingDepreciation"), JOptionPane.YES_NO_OPTION);
		if(res == JOptionPane.YES_OPTION)
		{		
			// Assumes the receipt has a depreciation strategy; the edit captures the current extra
			// depreciation before it is set to null.
			dataCenter.getUndoManager().addEdit(new RemoveExtraDepreciationEdit(this.receipt, this.receipt.getDepreciationStrategy().getExtraDepreciation()));
			this.receipt.getDepreciationStrategy().setExtraDepreciation(null);
			this.receipt.notifyObservers();
		}
    }
}
