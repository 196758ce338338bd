/*
 * Offers a menu action that removes a receipt's depreciation settings once the user confirms, but
 * only for a receipt dated in the given business year. On confirmation it records an undo edit
 * holding the current strategy, clears the strategy and notifies the receipt's observers.
 */
package de.fenbebex.eur.gui.actions;

import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.gui.undo.JesUndoManager;
import de.fenbebex.eur.gui.undo.RemoveDepreciationEdit;
import de.fenbebex.eur.receipt.AbstractReceipt;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Aktion, um die Abschreibungseinstellungen eines Belegs zu entfernen.
 * @see RemoveDepreciationEdit
 *
 */
public class ActionRemoveDepreciationSettings extends AbstractAction {

	/**
	 * The receipt's date year must equal this value, or the removal is refused.
	 */
	private int businessYear;

	private Frame parent;
	
	private AbstractReceipt receipt;

	/**
	 * Konstruktor
	 * @param parent
	 * @param r
	 */
	public ActionRemoveDepreciationSettings(Frame parent, AbstractReceipt r, int businessYear) {
		super(TextPool.getString("menuPopupRemoveDepreciation"));
		putValue(AbstractAction.SMALL_ICON, JesIcons.iconDeleteDepreciation);
		this.parent = parent;
		receipt = r;
		this.businessYear = businessYear;
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// wenn Beleg nicht im aktuellen Buchhaltungsjahr aufgenommen wurde
		if (receipt.getDate().getYear() != businessYear) {
			// A receipt dated in any other year gets only an information message and is left
			// unchanged.
			JOptionPane.showMessageDialog(parent,
					TextPool.getString("msgCannotRemoveInheritedDepreciation"),
					TextPool.getString("titleInformation"),
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		
		int res = JOptionPane.showConfirmDialog(parent,
				TextPool.getString("msgConfirmRemovalOfDepreciation"),
				TextPool.getString("titleRemovingDepreciation"),
				JOptionPane.YES_NO_OPTION);

		if (res == JOptionPane.YES_OPTION) {
			// The edit captures the strategy before it is set to null; swapping these steps would
			// store null and leave undo nothing to restore.
			JesUndoManager.getInstance().addEdit(new RemoveDepreciationEdit(receipt,
					receipt.getDepreciationStrategy()));
			receipt.setDepreciationStrategy(null);
			// Observers are notified after the change, so they read the cleared strategy.
			receipt.notifyObservers();
		}
	}

}
