/*
 * Shows a dialog for account sums with VAT and displays the resulting report as HTML. The dialog
 * offers a time frame, the tax-account switch and proportional mode, but no column selection.
 * getPanels stores the builder in a field that processResult reads, so processResult must come
 * after getPanels. No suggested time frame is preselected here.
 */
package de.fenbebex.eur.gui.actions;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.date.TimeFrame;
import de.fenbebex.eur.gui.CalculationDialogPanelsBuilder;
import de.fenbebex.eur.gui.CalculationDialogPanelsBuilder.Type;
import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.kernels.KernelCalcAccountSumsWithVAT;
import de.fenbebex.eur.output.HtmlView;
import de.fenbebex.eur.receipt.ReceiptGroups.CalculationMode;
import de.fenbebex.guitools.IconProvider.Size;
import de.fenbebex.guitools.dialogs.StandardDialogAction;
import de.fenbebex.guitools.dialogs.StandardDialogPanel;
import de.fenbebex.htmltools.HtmlContext;
import de.fenbebex.tools.LoggingManager;
import de.fenbebex.tools.TransferBundle;

import java.util.List;

import javax.swing.JFrame;

public class ActionCalcAccountSumsWithVAT extends StandardDialogAction {

	/**
	 * Set by getPanels and used by processResult to read the selections.
	 */
	private CalculationDialogPanelsBuilder panelsBuilder;
	private final DataCenter dataCenter;
	
	public ActionCalcAccountSumsWithVAT(JFrame parent, DataCenter dataCenter) {
		super(TextPool.getString("menuCalcAccountSumsWithVAT"),parent, TextPool.getString("titleCalcAccountSumsWithVAT"));
		this.dataCenter = dataCenter;
		putValue(SMALL_ICON, JesIcons.getIcon("accountsums_with_tax.png", Size.SMALL));
		putValue(LARGE_ICON_KEY, JesIcons.getIcon("accountsums_with_tax.png", Size.LARGE));
		putValue(SHORT_DESCRIPTION, getValue(NAME));
	}

	@Override
	protected List<StandardDialogPanel> getPanels() {
		panelsBuilder = new CalculationDialogPanelsBuilder(getParent(), dataCenter,
				Type.SHOW_TIMEFRAME_SELECTION,
				Type.SHOW_SWITCH_TAX_ACCOUNTS_SELECTION,
				Type.SHOW_PROPORTIONAL_CALCULATION_SELECTION);
		return panelsBuilder.getPanels();
	}

	@Override
	protected void processResult(List<StandardDialogPanel> panels) {
		
		TimeFrame timeFrame = panelsBuilder.getSelectedTimeFrame();
		String timeFrameText = panelsBuilder.getSelectedTimeFrameText();
		boolean showTaxAccounts = panelsBuilder.isShowTaxAccountsSelected();
		boolean calculationModeProportional = panelsBuilder.isProportionalCalculationSelected();
		
		// A missing time frame ends processing before any calculation.
		if(timeFrame == null)
			return;
		
		final KernelCalcAccountSumsWithVAT k = new KernelCalcAccountSumsWithVAT(dataCenter, timeFrame, timeFrameText, showTaxAccounts);
		
		// Any other choice leaves the kernel's default calculation mode in place.
		if(calculationModeProportional) {
			k.setCalculationMode(CalculationMode.PROPORTIONAL);
		}
		
		// Failures are logged only; bundle stays null and nothing is shown.
		TransferBundle bundle = null;
		try {
			bundle = k.executeWork();
		} catch(Exception e) {
			LoggingManager.logException(getClass(), e);
		}
		
		if(bundle != null) {			
			HtmlContext html = (HtmlContext)bundle.get("htmldata");
			HtmlView.showHTML(html);
		}
		
	}

}
