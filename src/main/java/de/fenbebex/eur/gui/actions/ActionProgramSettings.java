/*
 * Opens the program settings dialog and, once it has closed, makes the main window react to the
 * settings that affect it. The panels are grouped into tabs of a StandardDialog and the dialog is
 * shown. Afterwards the SettingsManager singleton is read again: the date format is compared with
 * the value saved before the dialog, the extras menu is toggled, and the plug-ins are refreshed.
 * The only state kept between calls is the main window and data center passed to the constructor.
 */
package de.fenbebex.eur.gui.actions;

import de.fenbebex.datetools.Date;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.gui.MainWindow;
import de.fenbebex.eur.gui.ReceiptInputDialogDefaultButtonSettingsPanel;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.gui.metadata.MetaDataSettingsPanel;
import de.fenbebex.eur.gui.settings.AttachmentSettingsPanel;
import de.fenbebex.eur.gui.settings.AutoSaveSettingsPanel;
import de.fenbebex.eur.gui.settings.BrowserSettingsPanel;
import de.fenbebex.eur.gui.settings.CsvSettingsPanel;
import de.fenbebex.eur.gui.settings.DatePresetSettingsPanel;
import de.fenbebex.eur.gui.settings.DiagnosticSettingsPanel;
import de.fenbebex.eur.gui.settings.GeneralSettingsPanel;
import de.fenbebex.eur.gui.settings.GuiSettingsPanel;
import de.fenbebex.eur.gui.settings.NumberFormatSettingsPanel;
import de.fenbebex.eur.gui.settings.ReceiptEditSettingsPanel;
import de.fenbebex.eur.gui.settings.ReceiptTableColumnSelectionPanel;
import de.fenbebex.eur.gui.settings.ReportRhythmSelectionPanel;
import de.fenbebex.eur.gui.settings.TooltipsSettingsPanel;
import de.fenbebex.eur.gui.settings.ViewSettingsPanel;
import de.fenbebex.eur.gui.settings.WindowsSettingsPanel;
import de.fenbebex.guitools.dialogs.StandardDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ActionProgramSettings extends AbstractAction
{
	/** Component to use as parent for dialog.
	 */
	private final MainWindow parent;
	
	/**
	 * Passed to the metadata panel, and asked for the plug-in list after the dialog closes.
	 */
	private final DataCenter dataCenter;
	
	/** Creates a new action object for creating and executing the dialog to modify some program settings.
	 * 
	 * @param parent The parent component that is used as the root for the dialog.
	 */
	public ActionProgramSettings(MainWindow parent, DataCenter dataCenter)
	{
		// The menu text from the text pool becomes the action's name.
		super(TextPool.getString("menuSettingsProgram"));
		this.parent = parent;
		this.dataCenter = dataCenter;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Read before the dialog opens so that a change made in it can be detected afterwards.
		Date.DateFormat oldDateFormat = SettingsManager.getInstance().getDateFormat();
		
		// Each startNewTab call opens a tab, and the addPanel calls after it fill that tab, so
		// moving a startNewTab line moves the panels that follow it into another tab.
		StandardDialog dialog = new StandardDialog(parent, TextPool.getString("titleProgramSettings"));
		dialog.startNewTab(TextPool.getString("titleSettingsGeneral"));
		dialog.addPanel(new GeneralSettingsPanel(parent));
		dialog.addPanel(new ReceiptEditSettingsPanel());
		dialog.addPanel(new AttachmentSettingsPanel());
		dialog.addPanel(new AutoSaveSettingsPanel());
		dialog.startNewTab(TextPool.getString("titleSettingsGui"));
		dialog.addPanel(new GuiSettingsPanel(parent));
		dialog.addPanel(new TooltipsSettingsPanel());
		dialog.addPanel(new BrowserSettingsPanel());
		dialog.startNewTab(TextPool.getString("titleSettingsView"));
		dialog.addPanel(new ReceiptTableColumnSelectionPanel());
		dialog.addPanel(new ViewSettingsPanel(parent));
		dialog.startNewTab(TextPool.getString("titleSettingsNumberFormat"));
		dialog.addPanel(new NumberFormatSettingsPanel());
		dialog.startNewTab(TextPool.getString("titleSettingsGui2"));
		dialog.addPanel(new WindowsSettingsPanel(parent));
		dialog.startNewTab(TextPool.getString("titleSettingsReceiptInput"));
		dialog.addPanel(new DatePresetSettingsPanel());
		dialog.addPanel(new ReceiptInputDialogDefaultButtonSettingsPanel());
		dialog.startNewTab(TextPool.getString("titleReports"));
		dialog.addPanel(new ReportRhythmSelectionPanel());
		dialog.startNewTab(TextPool.getString("titleMetaData"));
		dialog.addPanel(new MetaDataSettingsPanel(dataCenter));
		dialog.startNewTab(TextPool.getString("titleSettingsCSVShort"));
		dialog.addPanel(new CsvSettingsPanel());
		dialog.startNewTab(TextPool.getString("titleDiagnosticSettings"));
		dialog.addPanel(new DiagnosticSettingsPanel(parent));
		// The reads below rely on this call returning only after the user has closed the dialog;
		// the dialog is disposed right after, however it was closed.
		dialog.setVisible(true);
		dialog.dispose();
		
		Date.DateFormat newDateFormat = SettingsManager.getInstance().getDateFormat();
		// The two formats are compared by reference, so the tables are repainted only when the
		// getter returns a different object from the one read before the dialog.
		if (oldDateFormat != newDateFormat)
			parent.getMainTablePanel().repaintTables();
		
		/* Check, if extras menu has to be added or removed.
		 */
		if(SettingsManager.getInstance().isDiagnosticFunctionsActive())
			parent.addExtrasMenu();
		else
			parent.removeExtrasMenu();
		
		/* Add or remove plug-ins.
		 */
		parent.pluginsListHasChanged(dataCenter.getPluginList());
	}

}
