/*
 * Renders receipt table cells, showing BigDecimal values right-aligned in money format and passing
 * any other value to the parent renderer, left-aligned.
 */
package de.fenbebex.eur.gui;

import de.fenbebex.eur.helpers.DisplayFormat;

import java.math.BigDecimal;

import javax.swing.SwingConstants;

public class ReceiptMoneyCellRenderer extends ReceiptCellRenderer {

  @Override
  public void setValue(Object value) {
    if (value != null && value instanceof BigDecimal) {
      setText(DisplayFormat.toMoneyFormat((BigDecimal)value));
      setHorizontalAlignment(SwingConstants.RIGHT);
    } else {
      super.setValue(value);
      setHorizontalAlignment(SwingConstants.LEFT);
    }
  }
  
}
