package de.fenbebex.eur.gui;

import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;

/**
 * Dialog panel for one setting, whether account sums are calculated proportionally.
 */
public class ProportionalCalculationPanel extends AbstractStandardDialogPanel
{
	/** Checkbox für die Auswahl der anteiligen Berechnung */
	private final JCheckBox checkboxProportionalCalculation;

	/**
	 * Panel zur Einstellung der Kalkulationsmethode
	 */
	public ProportionalCalculationPanel()
	{
		super();
		checkboxProportionalCalculation = new JCheckBox(TextPool.getString("labelCalculationModeProportional"));
		setBorder(BorderFactory.createTitledBorder(TextPool.getString("labelCalculationMode")));
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(checkboxProportionalCalculation);
	}

	@Override
	public void dialogOpens()
	{
		super.dialogOpens();
		// The checkbox is reloaded from the settings each time the dialog opens, so unsaved
		// changes from an earlier opening are dropped.
		checkboxProportionalCalculation.setSelected(SettingsManager.getInstance().doProportionalAccountSums());
	}

	@Override
	public void saveDialogData()
	{
		super.saveDialogData();
		// Only written on save; isSelectedProportionalCalculation reads the unsaved checkbox state
		// instead.
		SettingsManager.getInstance().setProportionalAccountSums(checkboxProportionalCalculation.isSelected());
	}

	/**
	 * Gibt an, ob die anteilige Berechnung ausgewählt ist.
	 *
	 * @return <code>true</code>, wenn die anteilige Berechnung ausgewählt ist, <code>false</code> sonst.
	 */
	public boolean isSelectedProportionalCalculation()
	{
		return checkboxProportionalCalculation.isSelected();
	}
}
