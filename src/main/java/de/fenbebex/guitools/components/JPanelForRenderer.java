package de.fenbebex.guitools.components;

import java.awt.Rectangle;

import javax.swing.JPanel;

/**
 * Base class for cell renderers built from a panel. As in DefaultListCellRenderer, the calls that
 * only matter for a component living in a container hierarchy do nothing, since a renderer is only
 * stamped onto its list. validate() keeps working, because the child components must be laid out.
 */
public class JPanelForRenderer extends JPanel {

	/**
	 * Each of these overrides is empty on purpose, so updating the renderer for every cell does
	 * not queue layout or paint work.
	 */
	@Override
	public void revalidate () {
	}

	@Override
	public void repaint (long tm, int x, int y, int width, int height) {
	}

	@Override
	public void repaint (Rectangle r) {
	}

	@Override
	public void repaint () {
	}

	/**
	 * Only the Object and boolean overloads are silenced. The other firePropertyChange overloads
	 * still fire.
	 */
	@Override
	protected void firePropertyChange (String propertyName, Object oldValue, Object newValue) {
	}

	@Override
	public void firePropertyChange (String propertyName, boolean oldValue, boolean newValue) {
	}
}
