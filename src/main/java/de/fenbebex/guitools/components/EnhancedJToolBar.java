/*
 * Extends a Swing tool bar with docking notifications, saving and restoring of its place, a switch
 * to forbid floating, and a choice between small and large button icons. Docking is derived from
 * "ancestor" property changes and passed on to registered ToolbarDockingStateListener objects.
 * setUndockingEnabled(false) just registers one such listener, which closes the floating window.
 * The icon size reaches existing buttons through setIconSize and later buttons through
 * add(Action).
 */
package de.fenbebex.guitools.components;

import de.fenbebex.guitools.ToolbarDockingStateListener;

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

public class EnhancedJToolBar extends JToolBar {
  /**
   * fromSettingsValue returns null for any number that matches neither size.
   */
  public enum IconSize {
    SMALL(1),
    LARGE(2);

    private final int settingsValue;

    IconSize(int settingsValue) {
      this.settingsValue = settingsValue;
    }

    public int getSettingsValue() {
      return settingsValue;
    }

    public static IconSize fromSettingsValue(int settingsValue) {
      for (IconSize size : values()) {
        if (size.settingsValue == settingsValue) {
          return size;
        }
      }
      return null;
    }
  }

  private static final String[] POSITIONS = {"North", "South", "West", "East"};
  /**
   * Action key under which a hidden large icon is parked while small icons are shown, so it can be
   * put back later.
   */
  private static final String LARGE_ICON_KEY_STORED = "SwingLargeIconKeyStored";
  private boolean isDocked;
  private IconSize iconSize = IconSize.LARGE;
  /**
   * The container the tool bar was last removed from. Re-adding the bar to that same container is
   * not counted as a docking change.
   */
  private Object lastAncestor;
  private DisableUndockingListener disableUndockingListener;
  private final ArrayList<ToolbarDockingStateListener> dockingStateListeners = new ArrayList<>();

  private class DisableUndockingListener implements ToolbarDockingStateListener {
    @Override
    public void toolbarUndocked() {
      SwingUtilities.invokeLater(() -> {
        ((JDialog) getRootPane().getParent()).dispose();
        SwingUtilities.updateComponentTreeUI(getRootPane());
      });
    }

    @Override
    public void toolbarDocked() {
    }
  }

  public EnhancedJToolBar() {
    connectListeners();
  }

  public EnhancedJToolBar(int orientation) {
    super(orientation);
    connectListeners();
  }

  public EnhancedJToolBar(String name, int orientation) {
    super(name, orientation);
    connectListeners();
  }

  public EnhancedJToolBar(String name) {
    super(name);
    connectListeners();
  }

  private void connectListeners() {
    addPropertyChangeListener(new PropertyChangeListener() {
      @Override
      public void propertyChange(PropertyChangeEvent e) {
        if ("ancestor".equals(e.getPropertyName())) {
          if (e.getNewValue() == null) {
            lastAncestor = e.getOldValue();
          }
          // Toggles on each addition to a container other than the last one left. Example:
          // isDocked starts false, so the first placement in a frame flips it to true and reports
          // docking. Moving into the floating dialog flips it back and reports undocking. A remove
          // and re-add on the same container, as in setToolbarPosition, flips nothing.
          if (e.getOldValue() == null && e.getNewValue() != lastAncestor) {
            isDocked = !isDocked;
            if (isDocked) {
              notifyDockingListeners();
            } else {
              notifyUndockingListeners();
            }
          }
        }
      }
    });
  }

  private void notifyDockingListeners() {
    for (ToolbarDockingStateListener l : dockingStateListeners) {
      l.toolbarDocked();
    }
  }

  private void notifyUndockingListeners() {
    for (ToolbarDockingStateListener l : dockingStateListeners) {
      l.toolbarUndocked();
    }
  }

  public void addDockingStateListener(ToolbarDockingStateListener l) {
    dockingStateListeners.add(l);
  }

