/*
 * Shows an image unscaled at the top left. The preferred size follows the image, and setImage
 * requests a new layout and a repaint.
 */
package de.fenbebex.guitools.components;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JComponent;

/**
 * Shows an image at its own size.
 */
public class ImageComponent extends JComponent {
	private Image image;

	public void setImage (Image image) {
		this.image = image;
		revalidate ();
		repaint ();
	}

	@Override
	public Dimension getPreferredSize () {
		if (image == null) {
			return new Dimension (0, 0);
		}
		// Image.getWidth and getHeight return -1 while the size is not yet known.
		return new Dimension (image.getWidth (null), image.getHeight (null));
	}

	@Override
	protected void paintComponent (Graphics g) {
		super.paintComponent (g);
		if (image != null) {
			g.drawImage (image, 0, 0, this);
		}
	}
}
