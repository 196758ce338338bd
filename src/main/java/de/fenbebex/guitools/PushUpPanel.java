/*
 * Places one component at the top of the panel at its preferred height, with glue filling the
 * space below it.
 */
package de.fenbebex.guitools;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.Box;
import javax.swing.JPanel;

public final class PushUpPanel extends JPanel {
    public PushUpPanel(Component component) {
        super();
        setLayout(new BorderLayout());
        super.add(BorderLayout.NORTH, component);
        super.add(BorderLayout.CENTER, Box.createGlue());
    }
}
