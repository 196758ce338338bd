/*
 * A panel whose title label at the top shows a triangle that follows the visibility of the center
 * content. addImpl records the center component as the content and moves the visibility listener
 * onto it. Both that listener and a click on the title (through toggle) redraw the icon with
 * updateTitleIcon. A click flips the content's visibility, lays the panel out again and packs the
 * enclosing window.
 */
package de.fenbebex.guitools.components;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A panel with a title bar above its content (the component added at the center). Clicking the
 * title collapses or expands the panel by hiding or showing the content; the panel starts in the
 * content's own visibility.
 */
public class CollapsiblePanel extends JPanel {
	private final JLabel titleLabel = new JLabel ();
	private Component content;
	/**
	 * Keeps the icon right even when the program itself shows or hides the content, not only when
	 * the title is clicked.
	 */
	private final ComponentListener contentListener = new ComponentAdapter () {
		@Override
		public void componentShown (ComponentEvent e) {
			updateTitleIcon ();
		}

		@Override
		public void componentHidden (ComponentEvent e) {
			updateTitleIcon ();
		}
	};

	public CollapsiblePanel () {
		super (new BorderLayout ());
		titleLabel.setCursor (Cursor.getPredefinedCursor (Cursor.HAND_CURSOR));
		titleLabel.addMouseListener (new MouseAdapter () {
			@Override
			public void mouseClicked (MouseEvent e) {
				toggle ();
			}
		});
		add (titleLabel, BorderLayout.NORTH);
		// No content has been added yet, so the triangle starts pointing down.
		updateTitleIcon ();
	}

	public void setTitle (String title) {
		titleLabel.setText (title);
	}

	/**
	 * Remembers the component added at the center as the content.
	 */
	@Override
	protected void addImpl (Component comp, Object constraints, int index) {
		super.addImpl (comp, constraints, index);
		// A null constraint counts as center, because BorderLayout places a component added
		// without a constraint in the center.
		if (comp != titleLabel && (constraints == null || BorderLayout.CENTER.equals (constraints))) {
			// Detached so that a replaced content component no longer changes this panel's icon.
			if (content != null) {
				content.removeComponentListener (contentListener);
			}
			content = comp;
			content.addComponentListener (contentListener);
			updateTitleIcon ();
		}
	}

	private void toggle () {
		if (content == null) {
			return;
		}
		content.setVisible (!content.isVisible ());
		updateTitleIcon ();
		revalidate ();
		Window window = SwingUtilities.getWindowAncestor (this);
		if (window != null) {
			// Packing resizes the window to the new preferred size, so collapsing shrinks it and
			// expanding grows it.
			window.pack ();
		}
	}

	private void updateTitleIcon () {
		titleLabel.setIcon (new TriangleIcon (content == null || content.isVisible ()));
	}

	/**
	 * A small triangle pointing down (expanded) or right (collapsed).
	 */
	private static class TriangleIcon implements Icon {
		private static final int SIZE = 9;
		private final boolean down;

		TriangleIcon (boolean down) {
			this.down = down;
		}

		@Override
		public void paintIcon (Component c, Graphics g, int x, int y) {
			g.setColor (c.getForeground ());
			if (down) {
				// With SIZE 9 the base runs from x to x+9 at y+2, and the tip sits at x+4, y+7.
				g.fillPolygon (new int[] { x, x + SIZE, x + SIZE / 2 }, new int[] { y + 2, y + 2, y + SIZE - 2 }, 3);
			} else {
				g.fillPolygon (new int[] { x + 2, x + SIZE - 2, x + 2 }, new int[] { y, y + SIZE / 2, y + SIZE }, 3);
			}
		}

		@Override
		public int getIconWidth () {
			return SIZE;
		}

		@Override
		public int getIconHeight () {
			return SIZE;
		}
	}
}
