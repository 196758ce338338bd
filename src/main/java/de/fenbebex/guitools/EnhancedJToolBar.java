package de.fenbebex.guitools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.LayoutManager;
import java.awt.Point;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * EnhancedJToolBar is a JToolBar with enhanced functions for icon size or docking / undocking.
 * 
 *
 */
public class EnhancedJToolBar extends JToolBar {

	/**
	 * Docking positions of the toolbar in the BorderLayout.
	 */
	private static final String POSITIONS[] = new String[] { BorderLayout.NORTH, BorderLayout.SOUTH, BorderLayout.WEST, BorderLayout.EAST };

	/**
	 * Key under which the removed large icon of a toolbar action is stored.
	 */
	private static final String LARGE_ICON_KEY_STORED = "SwingLargeIconKeyStored";

	/**
	 * Icon size constant for small icons.
	 */
	public static final int ICON_SIZE_SMALL = 1;

	/**
	 * Icon size constant for large icons.
	 */
	public static final int ICON_SIZE_LARGE = 2;

	/**
	 * Toggled on every ancestor change that brings the toolbar into a different container than the
	 * one it last left, so it starts false and the first attach counts as docking.
	 */
	private boolean isDocked = false;
	private int iconSize = ICON_SIZE_LARGE;
	/**
	 * The ancestor the toolbar was last removed from; re-adding it to that same ancestor is not
	 * treated as a docking change.
	 */
	private Object lastAncestor;
	/**
	 * Non-null exactly while undocking is disabled; setUndockingEnabled uses it to avoid
	 * registering the listener twice.
	 */
	private DisableUndockingListener disableUndockingListener;

	// Array list with the registered docking state listeners.
	private ArrayList<ToolbarDockingStateListener> dockingStateListeners = new ArrayList<ToolbarDockingStateListener>();

	/**
	 * Reacts to undocking by disposing the floating dialog the toolbar was moved into, which pulls
	 * it back out of the floating window.
	 */
	private class DisableUndockingListener implements ToolbarDockingStateListener {

