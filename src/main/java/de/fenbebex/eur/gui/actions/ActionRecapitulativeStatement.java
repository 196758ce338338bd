/*
 * Asks the user for a time frame and shows the recapitulative statement for it as HTML. getPanels
 * builds the panels and keeps the builder in a field, and processResult later reads the selection
 * from that same builder, so getPanels has to run before processResult.
 */
package de.fenbebex.eur.gui.actions;

import de.fenbebex.datetools.gui.TimeFrameSelectionComboBox;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.data.date.TimeFrame;
import de.fenbebex.eur.gui.CalculationDialogPanelsBuilder;
import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.kernels.KernelRecapitulativeStatement;
import de.fenbebex.eur.output.HtmlView;
import de.fenbebex.guitools.dialogs.StandardDialogAction;
import de.fenbebex.guitools.dialogs.StandardDialogPanel;
import de.fenbebex.htmltools.HtmlContext;
import de.fenbebex.tools.LoggingManager;
import de.fenbebex.tools.TransferBundle;

import java.util.List;

import javax.swing.Action;
import javax.swing.JFrame;

public class ActionRecapitulativeStatement extends StandardDialogAction
{	
	private CalculationDialogPanelsBuilder panelsBuilder;
	
	private final DataCenter dataCenter;
	
	public ActionRecapitulativeStatement(JFrame parent, DataCenter dataCenter)
	{
		super(TextPool.getString("menuRecapitulativeStatementReport"), parent, TextPool.getString("titleTimeSelectionDialog"));
		this.dataCenter = dataCenter;
		putValue(Action.SMALL_ICON, JesIcons.getFlag("eu"));
	}
	
	@Override
	protected List<StandardDialogPanel> getPanels()
	{
		panelsBuilder = new CalculationDialogPanelsBuilder(getParent(), dataCenter, 
				CalculationDialogPanelsBuilder.Type.SHOW_TIMEFRAME_SELECTION); 
				   
		List<StandardDialogPanel> panels = panelsBuilder.getPanels();
		
		// Only the time-frame panel is requested from the builder, so the first panel is taken to
		// be the time-frame combo box; requesting further types can change what sits at index 0.
		TimeFrameSelectionComboBox timeFramePanel = (TimeFrameSelectionComboBox)panels.get(0);
		// Preselects the time frame stored in the settings for this report.
		timeFramePanel.setTimeFrameSelector(SettingsManager.getInstance().getSuggestedTimeframeRecapStmt());
		
		return panels;
	}

	@Override
	protected void processResult(List<StandardDialogPanel> panels)
	{		
		TimeFrame timeFrame = panelsBuilder.getSelectedTimeFrame();
		String timeFrameText = panelsBuilder.getSelectedTimeFrameText();
		
		// Without a selected time frame there is nothing to compute, so no kernel runs and no
		// window opens.
		if(timeFrame == null)
			return;
		
		KernelRecapitulativeStatement k = new KernelRecapitulativeStatement(dataCenter, timeFrame, timeFrameText);
    	TransferBundle bundle = null;
    	
    	try
		{
			bundle = k.executeWork();
		}
    	catch (Exception e)
    	{
			// A failure is only logged; bundle stays null and no view is shown.
			LoggingManager.logException(getClass(), e);
		}
		if(bundle != null)
    	{
			HtmlContext html = (HtmlContext)bundle.get("htmldata");
			HtmlView.showHTML(html);
		}
	}
}
