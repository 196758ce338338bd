/*
 * Gathers the receipts for a chosen period, calculates tax on them and shows the result as HTML. A
 * setting makes getPanels choose between two time frame panels, and a rounding switch is always
 * appended. processResult tells the variants apart by the type of the first panel. The extendable
 * panel can span several business years and supplies receipts, pool contents and tax accounts per
 * year. The combo box path uses the data center's current data only, and both paths feed one
 * KernelCalcTax.
 */
package de.fenbebex.eur.gui.actions;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.datetools.gui.ExtendableTimeFrameSelectionPanel;
import de.fenbebex.datetools.gui.TimeFrameSelectionComboBox;
import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.accounts.TaxAccount;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.data.date.TimeFrame;
import de.fenbebex.eur.gui.CalculationDialogPanelsBuilder;
import de.fenbebex.eur.gui.CalculationDialogPanelsBuilder.Type;
import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.eur.gui.RoundingModeActivationPanel;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.kernels.KernelCalcTax;
import de.fenbebex.eur.output.HtmlView;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.DepreciationPool;
import de.fenbebex.guitools.IconProvider.Size;
import de.fenbebex.guitools.dialogs.StandardDialogAction;
import de.fenbebex.guitools.dialogs.StandardDialogPanel;
import de.fenbebex.htmltools.HtmlContext;
import de.fenbebex.tools.LoggingManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;

public class ActionCalcTax extends StandardDialogAction {

	/**
	 * Created in getPanels and read in processResult, so results can only be processed after the
	 * panels were built.
	 */
	private RoundingModeActivationPanel roundingModePanel;
	private final DataCenter dataCenter;
	
	public ActionCalcTax(JFrame parent, DataCenter dataCenter) {
		super(TextPool.getString("menuCalcTax"), parent, TextPool.getString("titleCalcTax"));
		this.dataCenter = dataCenter;
		putValue(SMALL_ICON, JesIcons.getIcon("tax.png", Size.SMALL));
		putValue(LARGE_ICON_KEY, JesIcons.getIcon("tax.png", Size.LARGE));
		putValue(SHORT_DESCRIPTION, getValue(NAME));
	}

	@Override
	protected List<StandardDialogPanel> getPanels() {
		
		List<StandardDialogPanel> panels;
		
		// Setting on: the extendable panel is used, with the suggested VAT time frame preselected.
		if(SettingsManager.getInstance().useExtendableTimeframeDialogForTax()) {
			panels = new ArrayList<StandardDialogPanel>();
			ExtendableTimeFrameSelectionPanel panel = new ExtendableTimeFrameSelectionPanel(getParent(), dataCenter);
			panel.setTimeFrameSelector(SettingsManager.getInstance().getSuggestedTimeframeVAT());
			panels.add(panel);
		} else {
			CalculationDialogPanelsBuilder panelsBuilder = 
				new CalculationDialogPanelsBuilder(getParent(), dataCenter, Type.SHOW_TIMEFRAME_SELECTION);
			TimeFrameSelectionComboBox panel =
				(TimeFrameSelectionComboBox)panelsBuilder.getPanel(Type.SHOW_TIMEFRAME_SELECTION);
			panel.setTimeFrameSelector(SettingsManager.getInstance().getSuggestedTimeframeVAT());
			panels = panelsBuilder.getPanels();
		}
		
		// Appended after the time frame panel because processResult expects that panel at index 0.
		roundingModePanel = new RoundingModeActivationPanel();
		panels.add(roundingModePanel);
		
		return panels;
	}

	@Override
	protected void processResult(List<StandardDialogPanel> panels) {
		
		StandardDialogPanel panel = panels.get(0);
		List<AbstractReceipt> receiptsToProcess = null;
		AccountList<BookingAccount> bookingAccounts = dataCenter.getBookingAccountList();
		Map<BusinessYear, AccountList<TaxAccount>> collectedTaxAccounts = null;
		TimeFrame timeFrame = null;
		String timeFrameText = null;
		// Stays true on the combo box path; only the extendable panel lets the user change it.
		boolean combineAccounts = true;
		boolean applyRounding = roundingModePanel.doApplyRounding();
		
		if(panel instanceof ExtendableTimeFrameSelectionPanel) {
			ExtendableTimeFrameSelectionPanel expanel =
				(ExtendableTimeFrameSelectionPanel)panel;
			timeFrame = expanel.getSelectedTimeFrame();
			if(timeFrame == null)
				return;
			// This panel supplies no display text, so the text is formatted from the frame using
			// the configured date format.
			timeFrameText = timeFrame.toString(SettingsManager.getInstance().getDateFormat());
			combineAccounts = expanel.doCombineAccounts();
			Map<BusinessYear, List<AbstractReceipt>> collectedReceipts = expanel.getCollectedReceipts();
			Map<BusinessYear, DepreciationPool> collectedPools = expanel.getCollectedPools();
			collectedTaxAccounts = expanel.getCollectedTaxAccounts();
			receiptsToProcess = new ArrayList<AbstractReceipt>();
			// Receipts of every collected year are filtered by the selected frame. For example, a
			// frame from March to June keeps a receipt dated in April and drops one dated in July.
			for(Map.Entry<BusinessYear, List<AbstractReceipt>> entry: collectedReceipts.entrySet()) {
				List<AbstractReceipt> receiptList = entry.getValue();
				for(AbstractReceipt receipt: receiptList) {
					if(timeFrame.isInTimeFrame(receipt.getDate()))
						receiptsToProcess.add(receipt);
				}
			}
			// Pool receipts of each year are filtered the same way and appended to the same list.
			for(Map.Entry<BusinessYear, DepreciationPool> entry: collectedPools.entrySet()) {
				DepreciationPool pool = entry.getValue();
				for(AbstractReceipt receipt: pool.getReceiptList()) {
					if(timeFrame.isInTimeFrame(receipt.getDate()))
						receiptsToProcess.add(receipt);
				}
			}
		}
		if(panel instanceof TimeFrameSelectionComboBox) {
			TimeFrameSelectionComboBox tsp = (TimeFrameSelectionComboBox)panel;
			timeFrame = tsp.getSelectedTimeFrame();
			timeFrameText = tsp.getSelectedTimeFrameText();
			// Group receipts for the frame come first, then pool receipts are appended to that
			// list.
			receiptsToProcess = dataCenter.getReceiptGroupManager().getReceiptCollectionByTimeFrame(timeFrame);
			receiptsToProcess.addAll(dataCenter.getPoolManager().getReceiptCollectionByTimeFrame(timeFrame));
			// Initial capacity 1 with load factor 1 holds the single entry for the current
			// business year without resizing.
			collectedTaxAccounts = new HashMap<BusinessYear, AccountList<TaxAccount>>(1,1);
			collectedTaxAccounts.put(dataCenter.getBusinessYear(), dataCenter.getTaxAccountList());
		}
		
		// This check also covers a first panel of neither type, which leaves all three values
		// null.
		if(timeFrame == null || timeFrameText == null || receiptsToProcess == null)
			return;
		
		final KernelCalcTax k = new KernelCalcTax(receiptsToProcess,
				dataCenter, 
				bookingAccounts, 
				collectedTaxAccounts, 
				timeFrame, 
				timeFrameText, 
				combineAccounts,
				applyRounding);
		
		HtmlContext html = null;
		
		// A failed calculation is logged and leaves html null, so no view opens.
		try {
			html = k.executeWork();
		} catch(Exception e) {
			LoggingManager.logException(getClass(), e);
		}
		
		if(html != null) {
			HtmlView.showHTML(html);
		}
		
	}

}
