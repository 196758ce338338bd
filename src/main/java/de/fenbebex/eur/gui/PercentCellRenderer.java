/*
 * Right-aligns table cells and shows BigDecimal values with a " %" suffix, e.g. 19 becomes "19 %";
 * any other value renders as the default renderer shows it.
 */
package de.fenbebex.eur.gui;

import java.math.BigDecimal;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class PercentCellRenderer extends DefaultTableCellRenderer {
	
	public PercentCellRenderer() {
		super();
		this.setHorizontalAlignment(SwingConstants.RIGHT);
	}

	@Override
	public void setValue(Object aValue) {
		if (aValue != null && aValue instanceof BigDecimal) {
			setText(aValue.toString() + " %");
		} else {
			super.setValue(aValue);
		}
	}

}
