/*
 * Builds a one-row dialog panel for editing one setting: a spinner for numbers, a checkbox for
 * Boolean, with the optional prefix and postfix labels around it. Other value types get no
 * component and nothing is added. dialogOpens copies the setting's value into the component, and
 * saveDialogData sends the component value back as text through Setting.setCurrentValue(String),
 * which rebuilds the typed value. The value type is checked again in each of these steps.
 */
package de.fenbebex.settings;

import de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel;

import java.awt.FlowLayout;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class SettingPanel extends AbstractStandardDialogPanel {

	private final Setting<?> setting;

	private JComponent inputComponent;

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public SettingPanel(final Setting<?> setting) {
		Logger logger = Logger.getLogger(SettingPanel.class.getSimpleName());
		if(logger.isLoggable(Level.FINE))
			logger.fine("Creating setting panel for setting " + setting.getName());

		this.setting = setting;
		// Components are laid out in a row, aligned to the left.
		this.setLayout(new FlowLayout(FlowLayout.LEFT));
		// BigDecimal and BigInteger are converted to Double and Integer because the spinner model
		// compares value, bounds and steps as plain numbers. For these two types the minimum and
		// maximum must be non-null, since they are converted through toString.
		if (this.setting.getCurrentValue() instanceof Number) {
			Class currentValueClass = this.setting.getCurrentValue().getClass();
			// The step is 0.1 for BigDecimal and 1 for every other number type. For example, a
			// BigDecimal setting steps 2.5 to 2.6.
			Number stepSize = 1;
			if (BigDecimal.class.equals(currentValueClass))
				stepSize = Double.valueOf("0.1");
			if (BigInteger.class.equals(currentValueClass))
				stepSize = Integer.valueOf(1);
			if (Integer.class.equals(currentValueClass))
				stepSize = Integer.valueOf(1);
			Number currentValue = (Number) this.setting.getCurrentValue();
			if (BigDecimal.class.equals(currentValueClass))
				currentValue = Double.valueOf(this.setting.getCurrentValue().toString());
			// Integer.valueOf throws NumberFormatException for BigInteger values outside the int
			// range.
			if (BigInteger.class.equals(currentValueClass))
				currentValue = Integer.valueOf(this.setting.getCurrentValue().toString());
			Number minValue = (Number) this.setting.getMinValue();
			if (BigDecimal.class.equals(currentValueClass))
				minValue = Double.valueOf(this.setting.getMinValue().toString());
			if (BigInteger.class.equals(currentValueClass))
				minValue = Integer.valueOf(this.setting.getMinValue().toString());
			Number maxValue = (Number) this.setting.getMaxValue();
			if (BigDecimal.class.equals(currentValueClass))
				maxValue = Double.valueOf(this.setting.getMaxValue().toString());
			if (BigInteger.class.equals(currentValueClass))
				maxValue = Integer.valueOf(this.setting.getMaxValue().toString());
			// Example: a BigDecimal value of 2.50 with bounds 0 and 10 becomes a model with 2.5,
			// 0.0 and 10.0. The model constructor rejects a current value outside its bounds.
			SpinnerNumberModel model = new SpinnerNumberModel(currentValue, (Comparable) minValue, (Comparable) maxValue,
					stepSize);
			inputComponent = new JSpinner(model);
		}
		if (this.setting.getCurrentValue() instanceof Boolean)
			inputComponent = new JCheckBox();
		if (inputComponent != null) {
			if (this.setting.getDescriptionTextPrefix() != null)
				add(new JLabel(this.setting.getDescriptionTextPrefix()));
			add(inputComponent);
			if (this.setting.getDescriptionTextPostfix() != null)
				add(new JLabel(this.setting.getDescriptionTextPostfix()));
		}

	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void dialogOpens() {
		// The value passes through its string form, so a BigDecimal "2.50" reaches the spinner as
		// Double 2.5.
		Class currentValueClass = setting.getCurrentValue().getClass();
		Object componentValue = null;
		String currentValueAsString = setting.getCurrentValue().toString();
		if (BigDecimal.class.equals(currentValueClass))
			componentValue = Double.valueOf(currentValueAsString);
		if (BigInteger.class.equals(currentValueClass))
			componentValue = Integer.valueOf(currentValueAsString);
		if (Integer.class.equals(currentValueClass))
			componentValue = Integer.valueOf(currentValueAsString);
		if (Double.class.equals(currentValueClass))
			componentValue = Double.valueOf(currentValueAsString);
		if (Long.class.equals(currentValueClass))
			componentValue = Long.valueOf(currentValueAsString);
		// Only BigDecimal, BigInteger, Integer, Double and Long values are pushed to the spinner;
		// other number types keep the value set in the constructor.
		if (componentValue != null)
			((JSpinner) inputComponent).setValue(componentValue);
		if (setting.getCurrentValue() instanceof Boolean) {
			Boolean value = (Boolean) setting.getCurrentValue();
			((JCheckBox) inputComponent).setSelected(value);
		}
	}

	@Override
	public void saveDialogData() {
		// The spinner may hold a different type than the setting, and the text conversion bridges
		// the two. For example, Double 2.6 becomes "2.6" and then new BigDecimal("2.6"), and
		// Integer 5 becomes new BigInteger("5"). Each save notifies observers, even when nothing
		// changed.
		if (setting.getCurrentValue() instanceof Number) {
			Number value = (Number) ((JSpinner) inputComponent).getValue();
			setting.setCurrentValue(value.toString());
		}
		if (setting.getCurrentValue() instanceof Boolean) {
			Boolean value = ((JCheckBox) inputComponent).isSelected();
			setting.setCurrentValue(value.toString());
		}
	}

	@Override
	public String getTitle() {
		// The title reuses the prefix label and is null when the setting has none.
		return setting.getDescriptionTextPrefix();
	}

}