  public void removeDockingStateListener(ToolbarDockingStateListener l) {
    dockingStateListeners.remove(l);
  }

  @Override
  public JButton add(Action action) {
    // While small icons are active, the large icon is moved to the stored key before the button is
    // built, so the button falls back to the action's small icon. The action object itself is
    // changed, so other users of that action see the change.
    if (iconSize == IconSize.SMALL) {
      Object largeIcon = action.getValue(Action.LARGE_ICON_KEY);
      if (largeIcon != null) {
        action.putValue(Action.LARGE_ICON_KEY, null);
        action.putValue(LARGE_ICON_KEY_STORED, largeIcon);
      }
    }
    return super.add(action);
  }

  /**
   * Returns an edge name such as "North" when docked in a BorderLayout parent, the floating
   * dialog's location as a Point when floating, and null otherwise. The bar must have a parent.
   */
  public Object getToolbarPosition() {
    LayoutManager parentLayout = getParent().getLayout();
    if (parentLayout instanceof BorderLayout) {
      BorderLayout layout = (BorderLayout) parentLayout;
      for (String position : POSITIONS) {
        if (layout.getLayoutComponent(position) == this) {
          return position;
        }
      }
    }
    Component topComponent = getRootPane().getParent();
    if (topComponent instanceof JDialog) {
      JDialog tbd = (JDialog) topComponent;
      return new Point(tbd.getX(), tbd.getY());
    }
    return null;
  }

  public void setToolbarPosition(Object pos, Container container) {
    if (container != null) {
      for (String position : POSITIONS) {
        if (position.equals(pos)) {
          container.remove(this);
          if (pos.equals("West") || pos.equals("East")) {
            setOrientation(SwingConstants.VERTICAL);
          }
          if (pos.equals("North") || pos.equals("South")) {
            setOrientation(SwingConstants.HORIZONTAL);
          }
          container.add(this, pos);
          return;
        }
      }
    }
    // A Point only moves the floating dialog, and only while the bar is actually inside one.
    if (pos instanceof Point) {
      Component topComponent = getRootPane().getParent();
      if (topComponent instanceof JDialog) {
        JDialog tbd = (JDialog) topComponent;
        tbd.setLocation((Point) pos);
      }
    }
  }

  /**
   * At most one DisableUndockingListener is registered, and a repeated call with the same value
   * changes nothing.
   */
  public void setUndockingEnabled(boolean enableUndocking) {
    if (enableUndocking && disableUndockingListener != null) {
      removeDockingStateListener(disableUndockingListener);
      disableUndockingListener = null;
    }
    if (!enableUndocking && disableUndockingListener == null) {
      disableUndockingListener = new DisableUndockingListener();
      addDockingStateListener(disableUndockingListener);
    }
  }

  public void setIconSize(IconSize size) {
    Component[] components = getComponents();
    for (Component c : components) {
      if (c instanceof JButton) {
        JButton b = (JButton) c;
        Action a = b.getAction();
        if (a == null) {
          continue;
        }
        // SMALL parks each button action's large icon under the stored key, and LARGE restores it.
        // Buttons without an action are skipped.
        if (size == IconSize.SMALL) {
          Object largeIcon = a.getValue(Action.LARGE_ICON_KEY);
          if (largeIcon != null) {
            a.putValue(Action.LARGE_ICON_KEY, null);
            a.putValue(LARGE_ICON_KEY_STORED, largeIcon);
          }
        }
        if (size == IconSize.LARGE) {
          Object largeIcon = a.getValue(LARGE_ICON_KEY_STORED);
          if (largeIcon != null) {
            a.putValue(Action.LARGE_ICON_KEY, largeIcon);
            a.putValue(LARGE_ICON_KEY_STORED, null);
          }
        }
      }
    }
    // remember the size even when there are no buttons yet, so later added actions use it
    if (size != null) {
      iconSize = size;
    }
  }

  public IconSize getIconSize() {
    return iconSize;
  }
}
