/*
 * Shows one checkbox in a standard dialog that turns VAT rounding on or off. dialogOpens loads the
 * checkbox from the current setting, and saveDialogData writes the choice back; both call the
 * superclass first.
 */
package de.fenbebex.eur.gui;

import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;

public class RoundingModeActivationPanel extends AbstractStandardDialogPanel {
	private final JCheckBox applyRounding;

	public RoundingModeActivationPanel() {
		setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleRoundingStrategy")));
		this.applyRounding = new JCheckBox(TextPool.getString("labelApplyRounding"));
		this.applyRounding.setToolTipText(TextPool.getString("tooltipApplyRounding"));
		setLayout(new BorderLayout());
		add(BorderLayout.CENTER, applyRounding);
	}

	public boolean doApplyRounding() {
		// Reads the live checkbox, so it reflects the user's choice even before saveDialogData
		// stores it.
		return applyRounding.isSelected();
	}

	@Override
	public void dialogOpens() {
		super.dialogOpens();
		this.applyRounding.setSelected(SettingsManager.getInstance().doApplyVATRounding());
	}

	@Override
	public void saveDialogData() {
		super.saveDialogData();
		SettingsManager.getInstance().setApplyVATRounding(doApplyRounding());
	}

}
