/*
 * Builds a menu of 30 items and attaches a MenuScroller with one fixed item at the top, one at the
 * bottom and five scrolling items between them. It then checks which items the popup holds when
 * shown, after one wheel event, and after hiding.
 */
package de.fenbebex.guitools.menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.event.MouseWheelEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.junit.Test;

public class MenuScrollerTest {

	@Test
	public void fixedItemsStayWhileTheOthersScroll () {
		JMenu menu = new JMenu ("menu");
		JMenuItem[] items = new JMenuItem[30];
		for (int i = 0; i < items.length; i++) {
			items[i] = menu.add (new JMenuItem ("item " + i));
		}
		MenuScroller scroller = new MenuScroller (menu);
		scroller.setTopFixedCount (1);
		scroller.setBottomFixedCount (1);
		scroller.setScrollCount (5);
		JPopupMenu popup = menu.getPopupMenu ();
		PopupMenuEvent event = new PopupMenuEvent (popup);

		// The popup listeners are called directly, so the scroller lays out its items without a
		// window being shown.
		for (PopupMenuListener l : popup.getPopupMenuListeners ()) {
			l.popupMenuWillBecomeVisible (event);
		}
		List<Component> shown = Arrays.asList (popup.getComponents ());
		assertSame (items[0], shown.get (0));
		assertSame (items[29], shown.get (shown.size () - 1));
		assertTrue (shown.contains (items[1]));
		// Item 0 is fixed at the top, followed by the five scrolling items 1 to 5, then item 29
		// fixed at the bottom, so item 6 is not in the popup.
		assertFalse (shown.contains (items[6]));

		// A wheel rotation of 3 downward moves the window of five by three, to items 4 to 8, so
		// item 3 leaves and item 8 appears.
		popup.dispatchEvent (new MouseWheelEvent (popup, MouseWheelEvent.MOUSE_WHEEL, 0, 0, 1, 1, 0, false,
				MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 3));
		shown = Arrays.asList (popup.getComponents ());
		assertSame (items[0], shown.get (0));
		assertSame (items[29], shown.get (shown.size () - 1));
		assertFalse (shown.contains (items[3]));
		assertTrue (shown.contains (items[8]));

		for (PopupMenuListener l : popup.getPopupMenuListeners ()) {
			l.popupMenuWillBecomeInvisible (event);
		}
		// Hiding puts back all 30 items in their first order.
		assertEquals (Arrays.asList ((Component[]) items), Arrays.asList (popup.getComponents ()));
	}
}
