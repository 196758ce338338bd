/*
 * Lets the user attach a depreciation to one receipt. A dialog collects years, type and start
 * date. When the input is accepted, a strategy from DepreciationFactory is set on the receipt.
 * Observers are then notified, and an undo edit holding the receipt and strategy is registered.
 */
package de.fenbebex.eur.gui.actions;

import de.fenbebex.datetools.Date;
import de.fenbebex.eur.depreciation.DepreciationStrategy;
import de.fenbebex.eur.depreciation.gui.DepreciationCreationPanel;
import de.fenbebex.eur.depreciation.gui.DepreciationFactory;
import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.gui.undo.AddDepreciationEdit;
import de.fenbebex.eur.gui.undo.JesUndoManager;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.guitools.StandardDialog;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Diese Action fügt einer Rechnung eine Abschreibung zu.
 */
public class ActionAddDepreciation extends AbstractAction
{
	private int businessYear;
	private Frame parent;
	private AbstractReceipt receipt;
	
	public ActionAddDepreciation( Frame parent, AbstractReceipt r, int businessYear )
	{
		super( TextPool.getString("menuPopupAddDepreciation") );
		putValue( Action.SMALL_ICON, JesIcons.iconDepreciation );
		this.parent = parent;
		receipt = r;
		this.businessYear = businessYear; 
	}
	
	public void actionPerformed( ActionEvent e )
	{
		// The panel starts from the receipt's own date as the default depreciation date.
		DepreciationCreationPanel dcp = new DepreciationCreationPanel( receipt.getDate() );
		StandardDialog dialog = new StandardDialog( parent, dcp.getTitle(), dcp );
		dialog.setVisible(true);
		
		// The inputs are read only after setVisible returns, whether the dialog was confirmed or
		// cancelled.
		int numYears = dcp.getNumYears();
		int type = dcp.getDepreciationType();
		Date date = dcp.getDate();
		
		// All three checks must pass: result 1, at least one year and a non-negative type. For
		// example, numYears 0 discards the input without changing the receipt.
		if( dialog.getResult() == 1 && numYears > 0 && type >= 0 )
		{ // Die Eingaben sind okay
			// Strategy erzeugen und in der Receipt setzen
			DepreciationStrategy strategy = DepreciationFactory.createDepreciationStrategy
				( parent, receipt, type, numYears, date, businessYear );
			receipt.setDepreciationStrategy( strategy );
			
			// Observer nachrichten
			receipt.setChanged();
			// Observers are told of the change only after the strategy is set, so they see the new
			// depreciation.
			receipt.notifyObservers();
			
			// Der Edit-EventHandler erzeugen und hinzufügen
			JesUndoManager.getInstance().addEdit( new AddDepreciationEdit( receipt, strategy ) );
		}
		// The dialog is disposed on every path, accepted or not.
		dialog.dispose();
	}
}
