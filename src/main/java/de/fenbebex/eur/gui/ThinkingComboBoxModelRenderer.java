/*
 * Renders list cells by letting the default renderer build the text component, then tinting it and
 * placing a state icon to its left inside a panel. ThinkingComboBoxModel.ListItem values turn blue
 * with the fixed icon or black with the non-fixed icon, and PaymentTemplate values turn blue with
 * the template icon.
 */
package de.fenbebex.eur.gui;

import de.fenbebex.eur.receipt.PaymentTemplate;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * This class renders the entries in the ThinkingComboBoxModel using their underlying
 * fixed states and adding icons for their states. It considers Payment templates too.
 *
 */
@SuppressWarnings("serial")
public class ThinkingComboBoxModelRenderer extends DefaultListCellRenderer {

    /**
     * One panel and icon label serve every cell, so each call rebuilds their contents before
     * returning.
     */
    private JPanel panel = new JPanel(new BorderLayout(6, 0));
    private JLabel iconLabel = new JLabel();

    @Override
    public Component getListCellRendererComponent(
        JList list,
        Object value,
        int index,
        boolean isSelected,
        boolean cellHasFocus) {

        Component res = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

        if (value instanceof ThinkingComboBoxModel.ListItem) {
            ThinkingComboBoxModel.ListItem item = (ThinkingComboBoxModel.ListItem)value;

            if (item.isFixed() == true) {
                res.setForeground(Color.BLUE);
                iconLabel.setIcon(JesIcons.iconFixed);
            } else {
                res.setForeground(Color.BLACK);
                iconLabel.setIcon(JesIcons.iconNotFixed);
            }
        }

        if (value instanceof PaymentTemplate) {
            res.setForeground(Color.BLUE);
            iconLabel.setIcon(JesIcons.iconTemplate);
        }

        // The panel copies the colors computed for the cell, so selection highlighting also covers
        // the icon area.
        panel.setForeground(res.getForeground());
        panel.setBackground(res.getBackground());
        // Clearing first stops the reused panel from piling up components across calls.
        panel.removeAll();

        panel.add(iconLabel, BorderLayout.WEST);
        panel.add(res, BorderLayout.CENTER);

        return panel;
    }

}
