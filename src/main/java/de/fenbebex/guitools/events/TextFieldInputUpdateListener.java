package de.fenbebex.guitools.events;

import javax.swing.JTextField;

/**
 * Interface to hook onto text field changes
 *
 */
public interface TextFieldInputUpdateListener {
    /**
     * Called with the watched field itself, so one listener can serve several fields.
     */
    public void textFieldHasChanged( JTextField textfield );
}
