package de.fenbebex.guitools.menus;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Limits a long menu or popup menu to a number of visible items, with arrows above and below them
 * that scroll the items while the mouse rests on them (the mouse wheel scrolls too). A number of
 * items at the top and at the bottom stay fixed and do not scroll.
 * <p>
 * The menu keeps its items as they are while it is closed: the scroll view is built each time the
 * menu opens and taken down when it closes, so the menu may be filled anew at any time.
 */
public class MenuScroller {
	private static final int DEFAULT_SCROLL_COUNT = 15;
	private static final int DEFAULT_INTERVAL = 125;

	private final JPopupMenu menu;
	private int scrollCount;
	private int topFixedCount;
	private int bottomFixedCount;
	private final ScrollArrow upArrow;
	private final ScrollArrow downArrow;
	/** All items of the menu while the scroll view is shown, else null. */
	private Component[] menuItems;
	/** Index in menuItems of the first item shown in the scrolling part. */
	private int firstIndex;

	/**
	 * Sets a scroller with the given counts and scroll interval (in ms) on a menu.
	 */
	public static MenuScroller setScrollerFor (JMenu menu, int scrollCount, int interval, int topFixedCount, int bottomFixedCount) {
		return new MenuScroller (menu.getPopupMenu (), scrollCount, interval, topFixedCount, bottomFixedCount);
	}

	/**
	 * Sets a scroller that shows the given number of items on a popup menu.
	 */
	public static MenuScroller setScrollerFor (JPopupMenu menu, int scrollCount) {
		return new MenuScroller (menu, scrollCount, DEFAULT_INTERVAL, 0, 0);
	}

	/**
	 * Sets a scroller showing 15 items, with no fixed items, on a menu.
	 */
	public MenuScroller (JMenu menu) {
		this (menu.getPopupMenu (), DEFAULT_SCROLL_COUNT, DEFAULT_INTERVAL, 0, 0);
	}

	private MenuScroller (JPopupMenu menu, int scrollCount, int interval, int topFixedCount, int bottomFixedCount) {
		this.menu = menu;
		this.scrollCount = scrollCount;
		this.topFixedCount = topFixedCount;
		this.bottomFixedCount = bottomFixedCount;
		upArrow = new ScrollArrow (true, interval);
		downArrow = new ScrollArrow (false, interval);
		menu.addPopupMenuListener (new PopupMenuListener () {
			@Override
			public void popupMenuWillBecomeVisible (PopupMenuEvent e) {
				showScrollView ();
			}

			@Override
			public void popupMenuWillBecomeInvisible (PopupMenuEvent e) {
				restoreMenuItems ();
			}

			@Override
			public void popupMenuCanceled (PopupMenuEvent e) {
				restoreMenuItems ();
			}
		});
		// The wheel only scrolls while the scroll view is shown. A positive rotation moves the
		// items down by that many steps.
		menu.addMouseWheelListener (e -> {
			if (menuItems != null) {
				scroll (e.getWheelRotation ());
			}
		});
	}

	/**
	 * These counts are read when the menu next opens, since the view is rebuilt each time.
	 */
	public void setTopFixedCount (int topFixedCount) {
		this.topFixedCount = topFixedCount;
	}

	public void setBottomFixedCount (int bottomFixedCount) {
		this.bottomFixedCount = bottomFixedCount;
	}

	public void setScrollCount (int scrollCount) {
		this.scrollCount = scrollCount;
	}

	private void showScrollView () {
		// Any view left from an earlier opening is taken down first, so menuItems never holds the
		// arrows or separators.
		restoreMenuItems ();
		Component[] items = menu.getComponents ();
		// With too few items the menu is shown as it is. For example, 20 items with 2 top, 3
		// bottom and 15 to show leave exactly 15, so no arrows appear.
		if (items.length - topFixedCount - bottomFixedCount <= scrollCount) {
			return;
		}
		menuItems = items;
		firstIndex = topFixedCount;
		refreshMenu ();
	}

	private void restoreMenuItems () {
		upArrow.stop ();
		downArrow.stop ();
		if (menuItems != null) {
			Component[] items = menuItems;
			menuItems = null;
			// The items go back in their first order, and the arrows and separators are dropped.
			menu.removeAll ();
			for (Component item : items) {
				menu.add (item);
			}
		}
	}

