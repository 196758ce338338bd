/*
 * Reflects each validation outcome in one label by setting the icon and tooltip for the empty,
 * valid or invalid state. Tooltips come from a provider; the default one returns the three tooltip
 * fields, and a custom provider takes their place.
 */
package de.fenbebex.guitools.validators;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * Stellt in einem JLabel ein Icon dar.
 */
public class IconValidatorAction implements ValidatorAction {
	/**
	 * A null icon leaves the label without an icon for that state.
	 */
	private Icon iconEmpty;
	private Icon iconValid;
	private Icon iconInvalid;
	
	private String tooltipEmpty;
	private String tooltipValid;
	private String tooltipInvalid;
	private TooltipProvider tooltipProvider;
	
	/**
	 * Read on each callback, so setIconDisplay takes effect with the next result.
	 */
	private JLabel iconDisplay;
	public IconValidatorAction(final JLabel iconDisplay) {
		this.iconDisplay = iconDisplay;
		// Ensures a provider is set before any callback can use it.
		setDefaultTooltipProvider();
	}
	public IconValidatorAction(final JLabel iconDisplay, final Icon iconValid, final Icon iconInvalid) {
		this(iconDisplay);
		this.iconValid = iconValid;
		this.iconInvalid = iconInvalid;
	}
	public IconValidatorAction(final JLabel iconDisplay, final Icon iconValid, final Icon iconInvalid,
			final Icon iconEmpty) {
		this(iconDisplay, iconValid, iconInvalid);
		this.iconEmpty = iconEmpty;
	}
	/**
	 * Wenn kein Icon angegeben wird, wird dann auch nix angezeigt.
	 */
	public void setIconEmpty(final Icon iconEmpty) {
		this.iconEmpty = iconEmpty;
	}
	public void setIconValid(final Icon iconValid) {
		this.iconValid = iconValid;
	}
	public void setIconInvalid(final Icon iconInvalid) {
		this.iconInvalid = iconInvalid;
	}
	public void setIconDisplay(final JLabel iconDisplay) {
		this.iconDisplay = iconDisplay;
	}
	public void setTooltipEmpty(final String tooltipEmpty) {
		this.tooltipEmpty = tooltipEmpty;
	}
	public void setTooltipValid(final String tooltipValid) {
		this.tooltipValid = tooltipValid;
	}
	public void setTooltipInvalid(final String tooltipInvalid) {
		this.tooltipInvalid = tooltipInvalid;
	}
	public void setDefaultTooltipProvider() {
		// Reads the fields at call time, so tooltips set later still apply; the input is ignored
		// here.
		tooltipProvider = new TooltipProvider() {
			@Override
			public String getTooltipValid(String input) {
				return tooltipValid;
			}
			@Override
			public String getTooltipInvalid(String input) {
				return tooltipInvalid;
			}
			@Override
			public String getTooltipEmpty(String input) {
				return tooltipEmpty;
			}
		};
	}
	/**
	 * Once the provider is replaced, the setTooltip methods have no effect until
	 * setDefaultTooltipProvider is called again.
	 */
	public void setTooltipProvider(final TooltipProvider provider) {
		tooltipProvider = provider;
	}
	@Override
	public void actionIsEmpty(String input) {
		iconDisplay.setIcon(iconEmpty);
		iconDisplay.setToolTipText(tooltipProvider.getTooltipEmpty(input));
	}
	@Override
	public void actionIsValid(String input) {
		iconDisplay.setIcon(iconValid);
		iconDisplay.setToolTipText(tooltipProvider.getTooltipValid(input));
	}
	@Override
	public void actionIsInvalid(String input) {
		iconDisplay.setIcon(iconInvalid);
		iconDisplay.setToolTipText(tooltipProvider.getTooltipInvalid(input));
	}
	/**
	 * Lets tooltips depend on the checked input, with one method per state.
	 */
	public interface TooltipProvider {
		String getTooltipEmpty(String input);
		String getTooltipValid(String input);
		String getTooltipInvalid(String input);
	}
}
