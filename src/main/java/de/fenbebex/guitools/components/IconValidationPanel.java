package de.fenbebex.guitools.components;

import de.fenbebex.guitools.validators.ActionValidator;
import de.fenbebex.guitools.validators.IconValidatorAction;
import de.fenbebex.guitools.validators.ValidatorHook;
import de.fenbebex.guitools.validators.ValidatorTest;

import java.awt.BorderLayout;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * A GUI component consisting of:
 * <ul>
 * <li>A GUI component to input a text. This may be a {@link JTextField} or text component of a {@link JComboBox}. It possibly contains a validator.
 * <li>An icon that shows the validity of the input; the validity icon depends on the result of the validator:
 * <ul>
 * <li>Valid if the validator exists and the input is correct.
 * <li>Invalid if the validator exists and the input is incorrect.
 * <li>Empty if there is no validator or the validator exists but the input is empty (so the validator hasn't any visible effect besides the disabling of buttons etc.).
 * </ul>
 * </ul>
 * If the {@link #update()} method is called then the icon is updated (or reset) according to a (new) output of the validator.
 */
public class IconValidationPanel extends JPanel {
	
	/**
	 * Always the text component whose text is validated; for a combo box this is its editor
	 * component, not the combo box itself.
	 */
	private final JTextComponent inputComponent;
	private JLabel iconDisplay;
	private IconValidatorAction validatorAction;
	private ActionValidator validator;

	/**
	 * Creates a component consisting of a text field and an icon next to it. If the text input is validated the validation result is shown by changing
	 * the icon. In addition, a validator action ({@link #validatorAction}) is added to the validator. This action consists of showing the icon and its tooltip.
	 * @param test The validity check for the text input. If {@code null} then the text input is always valid.
	 * @param inputComponent The text input field.
	 * @param iconValid The icon that is shown if the input is valid.
	 * @param iconInvalid The icon that is shown if the input is invalid.
	 * @param iconEmpty The icon that is shown if the input field is empty. This parameter may be {@code null}. In this case there is no icon.
	 */
	public IconValidationPanel(ValidatorTest test, JTextField inputComponent, Icon iconValid, Icon iconInvalid, Icon iconEmpty) {
		this.inputComponent = inputComponent;
		createComponentTree(inputComponent);
		connectValidator(test, iconValid, iconInvalid, iconEmpty);
	}
	
	/**
	 * Creates a component consisting of a text input component of a combo box and an icon next to it. If the text input is validated the validation result is shown by changing
	 * the icon. In addition, a validator action ({@link #validatorAction}) is added to the validator. This action consists of showing the icon and its tooltip.
	 * @param test The validity check for the text input component of the combo box. If {@code null} then the text input is always valid.
	 * @param inputComponent The combo box (or more accurate, the text input component of the combo box).
	 * @param iconValid The icon that is shown if the input is valid.
	 * @param iconInvalid The icon that is shown if the input is invalid.
	 * @param iconEmpty The icon that is shown if the input field is empty. This parameter may be {@code null}. In this case there is no icon.
	 */
	public IconValidationPanel(ValidatorTest test, JComboBox<?> inputComponent, Icon iconValid, Icon iconInvalid, Icon iconEmpty) {
		// The cast assumes the combo box editor renders into a text component, so a combo box with
		// a custom non-text editor throws ClassCastException here.
		this.inputComponent = (JTextComponent)inputComponent.getEditor().getEditorComponent();
		// The whole combo box is placed in the layout, while only its editor text is validated.
		createComponentTree(inputComponent);
		connectValidator(test, iconValid, iconInvalid, iconEmpty);
	}

	/**
	 * Must run before connectValidator because the icon label created here is handed to the
	 * validator action.
	 */
	private void createComponentTree(final JComponent inputComponent) {
		iconDisplay = new JLabel();
		// A 2 pixel gap keeps the validity icon close to the input.
		setLayout(new BorderLayout(2, 0));
		add(inputComponent, BorderLayout.CENTER);
		add(iconDisplay, BorderLayout.EAST);
	}

	/**
	 * Creates the validator chain and hooks it to the input. The hook object is not kept; it is
	 * assumed to stay reachable through the listeners it installs on the input.
	 */
	private void connectValidator(ValidatorTest test, Icon iconValid, Icon iconInvalid, Icon iconEmpty) {
		validatorAction = new IconValidatorAction(iconDisplay, iconValid, iconInvalid, iconEmpty);
		validator = new ActionValidator(test, validatorAction);
		new ValidatorHook(inputComponent, validator);
	}

	/**
	 * Sets a tooltip provider used in the validator action when calculating the tooltips for various validity states.
	 * Note that the tooltip is set to the parent component.
	 * @param provider The provider for the tooltip texts. A {@code null} value resets the tooltip provider; this results in a tooltip with no text.
	 */
	public void setTooltipProvider(IconValidatorAction.TooltipProvider provider) {
		validatorAction.setTooltipProvider(provider);
	}

	/**
	 * Sets the tooltip text used in the validator action when no input text is available.
	 * Note that the tooltip is set to the parent component.
	 * The parameter {@code null} is valid: then no tooltip text is used and therefore an empty tooltip results.
	 * @param tooltipEmpty The tooltip text for the case that no input is available; may be {@code null}.
	 */
	public void setTooltipEmpty(String tooltipEmpty) {
		validatorAction.setTooltipEmpty(tooltipEmpty);
	}

	/**
	 * Sets the tooltip text used in the validator action when the input is valid.
	 * Note that the tooltip is set to the parent component.
	 * The parameter {@code null} is valid: then no tooltip text is used and therefore an empty tooltip results.
	 * @param tooltipValid The tooltip text for the case that the input is valid; may be {@code null}.
	 */
	public void setTooltipValid(String tooltipValid) {
		validatorAction.setTooltipValid(tooltipValid);
	}

	/**
	 * Sets the tooltip text used in the validator action when the input is invalid.
	 * Note that the tooltip is set to the parent component.
	 * The parameter {@code null} is valid: then no tooltip text is used and therefore an empty tooltip results.
	 * @param tooltipInvalid The tooltip text for the case that the input is invalid; may be {@code null}.
	 */
	public void setTooltipInvalid(String tooltipInvalid) {
		validatorAction.setTooltipInvalid(tooltipInvalid);
	}

	/**
	 * Updates the icon according to the input of the inner input component. The method calls {@link ActionValidator#validateInput(String)}.
	 * Normally that is not necessary but the tooltip may depend on another component that has changed its state to valid or invalid.
	 * Note that the listeners put on the input component do not notice this kind of change, for example a combo box when an item is added. 
	 */
	public void update() {
		// Validates the current text again on demand, for changes the input listeners cannot see,
		// such as another component changing state.
		validator.validateInput(inputComponent.getText());
	}
}
