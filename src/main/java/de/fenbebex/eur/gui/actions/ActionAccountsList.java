/*
 * Turns the account list passed to the constructor into an HTML listing and hands it to DataCenter
 * for display. Each click builds a fresh KernelAccountsList, so the listing reflects the list's
 * state at that moment.
 */
package de.fenbebex.eur.gui.actions;

import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.kernels.KernelAccountsList;
import de.fenbebex.guitools.AbstractToolbarAction;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

public class ActionAccountsList extends AbstractToolbarAction
{
	private AccountList accountList;
	
	public ActionAccountsList( AccountList accountList )
	{
		super( TextPool.getString("menuAccountsList"), (ImageIcon)null, (ImageIcon)null );
		this.accountList = accountList;
		// The tooltip reuses the menu text, since the action has no icons to show.
		putValue( Action.SHORT_DESCRIPTION, getValue( Action.NAME ) );
	}
	
	public void actionPerformed( ActionEvent e )
	{
		KernelAccountsList kernel = new KernelAccountsList( accountList );
		
		StringBuffer html = null;
		try
		{
			html = kernel.executeWork();
		}
		catch( Exception ex )
		{
			// On failure the trace is printed and html stays null, so nothing is displayed.
			ex.printStackTrace();
		}

		// Html-Daten an DataCenter schicken
		if( html != null )
		{
			DataCenter.getInstance().showHTML( html );
		}
	}
}