	/**
	 * Moves the scrolling part by the given number of items, down for positive numbers.
	 */
	private void scroll (int by) {
		// With 30 items, 2 top, 3 bottom and 15 shown, the first index stays between 2 and 12. The
		// last window is therefore items 12 to 26.
		int lastFirstIndex = menuItems.length - bottomFixedCount - scrollCount;
		int newFirstIndex = Math.max (topFixedCount, Math.min (lastFirstIndex, firstIndex + by));
		if (newFirstIndex != firstIndex) {
			firstIndex = newFirstIndex;
			refreshMenu ();
			// The menu is packed because the newly shown items may need a different width.
			menu.pack ();
		}
	}

	private void refreshMenu () {
		menu.removeAll ();
		for (int i = 0; i < topFixedCount; i++) {
			menu.add (menuItems[i]);
		}
		if (topFixedCount > 0) {
			// The separators exist only in the scroll view and vanish with restoreMenuItems.
			menu.addSeparator ();
		}
		menu.add (upArrow);
		for (int i = firstIndex; i < firstIndex + scrollCount; i++) {
			menu.add (menuItems[i]);
		}
		menu.add (downArrow);
		if (bottomFixedCount > 0) {
			menu.addSeparator ();
		}
		for (int i = menuItems.length - bottomFixedCount; i < menuItems.length; i++) {
			menu.add (menuItems[i]);
		}
		// An arrow is greyed out at its end of the list. scrollBy checks isEnabled, so a disabled
		// arrow also stops scrolling.
		upArrow.setEnabled (firstIndex > topFixedCount);
		downArrow.setEnabled (firstIndex + scrollCount < menuItems.length - bottomFixedCount);
		menu.revalidate ();
		menu.repaint ();
	}

	/**
	 * An arrow that scrolls the menu while the mouse rests on it, and by one item on a click.
	 * It is not a menu item, so a click does not close the menu.
	 */
	private class ScrollArrow extends JLabel {
		/**
		 * The timer repeats while the mouse rests on the arrow. restoreMenuItems stops it when the
		 * menu closes.
		 */
		private final Timer timer;

		ScrollArrow (boolean up, int interval) {
			super (new ArrowIcon (up), SwingConstants.CENTER);
			int direction = up ? -1 : 1;
			timer = new Timer (interval, e -> scrollBy (direction));
			addMouseListener (new MouseAdapter () {
				@Override
				public void mouseEntered (MouseEvent e) {
					timer.start ();
				}

				@Override
				public void mouseExited (MouseEvent e) {
					timer.stop ();
				}

				@Override
				public void mousePressed (MouseEvent e) {
					// The timer is already running from mouseEntered, so a press adds one
					// immediate step on top of it.
					scrollBy (direction);
				}
			});
		}

		private void scrollBy (int direction) {
			if (isEnabled () && menuItems != null) {
				scroll (direction);
			}
		}

		void stop () {
			timer.stop ();
		}
	}

	/**
	 * A small triangle pointing up or down, greyed out when its label is disabled.
	 */
	private static class ArrowIcon implements Icon {
		private static final int WIDTH = 11;
		private static final int HEIGHT = 7;
		private final boolean up;

		ArrowIcon (boolean up) {
			this.up = up;
		}

		@Override
		public void paintIcon (Component c, Graphics g, int x, int y) {
			// A disabled arrow is drawn in a darker shade of the background, not in the
			// foreground.
			g.setColor (c.isEnabled () ? c.getForeground () : c.getBackground ().darker ());
			int top = up ? y + HEIGHT - 1 : y;
			int tip = up ? y : y + HEIGHT - 1;
			// With WIDTH 11 and HEIGHT 7, the base spans x to x + 10 on one row, and the tip is at
			// x + 5 on the row six pixels away.
			g.fillPolygon (new int[] { x, x + WIDTH - 1, x + WIDTH / 2 }, new int[] { top, top, tip }, 3);
		}

		@Override
		public int getIconWidth () {
			return WIDTH;
		}

		@Override
		public int getIconHeight () {
			return HEIGHT;
		}
	}
}
