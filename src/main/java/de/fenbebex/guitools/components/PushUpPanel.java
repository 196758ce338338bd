package de.fenbebex.guitools.components;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.Box;
import javax.swing.JPanel;

/**
 * A simple component that has a {@link BorderLayout} with the given component
 * positioned in the north. The center part of this panel is free (except for a glue
 * component that makes its size minimal).
 * Therefore when the panel is added to another container it will always take up the
 * minimal possible area. This is useful for form elements that are not alone but
 * should share their form with others. In that case the form element containers should
 * have a minimal size so that there is no (or less) gap between them.
 * @see Box
 */
public final class PushUpPanel extends JPanel {

	public PushUpPanel(final Component component) {
		super();
		setLayout(new BorderLayout());
		// The component sits north at its preferred height, and the glue in the center takes the
		// extra space.
		super.add(BorderLayout.NORTH, component);
		// super.add is used to place the glue in the center directly.
		super.add(BorderLayout.CENTER, Box.createGlue());
	}
}
