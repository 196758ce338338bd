package de.fenbebex.eur.gui.actions;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.eur.gui.JesResources;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.Receipt;
import de.fenbebex.eur.receipt.gui.ReceiptInputDialog;
import de.fenbebex.guitools.AbstractToolbarAction;
import de.fenbebex.guitools.GuiTools;
import de.fenbebex.guitools.IconProvider;

import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JFrame;

/**Eine Aktion, die es ermöglicht, die Beleg-Eingabedialoge einzublenden.
 *
 */
public class ActionReceiptInput extends AbstractToolbarAction
{
	/** The data manager.
	 */
	private final DataCenter dataCenter;

	/** The receipt object used by the action.
	 */
	private Receipt receipt;
	
	/**Erzeugt eine neue Action zum Einblenden eines leeren Beleg-Eingabedialogs.
	 *
	 */
	public ActionReceiptInput(JFrame parent, DataCenter dataCenter)
	{
		// First constructor opens an empty input dialog; the receipt field stays null.
		super(TextPool.getString("menuReceiptInput"));
		this.parent = parent;
		this.dataCenter = dataCenter;
		putValue(SMALL_ICON, JesIcons.getIcon("input.png", IconProvider.Size.SMALL));
		putValue(LARGE_ICON_KEY, JesIcons.getIcon("input.png", IconProvider.Size.LARGE));
		// The tooltip repeats the menu name.
		putValue(SHORT_DESCRIPTION, getValue(NAME));
		
		/* Mnemonic.
		 */
		GuiTools.setMnemonic(this, JesResources.BUNDLENAME_MNEMONICS, "menuReceiptsInput");
		
		/* Accelerator.
		 */
		GuiTools.setAccelerator(this, JesResources.BUNDLENAME_ACCELERATORS, "menuReceiptInput");
	}
	
	/**Erzeugt eine neue Action zum Einblenden des Beleg-Eingabedialogs, optional
	 * vorbelegt mit den Daten eines bestehenden Belegs.
	 *
	 */
	public ActionReceiptInput(JFrame parent, DataCenter dataCenter, Receipt r, Icon resourceIconSmall, Icon resourceIconLarge)
	{
		// Second constructor takes an optional receipt to prefill the dialog; with null it behaves
		// like the empty input action.
		super(TextPool.getString("menuReceiptInput"), resourceIconSmall, resourceIconLarge);
		this.parent = parent;	
		this.dataCenter = dataCenter;
		receipt = r;
		// The label says whether the dialog starts from an existing receipt or empty.
		if(r != null)
		{
			putValue(NAME, TextPool.getString("menuReceiptInputFromExistingReceipt"));
			putValue(SHORT_DESCRIPTION, TextPool.getString("menuReceiptInputFromExistingReceipt"));
		}
		else
		{
			putValue(NAME, TextPool.getString("menuReceiptInput"));
			putValue(SHORT_DESCRIPTION, TextPool.getString("menuReceiptInput"));
		}
	}

	/** Parent frame for receipt input dialog.
	 */
	private final JFrame parent;
	
	/**
	 * @see java.awt.event.ActionListener#actionPerformed
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		JDialog dialog;
		// A stored receipt fills the new dialog; otherwise it opens blank.
		if(receipt != null)
			dialog = new ReceiptInputDialog(parent, dataCenter, receipt);
		else
			dialog = new ReceiptInputDialog(parent, dataCenter);
		dialog.setVisible(true);
	}
}
