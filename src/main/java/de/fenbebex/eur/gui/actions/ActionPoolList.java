/*
 * Shows the depreciation pool list as HTML. A standard dialog presents two panels: one for
 * choosing between expanded pools and a summary only, and one for receipt output options. After
 * the dialog, processResult stores the chosen output options in the settings, runs a
 * KernelPoolList over the pool manager and shows the HTML found in the kernel's bundle. getPanels
 * and processResult share a fixed panel order: index 0 is the expansion panel and index 1 is the
 * output-settings panel.
 */
package de.fenbebex.eur.gui.actions;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.gui.settings.SplitReceiptsOuptutSettingsPanel;
import de.fenbebex.eur.kernels.KernelPoolList;
import de.fenbebex.eur.output.HtmlView;
import de.fenbebex.eur.receipt.formatter.ReceiptOutputOptions;
import de.fenbebex.guitools.IconProvider;
import de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel;
import de.fenbebex.guitools.dialogs.StandardDialogAction;
import de.fenbebex.guitools.dialogs.StandardDialogPanel;
import de.fenbebex.htmltools.HtmlContext;
import de.fenbebex.tools.TransferBundle;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JRadioButton;

public class ActionPoolList extends StandardDialogAction {
	
	/**
	 * Radio-button panel whose choice is copied into expandPools only in saveDialogData, so
	 * getExpandPools reports false until the dialog has saved its data.
	 */
	private static class PoolExpansionPanel extends AbstractStandardDialogPanel {

		private final JRadioButton buttonExpandPools = new JRadioButton(TextPool.getString("labelExpandPools"));
		
		private final JRadioButton buttonSummaryOnly = new JRadioButton(TextPool.getString("labelPoolSummaryOnly"));
		
		/**
		 * Snapshot of the radio choice taken in saveDialogData; it is false before the first save.
		 */
		private boolean expandPools;
		
		public PoolExpansionPanel() {
			super();
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			add(buttonExpandPools);
			add(buttonSummaryOnly);
			this.setBorder(BorderFactory.createTitledBorder(TextPool.getString("titlePoolDetails")));
			
			// The group makes the two buttons mutually exclusive; the buttons keep the group
			// alive, so no field is needed.
			final ButtonGroup group = new ButtonGroup();
			group.add(buttonExpandPools);
			group.add(buttonSummaryOnly);
		}

		@Override
		public void dialogOpens() {
			// Each opening resets the choice to expanded pools, so an earlier choice is not
			// carried over.
			buttonExpandPools.setSelected(true);
		}

		@Override
		public void saveDialogData() {
			expandPools = buttonExpandPools.isSelected();
		}

		@Override
		public Component getComponent() {
			return this;
		}

		@Override
		public String getTitle() {
			return TextPool.getString("titlePoolDetails");
		}

		@Override
		public void setOkAction(Action okAction) {
		}

		public boolean getExpandPools() {
			return expandPools;
		}
		
		@Override
		public void dispose() {
			
		}
	}
	
	private final DataCenter dataCenter;
	
	public ActionPoolList(JFrame parent, DataCenter dataCenter) {
		super(TextPool.getString("menuPoolList"), parent, TextPool.getString("titlePoolsList"));
		this.dataCenter = dataCenter;
		putValue(SMALL_ICON, JesIcons.getIcon("dep_pools.png", IconProvider.Size.SMALL));
		putValue(LARGE_ICON_KEY, JesIcons.getIcon("dep_pools.png", IconProvider.Size.LARGE));		
	}

	@Override
	protected List<StandardDialogPanel> getPanels() {
		// The order of adding defines the indexes that processResult casts by.
		final List<StandardDialogPanel> result = new ArrayList<>(2);
		result.add(new PoolExpansionPanel());
		// The stored output options preset the settings panel.
		final Set<ReceiptOutputOptions> receiptOutputOptions = SettingsManager.getInstance().getReceiptOutputOptions();
		final SplitReceiptsOuptutSettingsPanel receiptsOuptutSettingsPanel = new SplitReceiptsOuptutSettingsPanel(getParent(), receiptOutputOptions);
		// The settings panel gets a titled border from its own title, matching the titled border
		// of the expansion panel.
		receiptsOuptutSettingsPanel.setBorder(BorderFactory.createTitledBorder(receiptsOuptutSettingsPanel.getTitle()));
		result.add(receiptsOuptutSettingsPanel);
		return result;
	}

	@Override
	protected void processResult(List<StandardDialogPanel> panels) {
		// These casts depend on the panel order from getPanels; reordering the panels there breaks
		// them.
		final PoolExpansionPanel pep = (PoolExpansionPanel) panels.get(0);
		final SplitReceiptsOuptutSettingsPanel srosp = (SplitReceiptsOuptutSettingsPanel) panels.get(1);
		final Set<ReceiptOutputOptions> receiptOutputOptions = srosp.getResult();
		// The chosen options are saved before the kernel runs, so they persist even if the report
		// fails.
		SettingsManager.getInstance().setReceiptOutputOptions(receiptOutputOptions);
		final KernelPoolList k = new KernelPoolList(dataCenter.getPoolManager(), dataCenter, receiptOutputOptions, pep.getExpandPools(), false);

		TransferBundle bundle = null;
		try {
			// Any exception is printed and swallowed, which leaves bundle null so no view opens.
			bundle = k.executeWork();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (bundle != null) {
			// The HTML is expected in the bundle under the key "htmldata" as an HtmlContext.
			HtmlContext html = (HtmlContext) bundle.get("htmldata");
			HtmlView.showHTML(html.toStringBuffer());
		}		
	}
}
