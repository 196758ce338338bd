/*
 * Lets the user choose accounts, a time frame, expansion, sort order and history, and whether
 * deleted or unpaid receipts are included, then shows the matching receipt list as HTML. getPanels
 * creates the panel builder and stores it in a field. processResult reads every choice back from
 * that builder, so it depends on getPanels having run first. The chosen output options are also
 * written to the settings before the list is built.
 */
package de.fenbebex.eur.gui.actions;

import de.fenbebex.datetools.gui.TimeFrameSelectionComboBox;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.data.date.TimeFrame;
import de.fenbebex.eur.gui.CalculationDialogPanelsBuilder;
import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.kernels.KernelReceiptList;
import de.fenbebex.eur.output.HtmlView;
import de.fenbebex.eur.receipt.comparators.ReceiptComparator;
import de.fenbebex.eur.receipt.formatter.ReceiptOutputOptions;
import de.fenbebex.guitools.IconProvider;
import de.fenbebex.guitools.dialogs.StandardDialogAction;
import de.fenbebex.guitools.dialogs.StandardDialogPanel;
import de.fenbebex.htmltools.HtmlContext;
import de.fenbebex.tools.LoggingManager;
import de.fenbebex.tools.TransferBundle;

import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JFrame;

public class ActionReceiptList extends StandardDialogAction
{	
	private CalculationDialogPanelsBuilder panelsBuilder;
	
	private final DataCenter dataCenter;
	
	public ActionReceiptList(JFrame parent, DataCenter dataCenter)
	{
		super(TextPool.getString("menuReceiptList"), parent, TextPool.getString("titleReceiptList"));
		this.dataCenter = dataCenter;
		
		putValue(Action.SMALL_ICON, JesIcons.getIcon("receiptslist.png", IconProvider.Size.SMALL));
		putValue(Action.LARGE_ICON_KEY, JesIcons.getIcon("receiptslist.png", IconProvider.Size.LARGE));
	}

	@Override
	protected List<StandardDialogPanel> getPanels()
	{
		panelsBuilder = new CalculationDialogPanelsBuilder(getParent(), dataCenter, 
				CalculationDialogPanelsBuilder.Type.SHOW_MULTIPLE_ACCOUNT_SELECTION,
		CalculationDialogPanelsBuilder.Type.SHOW_TIMEFRAME_SELECTION, 
		CalculationDialogPanelsBuilder.Type.SHOW_EXPANSION_SELECTION,
		CalculationDialogPanelsBuilder.Type.SHOW_SORT_ORDER_SELECTION, 
		CalculationDialogPanelsBuilder.Type.SHOW_HISTORY_SELECTION, 
		CalculationDialogPanelsBuilder.Type.SHOW_DELETED_AND_UNPAID_SELECTION);
		   
		// The panel is looked up by type rather than by position, so the order of the types passed
		// to the builder does not matter for this cast.
		TimeFrameSelectionComboBox timeframeSelection = (TimeFrameSelectionComboBox)panelsBuilder
				.getPanel(CalculationDialogPanelsBuilder.Type.SHOW_TIMEFRAME_SELECTION); 
		timeframeSelection.setTimeFrameSelector(SettingsManager.getInstance().getSuggestedTimeframeReceiptList());
		return panelsBuilder.getPanels();
	}

	@Override
	protected void processResult(List<StandardDialogPanel> panels)
	{		
		TimeFrame timeFrame = panelsBuilder.getSelectedTimeFrame();
		String timeFrameText = panelsBuilder.getSelectedTimeFrameText();
		
		// When no time frame is selected, the method returns before the output options are saved
		// or any list is built.
		if(timeFrame == null)
			return;

		List<BookingAccount> accFilter = panelsBuilder.getSelectedAccounts();
		ReceiptComparator receiptComparator = panelsBuilder.getSortComparator();
		
		Set<ReceiptOutputOptions> receiptOutputOptions = panelsBuilder.getReceiptOutputOptions();
		// Saved before the kernel runs, so the options stay stored even if building the list
		// fails.
		SettingsManager.getInstance().setReceiptOutputOptions(receiptOutputOptions);
		
    	// Passes the account filter, whether to sort by the selected accounts, the sort
    	// comparator, which history date the user picked, and whether deleted and unpaid receipts
    	// are included.
    	KernelReceiptList k = new KernelReceiptList(dataCenter, timeFrame, timeFrameText,
        receiptOutputOptions, accFilter, this.panelsBuilder.doSortBySelectedAccounts(), 
        receiptComparator, panelsBuilder.isHistorySelectedDateEntered(), panelsBuilder.isHistorySelectedDateLastChanged(),
        panelsBuilder.isIncludeDeletedReceiptsSelected(), panelsBuilder.isIncludeUnpaidReceiptsSelected());
    	TransferBundle bundle = null;
    	
    	try
		{
			bundle = k.executeWork();
		}
    	catch (Exception e)
    	{
			// Errors are logged and leave bundle null, so no window opens.
			LoggingManager.logException(getClass(), e);
		}
		if(bundle != null)
    	{
			HtmlContext html = (HtmlContext)bundle.get("htmldata");
			HtmlView.showHTML(html);
		}
	}
}
