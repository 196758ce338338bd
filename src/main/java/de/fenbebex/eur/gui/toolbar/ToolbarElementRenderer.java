package de.fenbebex.eur.gui.toolbar;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * Renders a toolbar element with its icon and title.
 */
public class ToolbarElementRenderer extends DefaultListCellRenderer {

    public ToolbarElementRenderer () {
        super ();
    }

    @Override
    public Component getListCellRendererComponent (JList<?> list, Object value, int index,
            boolean isSelected, boolean cellHasFocus) {
        // super sets the text from toString and applies the selection colours; for elements, the
        // text is then replaced by the title.
        JLabel label = (JLabel) super.getListCellRendererComponent (list, value, index, isSelected, cellHasFocus);
        // The label is shared by all rows, so the icon is set or cleared on every call.
        if (value instanceof ToolbarElement) {
            ToolbarElement element = (ToolbarElement) value;
            label.setIcon (element.getIcon ());
            label.setText (element.getTitle ());
        } else {
            label.setIcon (null);
        }
        return label;
    }
}
