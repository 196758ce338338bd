/*
 * Static helpers that wrap a listener so it only hears one kind of combo box item change, either
 * selections or deselections.
 */
package de.fenbebex.guitools.events;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

/**
 * Simple wrapper class that handles component item events
 */
public class ItemEvents {

    private ItemEvents() {
    }

    public static void onItemSelected( JComboBox<?> combobox, ItemListener listener ) {
        combobox.addItemListener( e -> {
            // When the choice changes, the combo box fires DESELECTED for the old item and
            // SELECTED for the new one; only the second gets through here.
            if ( e.getStateChange() == ItemEvent.SELECTED )
                listener.itemStateChanged( e );
        } );
    }

    public static void onItemDeselected( JComboBox<?> combobox, ItemListener listener ) {
        combobox.addItemListener( e -> {
            if ( e.getStateChange() == ItemEvent.DESELECTED )
                listener.itemStateChanged( e );
        } );
    }

}
