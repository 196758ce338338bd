package de.fenbebex.eur.gui.actions;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.gui.AccountListEditor;
import de.fenbebex.guitools.AssistantPanelDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

/**
 * AbstractAction that shows a dialog to edit the list of accounts.
 */
public class ActionDialogAccounts extends AbstractAction
{
	private JFrame parent;

	/**
	 * Creates a new ActionDialogAccounts for a given parent frame.
	 * 
	 * @param parentFrame a JFrame that serves as parent window of the dialog.
	 */
	public ActionDialogAccounts(JFrame parentFrame)
	{
		super("Kontenrahmen...");
		parent = parentFrame;
	}
	
	public void actionPerformed(ActionEvent e) 
	{
		// The dialog edits the shared account list from DataCenter, so changes apply directly to
		// the live data.
		AssistantPanelDialog dialog = new AssistantPanelDialog(parent, "Allgemeine Angaben", 
				new AccountListEditor(parent, DataCenter.getInstance().getAccountList()));
		dialog.setVisible(true);
	}
}