		@Override
		public void toolbarUndocked() {
			// Deferred so the dialog is disposed after the toolbar UI has finished creating and
			// showing it.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					((JDialog) getRootPane().getParent()).dispose();
					SwingUtilities.updateComponentTreeUI(getRootPane());
				}
			});
		}

		@Override
		public void toolbarDocked() {
		}
	}

	/**
	 * Erzeugt eine neue Toolbar.
	 */
	public EnhancedJToolBar() {
		super();
		connectListeners();
	}

	/**
	 * Erzeugt eine neue Toolbar.
	 * 
	 * @param orientation
	 *            die initiale Orientierung (horizontal oder vertikal)
	 */
	public EnhancedJToolBar(int orientation) {
		super(orientation);
		connectListeners();
	}

	/**
	 * Erzeugt eine neue Toolbar.
	 * 
	 * @param name
	 *            der Name im Dokking-Rahmen
	 * @param orientation
	 *            die initiale Ausrichtung (vertikal oder horizontal)
	 */
	public EnhancedJToolBar(String name, int orientation) {
		super(name, orientation);
		connectListeners();
	}

	/**
	 * Erzeugt eine neue Toolbar.
	 * 
	 * @param name
	 *            der Name, der im Dokking-Rahmen angezeigt wird.
	 */
	public EnhancedJToolBar(String name) {
		super(name);
		connectListeners();
	}

	/**
	 * Infers docking state from "ancestor" property changes: a remove (new value null) followed by
	 * an add (old value null) into a different ancestor counts as one dock or undock step.
	 */
	private void connectListeners() {
		addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if (evt.getPropertyName().equals("ancestor")) {
					if (evt.getNewValue() == null) // the toolbar is removed
													// from its ancestor
						lastAncestor = evt.getOldValue(); // remember the last
															// ancestor
					if (evt.getOldValue() == null) {
						// Detaching and re-attaching to the same ancestor, such as a
						// container.remove and add in setToolbarPosition, leaves the docking state
						// unchanged.
						if (evt.getNewValue() != lastAncestor) { // If the toolbar
																// was made part
																// of a new
																// window/dialog...
							isDocked = !isDocked; // toggle the docking state
							if (isDocked)
								notifyDockingListeners();
							else
								notifyUndockingListeners();
						}
					}
				}
			}
		});
	}

	/**
	 * Benachrichtigt alle registrierten DockingStateListener vom Andocken der
	 * Toolbar.
	 */
	private void notifyDockingListeners() {
		// Listeners are called in registration order; adding or removing a listener from inside a
		// callback throws ConcurrentModificationException.
		for (ToolbarDockingStateListener l : dockingStateListeners)
			l.toolbarDocked();
	}

	/**
	 * Benachrichtigt alle registrierten DockingStateListener vom Abdocken der
	 * Toolbar.
	 */
	private void notifyUndockingListeners() {
		for (ToolbarDockingStateListener l : dockingStateListeners)
			l.toolbarUndocked();
	}

	/**
	 * Registriert einen DockingStateListener.
	 * 
	 * @param l
	 *            der neue DockingStateListener
	 */
	public void addDockingStateListener(ToolbarDockingStateListener l) {
		// Duplicates are not rejected; a listener added twice is notified twice.
		dockingStateListeners.add(l);
	}

	/**
	 * Entfernt einen DockingStateListener.
	 * 
	 * @param l
	 *            der zu entfernende DockingStateListener
	 */
	public void removeDockingStateListener(ToolbarDockingStateListener l) {
		dockingStateListeners.remove(l);
	}

	/**
	 * Erzeugt eine neue Button-Komponente basierend auf der Action und fügt
	 * diese hinzu. Zusätzlich wird bei aktivierter kleiner Icon-Größe das größere
	 * Icon entfernt.
	 * 
	 * @param action
	 *            the action to be executed when the JButton is clicked
	 * 
	 * @return the newly added JButton.
	 */
	public JButton add(Action action) {
		// In small mode the large icon is moved to a private key so the button falls back to the
		// small icon; setIconSize can restore it later.
		if (iconSize == ICON_SIZE_SMALL) {
			Object largeIcon = action.getValue(Action.LARGE_ICON_KEY);
			if (largeIcon != null) {
				action.putValue(Action.LARGE_ICON_KEY, null);
				action.putValue(LARGE_ICON_KEY_STORED, largeIcon);
			}
		}

		// The stored action is changed in place, so other components sharing this Action also lose
		// the large icon.
		return (super.add(action));
	}

	/**
	 * Liefert die aktuelle Position der Toolbar als Wert, der an
	 * setToolbarPosition() übergeben werden kann. Für angedockte Toolbars ist der
	 * Wert ein String BorderLayout.NORTH, BorderLayout.SOUTH, BorderLayout.WEST
	 * oder BorderLayout.EAST. Für abgedockte Toolbars wird ein java.awt.Point
	 * zurück gegeben.
	 * 
	 * @return die aktuelle Position des Toolbars
	 */
	public Object getToolbarPosition() {
		// Toolbar is docked?
		LayoutManager parentLayout = getParent().getLayout();
		// Only BorderLayout parents are recognised as docked; other layouts fall through to the
		// floating-dialog check.
		if (parentLayout instanceof BorderLayout) {
			BorderLayout layout = (BorderLayout) parentLayout;
			for (String position : POSITIONS) {
				if (layout.getLayoutComponent(position) == this) {
					return position;
				}
			}
		}

		// Toolbar is undocked?
		Component topComponent = getRootPane().getParent();
		if (topComponent instanceof JDialog) {
			JDialog tbd = (JDialog) topComponent;
			return new Point(tbd.getX(), tbd.getY());
		}

		// Neither in a BorderLayout slot nor in a JDialog root, for example not yet shown.
		return null;
	}

	/**
	 * Setzt die Position des Toolbars auf die angegebene Position. Mögliche Werte
	 * dazu sind angedockt (wenn der Parameter "BorderLayout.XYZ" enthält) oder
	 * abgedockt (wenn der Parameter ein java.awt.Point enthält). Ungültige Werte
	 * werden ignoriert.
	 * 
	 * @param pos
	 *            einer der Werte BorderLayout.NORTH, BorderLayout.SOUTH,
	 *            BorderLayout.WEST oder BorderLayout.EAST für das Andocken des
	 *            Toolbars oder ein java.awt.Point mit der Koordinate für ein
	 *            frei Dockendes Fenster
	 * @param container
	 *            der Container, indem sich das Toolbar befindet, wenn das
	 *            Andocken angefordert wird.
	 */
	public void setToolbarPosition(Object pos, Container container) {
		// With a null container a position string is ignored and only a Point is handled.
		if (container != null)
			for (String position : POSITIONS) {
				if (position.equals(pos)) { // Docking request
					// Removed before re-adding so the toolbar occupies only the new BorderLayout
					// slot; orientation follows the side, vertical for WEST/EAST and horizontal
					// for NORTH/SOUTH.
					container.remove(this);
					if (pos.equals(BorderLayout.WEST) || pos.equals(BorderLayout.EAST))
						setOrientation(SwingConstants.VERTICAL);
					if (pos.equals(BorderLayout.NORTH) || pos.equals(BorderLayout.SOUTH))
						setOrientation(SwingConstants.HORIZONTAL);
					container.add(this, pos);
					return;
				}
			}

		// move window
		if (pos instanceof Point) {
			// A Point only moves the toolbar when it is already floating in a JDialog; otherwise
			// the call does nothing.
			Component topComponent = getRootPane().getParent();
			if (topComponent instanceof JDialog) {
				JDialog tbd = (JDialog) topComponent;
				tbd.setLocation((Point) pos);
				return;
			}
		}
	}

	/**
	 * Undocking is blocked by a listener that immediately disposes the floating dialog, not by
	 * JToolBar.setFloatable, so the user can still start dragging.
	 */
	public void setUndockingEnabled(boolean enableUndocking) {
		if (enableUndocking && disableUndockingListener != null) { // undocking
																	// needs to
																	// be
																	// activated
			removeDockingStateListener(disableUndockingListener);
			disableUndockingListener = null;
		}
		if (!enableUndocking && disableUndockingListener == null) {
			disableUndockingListener = new DisableUndockingListener();
			addDockingStateListener(disableUndockingListener);
		}
	}

	/**
	 * Setzt die Größe der Symbol-Darstellung auf Klein oder Groß.
	 * 
	 * @param size
	 *            die Größe des Symbols und ist entweder ICON_SIZE_SMALL (kleiner
	 *            Icon) oder ICON_SIZE_LARGE (großer Icon).
	 */
	public void setIconSize(int size) {
		// The icon size is recorded before the buttons are processed, so actions added later
		// follow it; any other size value is ignored.
		if (size == ICON_SIZE_SMALL || size == ICON_SIZE_LARGE)
			iconSize = size;
		for (Component c : getComponents()) {
			if (c instanceof JButton) {
				JButton b = (JButton) c;
				// Buttons without an Action have no icons to swap and are skipped.
				Action a = b.getAction();
				if (a == null)
					continue;
				if (size == ICON_SIZE_SMALL) {
					// Swapping icons between the two keys is idempotent, so calling the method
					// again with the same size changes nothing.
					Object largeIcon = a.getValue(Action.LARGE_ICON_KEY);
					if (largeIcon != null) {
						a.putValue(Action.LARGE_ICON_KEY, null);
						a.putValue(LARGE_ICON_KEY_STORED, largeIcon);
					}
					iconSize = size;
				}
				if (size == ICON_SIZE_LARGE) {
					Object largeIcon = a.getValue(LARGE_ICON_KEY_STORED);
					if (largeIcon != null) {
						a.putValue(Action.LARGE_ICON_KEY, largeIcon);
						a.putValue(LARGE_ICON_KEY_STORED, null);
					}
					iconSize = size;
				}
			}
		}
	}

	/**
	 * Liefert den aktuell konfigurierten Iconsatz.
	 * 
	 * @return ICON_SIZE_SMALL oder ICON_SIZE_LARGE
	 */
	public int getIconSize() {
		return iconSize;
	}
}
