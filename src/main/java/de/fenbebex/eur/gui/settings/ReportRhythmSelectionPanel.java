/*
 * Lets the user choose a suggested time frame for four reports: VAT, recapitulative statement,
 * receipt list and account sums. The selector widgets are created inside getComponent, not in the
 * constructor. getComponent must therefore run before dialogOpens or saveDialogData touch the
 * fields. dialogOpens copies the four stored TimeFrameSelector values into the widgets, and
 * saveDialogData reads the selections back and stores them through the SettingsManager singleton.
 */
package de.fenbebex.eur.gui.settings;

import de.fenbebex.datetools.gui.RecommendedTimeFrameSelection;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.data.date.TimeFrameSelector;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel;

import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This class allows to set the general time frames for the various reports
 * 
 */
public class ReportRhythmSelectionPanel extends AbstractStandardDialogPanel
{
	/**
	 * Null until getComponent runs; each call to getComponent replaces all four selectors with new
	 * instances.
	 */
	private RecommendedTimeFrameSelection selectVATTimeframe;
	private RecommendedTimeFrameSelection selectRecapStmtTimeframe;
	private RecommendedTimeFrameSelection selectReceiptListTimeframe;
	private RecommendedTimeFrameSelection selectAccountSumsTimeframe;
	
	public ReportRhythmSelectionPanel()
	{
	}
	
	@Override
	public Component getComponent()
	{
		selectVATTimeframe = new RecommendedTimeFrameSelection();
		selectRecapStmtTimeframe = new RecommendedTimeFrameSelection();
		selectReceiptListTimeframe = new RecommendedTimeFrameSelection();
		selectAccountSumsTimeframe = new RecommendedTimeFrameSelection();
		
		// The grid has four rows of label and selector pairs, in the order the components are
		// added below.
		JPanel panel = new JPanel(new GridLayout(4, 2, 5, 5));
		panel.setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleSettingsSuggestedTimeframe")));
		panel.add(new JLabel(TextPool.getString("labelReportVAT")));
		panel.add(selectVATTimeframe);
		panel.add(new JLabel(TextPool.getString("labelReportRecapitulativeStatement")));
		panel.add(selectRecapStmtTimeframe);
		panel.add(new JLabel(TextPool.getString("labelReportReceiptList")));
		panel.add(selectReceiptListTimeframe);
		panel.add(new JLabel(TextPool.getString("labelReportAccountSums")));
		panel.add(selectAccountSumsTimeframe);
		
		return panel;
	}

	@Override
	public void dialogOpens()
	{
		// All four values are fetched before any widget is updated.
		TimeFrameSelector vatSelector = SettingsManager.getInstance().getSuggestedTimeframeVAT();
		TimeFrameSelector recapStmtSelector = SettingsManager.getInstance().getSuggestedTimeframeRecapStmt();
		TimeFrameSelector receiptListSelector = SettingsManager.getInstance().getSuggestedTimeframeReceiptList();
		TimeFrameSelector accountSumsSelector = SettingsManager.getInstance().getSuggestedTimeframeAccountSums();
		
		selectVATTimeframe.setSelectedItem(vatSelector);
		selectRecapStmtTimeframe.setSelectedItem(recapStmtSelector);
		selectReceiptListTimeframe.setSelectedItem(receiptListSelector);
		selectAccountSumsTimeframe.setSelectedItem(accountSumsSelector);
	}
	
	@Override
	public void saveDialogData()
	{
		// Assumes every selectable item is a TimeFrameSelector; any other item type would raise a
		// ClassCastException here.
		TimeFrameSelector item = (TimeFrameSelector)selectVATTimeframe.getSelectedItem();
		SettingsManager.getInstance().setSuggestedTimeframeVAT(item);
		item = (TimeFrameSelector)selectRecapStmtTimeframe.getSelectedItem();
		SettingsManager.getInstance().setSuggestedTimeframeRecapStmt(item);
		item = (TimeFrameSelector)selectReceiptListTimeframe.getSelectedItem();
		SettingsManager.getInstance().setSuggestedTimeframeReceiptList(item);
		item = (TimeFrameSelector)selectAccountSumsTimeframe.getSelectedItem();
		SettingsManager.getInstance().setSuggestedTimeframeAccountSums(item);
	}
}
