/*
 * Combo box offering every Date.DateFormat constant in declaration order, with typed access to the
 * selected format.
 */
package de.fenbebex.datetools.gui;

import de.fenbebex.datetools.Date;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class DateFormatComboBox extends JComboBox<Date.DateFormat> {

    private final Date.DateFormat[] allFormats = Date.DateFormat.values();

    public DateFormatComboBox() {
        setModel(new DefaultComboBoxModel<Date.DateFormat>(allFormats));
    }

    public void setSelectedDateFormat(Date.DateFormat format) {
        setSelectedItem(format);
    }

    public Date.DateFormat getSelectedDateFormat() {
        // The cast passes null through when nothing is selected.
        return (Date.DateFormat) getSelectedItem();
    }

}
