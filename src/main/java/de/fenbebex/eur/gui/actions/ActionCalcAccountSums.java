/*
 * Shows a dialog for account sums and displays the computed report as HTML. getPanels builds the
 * panels for time frame, columns, the tax-account switch and proportional mode, and preselects the
 * suggested time frame. processResult reads the choices back from the same builder, runs
 * KernelCalcAccountSums and passes the "htmldata" entry of the result bundle to HtmlView. The
 * builder is shared through a field, so processResult depends on getPanels having run first for
 * the same dialog.
 */
package de.fenbebex.eur.gui.actions;

import de.fenbebex.datetools.gui.TimeFrameSelectionComboBox;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.data.date.TimeFrame;
import de.fenbebex.eur.gui.CalculationDialogPanelsBuilder;
import de.fenbebex.eur.gui.CalculationDialogPanelsBuilder.Type;
import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.kernels.KernelCalcAccountSums;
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

public class ActionCalcAccountSums extends StandardDialogAction {

	/**
	 * Replaced on every getPanels call; processResult reads the user's selections from it.
	 */
	private CalculationDialogPanelsBuilder panelsBuilder;
	private final DataCenter dataCenter;
	
	public ActionCalcAccountSums(JFrame parent, DataCenter dataCenter) {
		super(TextPool.getString("menuCalcAccountSums"),parent,TextPool.getString("titleCalcAccountSums"));
		this.dataCenter = dataCenter;
		putValue(SMALL_ICON, JesIcons.getIcon("accountsums.png", Size.SMALL));
		putValue(LARGE_ICON_KEY, JesIcons.getIcon("accountsums.png", Size.LARGE));
		// The tooltip reuses the menu label set by the super constructor.
		putValue(SHORT_DESCRIPTION, getValue(NAME));
	}

	@Override
	protected List<StandardDialogPanel> getPanels() {
		panelsBuilder = new CalculationDialogPanelsBuilder(getParent(),
				dataCenter,
				Type.SHOW_TIMEFRAME_SELECTION,
				Type.SHOW_COLUMN_SELECTION,
				Type.SHOW_SWITCH_TAX_ACCOUNTS_SELECTION,
				Type.SHOW_PROPORTIONAL_CALCULATION_SELECTION);
		
		// The cast expects the builder to return the time frame combo box for
		// SHOW_TIMEFRAME_SELECTION.
		TimeFrameSelectionComboBox timeframeSelection =
			(TimeFrameSelectionComboBox)panelsBuilder.getPanel(Type.SHOW_TIMEFRAME_SELECTION);
		timeframeSelection.setTimeFrameSelector(SettingsManager.getInstance().getSuggestedTimeframeAccountSums());
		return panelsBuilder.getPanels();
	}

	@Override
	protected void processResult(List<StandardDialogPanel> panels) {

		TimeFrame timeFrame = panelsBuilder.getSelectedTimeFrame();
		String timeFrameText = panelsBuilder.getSelectedTimeFrameText();
		boolean calcSumsExcludingTax = panelsBuilder.isColumnSelectedExcludingTax();
		boolean calcSumsIncludingTax = panelsBuilder.isColumnSelectedIncludingTax();
		boolean showTaxAccounts = panelsBuilder.isShowTaxAccountsSelected();
		boolean calculationModeProportional = panelsBuilder.isProportionalCalculationSelected();

		// Without a time frame nothing is calculated or shown, and the selections read above are
		// discarded.
		if(timeFrame == null)
			return;
		
		final KernelCalcAccountSums k = new KernelCalcAccountSums(dataCenter,
				timeFrame,
				timeFrameText,
				calcSumsExcludingTax,
				calcSumsIncludingTax,
				showTaxAccounts);
		
		// Only the proportional case is set explicitly; otherwise the kernel keeps its own default
		// calculation mode.
		if(calculationModeProportional) {
			k.setCalculationMode(CalculationMode.PROPORTIONAL);
		}
		
		// An exception from the kernel is logged and leaves bundle null, so no window opens and
		// the error does not reach the caller.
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
