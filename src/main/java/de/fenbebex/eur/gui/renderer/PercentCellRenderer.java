/*
 * Renders BigDecimal table cells as right-aligned numbers followed by " %", using the number
 * format from the supplied LocalizationManager.
 */
package de.fenbebex.eur.gui.renderer;

import de.fenbebex.eur.data.LocalizationManager;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.function.Supplier;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class PercentCellRenderer extends DefaultTableCellRenderer {

  /**
   * Read again for each cell, so the number format always comes from the current localization.
   */
  private final Supplier<LocalizationManager> localizationSupplier;

  public PercentCellRenderer(Supplier<LocalizationManager> localizationSupplier) {
    this.localizationSupplier = localizationSupplier;
    setHorizontalAlignment(SwingConstants.RIGHT);
  }

  @Override
  public void setValue(Object value) {
    if (value != null && value instanceof BigDecimal) {
      NumberFormat format = localizationSupplier.get().getNumberFormat();
      // The value is formatted as it stands and is not multiplied by 100, so a value of 19 is
      // shown as the formatted number 19 followed by " %".
      setText(format.format(value) + " %");
    } else {
      super.setValue(value);
    }
  }
}
