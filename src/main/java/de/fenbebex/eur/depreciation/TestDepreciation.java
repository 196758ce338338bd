/*
 * Builds a default depreciation strategy, fills it with setupDefaultDepreciation, prints it, and
 * shows it in a DepreciationEditPanel inside a packed dialog.
 */
package de.fenbebex.eur.depreciation;

import de.fenbebex.eur.depreciation.gui.DepreciationEditPanel;

import java.awt.BorderLayout;

import javax.swing.JDialog;

public class TestDepreciation {

    public static void main(String... args) {
        DefaultDepreciationStrategy ds = new DefaultDepreciationStrategy(2010, 7, null);
        ds.setupDefaultDepreciation();

        System.out.println(ds);
        JDialog d = new JDialog();
        d.setLayout(new BorderLayout());
        // The null receipt goes unused, because the strategy passed in is non-null.
        d.add("Center", new DepreciationEditPanel(ds, null));
        d.pack();
        d.setVisible(true);

    }

}
