/*
 * Settings panel with five checkboxes, one per receipt tooltip, that switch each tooltip on or
 * off. Each time the dialog opens, the boxes are loaded from the SettingsManager singleton. On
 * save, each box's state is written back under the same ReceiptTooltip key it was loaded from, so
 * the pairing of checkbox and key in the two methods must stay in step. The panel returns itself
 * as its component and needs no OK action or cleanup.
 */
package de.fenbebex.eur.gui.settings;

import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.gui.tooltip.ReceiptTooltip;
import de.fenbebex.guitools.dialogs.StandardDialogPanel;

import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class TooltipsSettingsPanel extends JPanel implements StandardDialogPanel {

	/**
	 * One checkbox per ReceiptTooltip key; the key for each box is fixed by dialogOpens and
	 * saveDialogData, not stored in the field.
	 */
	private final JCheckBox checkboxTooltipAccountBooking;
	private final JCheckBox checkboxTooltipAccountTax;
	private final JCheckBox checkboxTooltipAmount;
	private final JCheckBox checkboxTooltipDate;
	private final JCheckBox checkboxTooltipStatus;

	public TooltipsSettingsPanel() {
		setBorder(BorderFactory.createTitledBorder(getTitle()));
		
		// With five components and three rows, GridLayout works out two columns, so the boxes fill
		// the rows left to right in add order and the sixth cell stays empty.
		setLayout(new GridLayout(3, 2));
		
		checkboxTooltipAccountBooking = new JCheckBox(TextPool.getString("labelSettingsTooltipAccountBooking"));
		checkboxTooltipAccountTax = new JCheckBox(TextPool.getString("labelSettingsTooltipAccountTax"));
		checkboxTooltipAmount = new JCheckBox(TextPool.getString("labelSettingsTooltipAmount"));
		checkboxTooltipDate = new JCheckBox(TextPool.getString("labelSettingsTooltipDate"));
		checkboxTooltipStatus = new JCheckBox(TextPool.getString("labelSettingsTooltipStatus"));
		
		add(checkboxTooltipAccountBooking);
		add(checkboxTooltipAccountTax);
		add(checkboxTooltipAmount);
		add(checkboxTooltipDate);
		add(checkboxTooltipStatus);
	}

	@Override
	public void dialogOpens() {
		// Loading runs on every opening, so box changes left from an earlier opening that was
		// cancelled are replaced by the stored values.
		SettingsManager settingsManager = SettingsManager.getInstance();
		checkboxTooltipAccountBooking.setSelected(settingsManager.getShowTooltip(ReceiptTooltip.TOOLTIP_BOOKING_ACCOUNT));
		checkboxTooltipAccountTax.setSelected(settingsManager.getShowTooltip(ReceiptTooltip.TOOLTIP_TAX_ACCOUNT));
		checkboxTooltipAmount.setSelected(settingsManager.getShowTooltip(ReceiptTooltip.TOOLTIP_AMOUNT));
		checkboxTooltipDate.setSelected(settingsManager.getShowTooltip(ReceiptTooltip.TOOLTIP_DATE));
		checkboxTooltipStatus.setSelected(settingsManager.getShowTooltip(ReceiptTooltip.TOOLTIP_STATUS));
	}

	@Override
	public void saveDialogData() {
		// The boxes are read at save time, so a box the user never touched still writes back the
		// value it was loaded with.
		SettingsManager settingsManager = SettingsManager.getInstance();
		settingsManager.setShowTooltip(ReceiptTooltip.TOOLTIP_BOOKING_ACCOUNT, checkboxTooltipAccountBooking.isSelected());
		settingsManager.setShowTooltip(ReceiptTooltip.TOOLTIP_TAX_ACCOUNT, checkboxTooltipAccountTax.isSelected());
		settingsManager.setShowTooltip(ReceiptTooltip.TOOLTIP_AMOUNT, checkboxTooltipAmount.isSelected());
		settingsManager.setShowTooltip(ReceiptTooltip.TOOLTIP_DATE, checkboxTooltipDate.isSelected());
		settingsManager.setShowTooltip(ReceiptTooltip.TOOLTIP_STATUS, checkboxTooltipStatus.isSelected());
				
		SettingsManager sm = SettingsManager.getInstance();
		sm.setShowTooltip(ReceiptTooltip.TOOLTIP_BOOKING_ACCOUNT, checkboxTooltipAccountBooking.isSelected());
		sm.setShowTooltip(ReceiptTooltip.TOOLTIP_TAX_ACCOUNT, checkboxTooltipAccountTax.isSelected());
		sm.setShowTooltip(ReceiptTooltip.TOOLTIP_AMOUNT, checkboxTooltipAmount.isSelected());
		sm.setShowTooltip(ReceiptTooltip.TOOLTIP_DATE, checkboxTooltipDate.isSelected());
		sm.setShowTooltip(ReceiptTooltip.TOOLTIP_STATUS, checkboxTooltipStatus.isSelected());
	}

	@Override
	public Component getComponent() {
		return this;
	}

	@Override
	public String getTitle() {
		return TextPool.getString("labelSettingsTooltips");
	}

	@Override
	public void setOkAction(Action okAction) {
		// do nothing
	}

	@Override
	public boolean mayBeCancelled() {
		// Cancelling is allowed because this panel writes settings only in saveDialogData.
		return true;
	}

	@Override
	public void dispose() {
		// do nothing
	}

}
