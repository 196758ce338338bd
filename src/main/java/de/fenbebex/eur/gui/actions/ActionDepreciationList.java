/*
 * Shows the depreciation list as HTML. getPanels builds a settings dialog offering expansion and
 * sorter choices and keeps the builder. processResult reads the chosen sorter and output options
 * back from that builder, runs KernelDepreciationList with them and shows the htmldata entry of
 * its result in an HTML view. A failed run or a missing entry shows nothing.
 */
package de.fenbebex.eur.gui.actions;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.depreciation.DepreciationSorter;
import de.fenbebex.eur.gui.CalculationDialogPanelsBuilder;
import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.kernels.KernelDepreciationList;
import de.fenbebex.eur.output.HtmlView;
import de.fenbebex.eur.receipt.formatter.ReceiptOutputOptions;
import de.fenbebex.guitools.IconProvider;
import de.fenbebex.guitools.dialogs.StandardDialogAction;
import de.fenbebex.guitools.dialogs.StandardDialogPanel;
import de.fenbebex.htmltools.HtmlContext;
import de.fenbebex.tools.TransferBundle;

import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;

public class ActionDepreciationList extends StandardDialogAction {

	
	/**
	 * Set in getPanels and read in processResult, so getPanels must have run for the same dialog
	 * before its result is processed.
	 */
	private CalculationDialogPanelsBuilder panelsBuilder;
	private final DataCenter dataCenter;
	
	
	public ActionDepreciationList(JFrame parent, DataCenter dataCenter) {
		
		super(TextPool.getString("menuDepreciationList"), parent, TextPool.getString("titleDepreciationListSettings"));
	
		this.dataCenter = dataCenter;
		
		putValue(AbstractAction.SMALL_ICON, JesIcons.getIcon("depreciation.png", IconProvider.Size.SMALL));
		putValue(Action.LARGE_ICON_KEY, JesIcons.getIcon("depreciation.png", IconProvider.Size.LARGE));
	}

	@Override
	protected List<StandardDialogPanel> getPanels() {

		panelsBuilder = new CalculationDialogPanelsBuilder(getParent(), dataCenter, 
				CalculationDialogPanelsBuilder.Type.SHOW_EXPANSION_SELECTION,
				CalculationDialogPanelsBuilder.Type.SHOW_DEPRECIATION_SORTER_SELECTION);
				
		return panelsBuilder.getPanels();
	}

	@Override
	protected void processResult(List<StandardDialogPanel> panels) {


		DepreciationSorter sorter = panelsBuilder.getDepreciationSorter();
		Set<ReceiptOutputOptions> receiptOutputOptions = panelsBuilder.getReceiptOutputOptions();

		
    	KernelDepreciationList k = new KernelDepreciationList(dataCenter, receiptOutputOptions, sorter, false);

    	TransferBundle bundle = null;
		// An exception is only printed; bundle then stays null and no window opens.
		try {
			
			bundle = k.executeWork();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (bundle != null) {
			
			// The cast assumes an HtmlContext is stored under this key; an absent key yields null,
			// which is skipped.
			HtmlContext html = (HtmlContext)bundle.get("htmldata");
			
			if (html != null) {
				
				HtmlView.showHTML(html);
			}
		}
	}

}
