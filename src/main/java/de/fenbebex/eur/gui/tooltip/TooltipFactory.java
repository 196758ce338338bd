package de.fenbebex.eur.gui.tooltip;

import de.fenbebex.eur.receipt.AbstractReceipt;

/**
 * A factory for tooltips of a {@link de.fenbebex.eur.receipt.AbstractReceipt}.
 */
public interface TooltipFactory
{
	/**
	 * Returns a tooltip for the given parameters.
	 * The tooltip is cached.
	 * @param r The underlying receipt.
	 * @param tooltipType The clicked item of the receipt.
	 * @return The tooltip text.
	 */
	public String getTooltip(AbstractReceipt r, ReceiptTooltip tooltipType);

	/**
	 * Discards all cached tooltips.
	 */
	public void discardCachedTooltips();
}
