package de.fenbebex.eur.gui;

import de.fenbebex.guitools.components.IconValidationPanel;
import de.fenbebex.guitools.validators.NotEmptyValidatorTest;
import de.fenbebex.guitools.validators.ValidatorTest;

import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * Displays an icon (check mark or forbidden icon) to give information about a
 * validation result of an input field. Comes with a pre-set non-empty-strings
 * validator.
 */
@SuppressWarnings("serial")
public class SimpleNonEmptyIconValidationPanel extends IconValidationPanel
{
	/**
	 * Shared by all instances; one validator and one tooltip text serve every panel of this kind.
	 */
	private static ValidatorTest	notEmptyValidatorTest	= new NotEmptyValidatorTest();
	private static String			emptyTooltip			= TextPool.getString("tooltipInputMustNotBeEmpty");

	public SimpleNonEmptyIconValidationPanel(JTextField inputComponent)
	{
		// A green check mark is shown for valid input; the same "not allowed" icon is used for
		// both the invalid and the empty state.
		super(notEmptyValidatorTest, inputComponent, JesIcons.ICON_GREEN_CHECKMARK, JesIcons.ICON_NOT_ALLOWED, JesIcons.ICON_NOT_ALLOWED);
		addTooltips();
	}

	public SimpleNonEmptyIconValidationPanel(JComboBox<?> inputComponent)
	{
		super(notEmptyValidatorTest, inputComponent, JesIcons.ICON_GREEN_CHECKMARK, JesIcons.ICON_NOT_ALLOWED, JesIcons.ICON_NOT_ALLOWED);
		addTooltips();
	}

	private void addTooltips()
	{
		// Only the empty-state tooltip is set; the other states keep whatever the base class
		// provides.
		setTooltipEmpty(emptyTooltip);
	}

}
