/*
 * Runs a three-step CSV receipt import from a toolbar or menu entry. First a file dialog yields
 * raw rows and a filename, then a relation dialog turns those rows into importable receipt data
 * plus a set of default accounts, and finally a dialog creates receipts from that data. Each
 * result is read right after setVisible returns, so the dialogs must have closed by then. A null
 * result at either of the first two steps ends the import before the next dialog opens.
 */
package de.fenbebex.eur.gui.actions;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.gui.extimport.CreateReceiptsFromImportedDataDialog;
import de.fenbebex.eur.gui.extimport.CsvImportDialog;
import de.fenbebex.eur.gui.extimport.CsvImportRelationDialog;
import de.fenbebex.eur.gui.extimport.DefaultAccountSet;
import de.fenbebex.eur.gui.extimport.ImportableReceiptData;
import de.fenbebex.eur.gui.tooltip.TooltipFactory;
import de.fenbebex.guitools.AbstractToolbarAction;
import de.fenbebex.guitools.IconProvider;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

public class CsvImportAction extends AbstractToolbarAction
{
	private final JFrame parent;
	private final TooltipFactory tooltipCache;
	private final DataCenter dataCenter;
	
	public CsvImportAction(final JFrame parent, final DataCenter dataCenter, final TooltipFactory tooltipCache)
	{
		super(TextPool.getString("menuImportReceiptsFromCSV"));
		this.parent = parent;
		this.dataCenter = dataCenter;
		this.tooltipCache = tooltipCache;
		this.putValue(AbstractAction.SMALL_ICON, JesIcons.getIcon("fileimport.png", IconProvider.Size.SMALL));
		this.putValue(AbstractToolbarAction.LARGE_ICON_KEY, JesIcons.getIcon("fileimport.png", IconProvider.Size.LARGE));
		// The tooltip reuses the localized action name set by the super constructor, so it always
		// matches the menu text.
		this.putValue(AbstractToolbarAction.SHORT_DESCRIPTION, this.getValue(AbstractAction.NAME));
	}

	@Override
	public void actionPerformed(final ActionEvent e)
	{
		final CsvImportDialog csvDialog = new CsvImportDialog(this.parent, this.dataCenter, SettingsManager.getInstance());
		csvDialog.setVisible(true);
		
		final List<List<String>> rawData = csvDialog.getResult();
		// The filename is read before the null check because it is only passed on to the relation
		// dialog, which may use it for display or settings.
		final String filename = csvDialog.getFilename();
		
		// A null result means no rows came back from the file dialog, so the account lists are
		// never fetched and nothing is created.
		if (rawData == null)
			return;
		
		final CsvImportRelationDialog relationDialog = new CsvImportRelationDialog(this.parent, SettingsManager.getInstance(),
				this.dataCenter.getBookingAccountList(), this.dataCenter.getTaxAccountList(), rawData, filename);
		relationDialog.setVisible(true);
		
		final List<ImportableReceiptData> importableData = relationDialog.getResult();
		// The default accounts are fetched even when the result turns out null; they are only used
		// if the final dialog is reached.
		final DefaultAccountSet defaultAccountSet = relationDialog.getDefaultAccounts();
		
		if (importableData == null)
			return;
		
		// The tooltip cache is needed only by this last dialog, which is why the action keeps it
		// as a field.
		final CreateReceiptsFromImportedDataDialog importDialog = new CreateReceiptsFromImportedDataDialog(this.parent, this.dataCenter, tooltipCache, defaultAccountSet, importableData);
		importDialog.setVisible(true);
	}
}
