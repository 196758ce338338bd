/*
 * Confirms cancelling a dialog by asking about unsaved data; only a YES answer allows it, while NO
 * or closing the prompt keep the dialog open.
 */
package de.fenbebex.eur.gui;

import de.fenbebex.guitools.dialogs.DialogCancelStrategy;

import java.awt.Window;

import javax.swing.JOptionPane;

public class DefaultDialogCancelStrategy implements DialogCancelStrategy {

	@Override
	public boolean cancelConfirmed(Window dialog) {
		int res = JOptionPane.showConfirmDialog(dialog, TextPool.getString("msgUnsavedData"), //$NON-NLS-1$
				TextPool.getString("titleDialogClosing"), JOptionPane.YES_NO_OPTION); //$NON-NLS-1$
	    return res == JOptionPane.YES_OPTION;
	}
}
