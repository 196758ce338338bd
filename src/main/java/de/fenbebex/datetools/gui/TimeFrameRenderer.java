/*
 * List cell renderer that shows each TimeFrame as text in the date format fixed at construction
 * and passes any other value on to the default renderer unchanged.
 */
package de.fenbebex.datetools.gui;

import de.fenbebex.datetools.Date;
import de.fenbebex.eur.data.date.TimeFrame;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Renders a time frame with its dates in a given date format.
 */
public class TimeFrameRenderer extends DefaultListCellRenderer {

    private final Date.DateFormat dateFormat;

    public TimeFrameRenderer (Date.DateFormat dateFormat) {
        super ();
        this.dateFormat = dateFormat;
    }

    @Override
    public Component getListCellRendererComponent (JList<?> list, Object value, int index,
            boolean isSelected, boolean cellHasFocus) {
        // Only the converted text reaches the superclass, which puts it on its shared label, so
        // the time frame object itself is never displayed.
        Object text = (value instanceof TimeFrame) ? ((TimeFrame) value).toString (dateFormat) : value;
        return super.getListCellRendererComponent (list, text, index, isSelected, cellHasFocus);
    }
}
