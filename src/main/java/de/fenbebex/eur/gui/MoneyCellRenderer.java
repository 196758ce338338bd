package de.fenbebex.eur.gui;

import de.fenbebex.eur.data.LocalizationManager;

import java.math.BigDecimal;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Cell renderer for monetary values. Renders the value
 * into a locale-specific currency string.
 */
public class MoneyCellRenderer extends DefaultTableCellRenderer {
  public MoneyCellRenderer() {
    super();
    // Right-aligned so amounts line up.
    this.setHorizontalAlignment(SwingConstants.RIGHT);
  }
  
  public void setValue(Object value) {
    // Only BigDecimal is formatted as currency; null and other types get the default renderer
    // text.
    if (value != null && value instanceof BigDecimal) {
      super.setText(LocalizationManager.amountToCurrencyString((BigDecimal)value));
    } else {
      super.setValue(value);
    }
  }
}
