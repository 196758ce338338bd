/*
 * Draws each entry of a Swing list as one row: the tax text on the left label and its percent text
 * on the right. One panel instance is reused for every cell, so each call to
 * getListCellRendererComponent refills both labels and colours and returns that same panel.
 */
package de.fenbebex.eur.data.gui;

import de.fenbebex.eur.data.Tax;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

public class TaxRenderer extends JPanel implements ListCellRenderer {

    private JLabel label1;
    private JLabel label2;

    public TaxRenderer() {
        super();
        label1 = new JLabel();
        label2 = new JLabel();
        setLayout(new BorderLayout());
        label1.setAlignmentX(Component.LEFT_ALIGNMENT);
        label1.setOpaque(false);
        label2.setAlignmentX(Component.RIGHT_ALIGNMENT);
        label2.setOpaque(false);
        add(label1, BorderLayout.WEST);
        add(label2, BorderLayout.EAST);
        // Only the panel is opaque, so its selection or normal background shows behind the
        // transparent labels.
        setOpaque(true);
    }

    @Override
    public Component getListCellRendererComponent(
            JList list,
            Object value,
            int index,
            boolean isSelected,
            boolean cellHasFocus) {
        if (value instanceof Tax) {
            Tax s = (Tax) value;
            label1.setText(s.getText());
            label2.setText(s.getPercentText());
        } else {
            // Non-Tax entries show their string form and blank the right label, so a reused panel
            // keeps no percent text from an earlier Tax row.
            label1.setText(value.toString());
            label2.setText("");
        }

        if (isSelected) {
            label1.setForeground(list.getSelectionForeground());
            label1.setBackground(list.getSelectionBackground());
            label2.setForeground(list.getSelectionForeground());
            label2.setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
            setBackground(list.getSelectionBackground());
        } else {
            label1.setForeground(list.getForeground());
            label1.setBackground(list.getBackground());
            label2.setForeground(list.getForeground());
            label2.setBackground(list.getBackground());
            setForeground(list.getForeground());
            setBackground(list.getBackground());
        }

        return this;
    }
}
