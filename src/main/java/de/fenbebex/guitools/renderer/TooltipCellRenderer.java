package de.fenbebex.guitools.renderer;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * A table cell renderer that shows the same tooltip on every cell.
 */
public class TooltipCellRenderer extends DefaultTableCellRenderer {

	public TooltipCellRenderer (String tooltip) {
		// A single renderer paints every cell, so every cell reports this tooltip.
		setToolTipText (tooltip);
	}
}
