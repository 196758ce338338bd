/*
 * Renders BigDecimal table cells as right-aligned currency text through a LocalizationManager. Any
 * other value falls back to the default table rendering.
 */
package de.fenbebex.eur.gui.renderer;

import de.fenbebex.eur.data.LocalizationManager;

import java.math.BigDecimal;
import java.util.function.Supplier;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class MoneyCellRenderer extends DefaultTableCellRenderer {
	/**
	 * Called on every rendered value, so a change in the supplied localization shows up without a
	 * new renderer.
	 */
	private final Supplier<LocalizationManager> localizationSupplier;

	public MoneyCellRenderer(Supplier<LocalizationManager> localizationSupplier) {
		this.localizationSupplier = localizationSupplier;
		setHorizontalAlignment(SwingConstants.RIGHT);
	}

	@Override
	public void setValue(Object value) {
		// Null and non-BigDecimal values go to super.setValue, which shows their plain string
		// form, or nothing for null.
		if (value != null && value instanceof BigDecimal) {
			LocalizationManager screenLocalization = localizationSupplier.get();
			setText(screenLocalization.amountToCurrencyString((BigDecimal)value));
		} else {
			super.setValue(value);
		}
	}
}
