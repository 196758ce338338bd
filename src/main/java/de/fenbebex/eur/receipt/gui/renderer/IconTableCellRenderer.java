package de.fenbebex.eur.receipt.gui.renderer;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

/**
 * A header renderer that shows a fixed icon instead of the column title; the title becomes the
 * tooltip.
 */
public class IconTableCellRenderer
        extends DefaultTableCellRenderer {

    private final Icon icon;

    public IconTableCellRenderer (final Icon icon) {
        super ();
        this.icon = icon;
        // Centers the icon in the header cell.
        this.setHorizontalAlignment (SwingConstants.CENTER);
    }

    @Override
    public Component getTableCellRendererComponent (final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row,
            final int column) {
        // Passing null keeps the title out of the cell text, and false flags keep selection and
        // focus colours off the header.
        super.getTableCellRendererComponent (table, null, false, false, row, column);
        // Takes the header's colours and font, as the header's own renderer would.
        final JTableHeader header = (table != null) ? table.getTableHeader () : null;
        if (header != null) {
            this.setForeground (header.getForeground ());
            this.setBackground (header.getBackground ());
            this.setFont (header.getFont ());
        }
        this.setIcon (this.icon);
        this.setToolTipText ((value != null) ? value.toString () : null);
        // Set on every call, after super, because DefaultTableCellRenderer replaces the border
        // each time.
        this.setBorder (UIManager.getBorder ("TableHeader.cellBorder"));
        return this;
    }

}
