/*
 * Builds the "GUI" page of a settings dialog: three checkboxes for auto-scrolling, the
 * depreciation assistant and netbook mode. As with the other settings pages, dialogOpens loads
 * each box from the SettingsManager singleton and saveDialogData writes each box back, so loading
 * must come first.
 */
package de.fenbebex.eur.gui;

import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.guitools.AbstractStandardDialogPanel;
import de.fenbebex.guitools.GuiTools;

import java.awt.FlowLayout;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class GuiSettingsPanel extends AbstractStandardDialogPanel {
	private JCheckBox autoScrollInput = new JCheckBox(TextPool.getString("labelSettingsAutoscroll"));
	private JCheckBox useDepreciationAssistantInput = new JCheckBox(TextPool.getString("labelSettingsUseDepreciationAssistant"));
	private JCheckBox netBookMode = new JCheckBox(TextPool.getString("labelNetbookMode"));
	
	public GuiSettingsPanel(JFrame parent) {
		setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleSettingsGui")));
		JPanel innerPanel1 = new JPanel();
		// A Y_AXIS BoxLayout stacks the checkboxes top to bottom in the order they are added.
		innerPanel1.setLayout(new BoxLayout(innerPanel1, BoxLayout.Y_AXIS));
		innerPanel1.add(autoScrollInput);
		innerPanel1.add(useDepreciationAssistantInput);
		innerPanel1.add(netBookMode);
		GridBagLayout gbl = new GridBagLayout();
		JPanel innerPanel = new JPanel(gbl);
		// Puts the column of checkboxes in the single cell of a grid bag. The outer left-aligned
		// flow layout then shows it at its preferred size.
		GuiTools.addComponent(innerPanel, gbl, innerPanel1, 0, 0, 1, 1, 0.0, 1.0);
		setLayout(new FlowLayout(FlowLayout.LEFT));
		add(innerPanel);
	}
	
	@Override
	public void dialogOpens() {
		autoScrollInput.setSelected(SettingsManager.getInstance().doAutoScroll());
		useDepreciationAssistantInput.setSelected(SettingsManager.getInstance().useDepreciationAssistant());
		// The netBookMode box is paired with useNetbookMode here and with setNetbookMode when
		// saving.
		netBookMode.setSelected(SettingsManager.getInstance().useNetbookMode());
	}

	@Override
	public void saveDialogData() {
		SettingsManager.getInstance().setAutoScroll(this.autoScrollInput.isSelected());
		SettingsManager.getInstance().setUseDepreciationAssistant(this.useDepreciationAssistantInput.isSelected());
		SettingsManager.getInstance().setNetbookMode(this.netBookMode.isSelected());
	}

	@Override
	public String getTitle() {
		return TextPool.getString("titleSettingsGui");
	}
}
