/*
 * List cell renderer that shows each EurPlugin by its plugin title and passes any other value,
 * including null, unchanged to the default renderer.
 */
package de.fenbebex.eur.calculation.plugins.gui;

import de.fenbebex.eur.calculation.plugins.EurPlugin;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Renders a plugin by its title.
 */
public class PluginListRenderer extends DefaultListCellRenderer {

    public PluginListRenderer () {
        super ();
    }

    @Override
    public Component getListCellRendererComponent (JList<?> list, Object value, int index,
            boolean isSelected, boolean cellHasFocus) {
        // The title replaces the plugin as the value, so the default renderer shows it as the
        // label text.
        Object text = (value instanceof EurPlugin) ? ((EurPlugin) value).getPluginTitle () : value;
        return super.getListCellRendererComponent (list, text, index, isSelected, cellHasFocus);
    }
}
