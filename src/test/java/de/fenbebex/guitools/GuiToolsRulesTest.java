/*
 * Checks two Swing helpers on the event thread. The first test fills a JTaglistPanel with tag
 * counts and types into its text field in a shown frame. It then reads the items of the visible
 * popup whose invoker is that field, found by a recursive depth-first walk of the component tree.
 * The second test checks that a ListManager controller which vetoes removing an item disables the
 * remove action while that item is selected.
 */
package de.fenbebex.guitools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.fenbebex.guitools.taglist.JTaglistPanel;
import de.fenbebex.tools.ObjectCounter;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Rules of the Swing helpers that the receipt inputs and list dialogs rest on.
 */
public class GuiToolsRulesTest {

	/**
	 * The tag entry of a receipt input offers the most used tags when more tags match than the
	 * popup shows (10).
	 */
	@Test
	public void tagPopupOffersTheMostUsedTags () throws Exception {
		// Ten tags counted once and ten counted five times; all twenty match, so all 10 popup
		// places should go to the often tags.
		ObjectCounter<String> counts = new ObjectCounter<> ();
		for (int i = 0; i < 10; i++) {
			counts.inc ("rare" + i);
			for (int n = 0; n < 5; n++) {
				counts.inc ("often" + i);
			}
		}
		JTaglistPanel panel = new JTaglistPanel ();
		panel.setFrequencyData (counts);
		JFrame frame = new JFrame ();
		List<String> offered = new ArrayList<> ();
		try {
			SwingUtilities.invokeAndWait (() -> {
				frame.add (panel);
				// The frame must be shown so the popup can appear for the text field.
				frame.pack ();
				frame.setVisible (true);
				// typing "e" matches every tag
				JTextField editor = find (panel, JTextField.class);
				editor.setText ("e");
				// The popup may sit in its own window, so every open window is searched.
				for (Window w : Window.getWindows ()) {
					JPopupMenu popup = find (w, JPopupMenu.class);
					if (popup != null && popup.isVisible () && popup.getInvoker () == editor) {
						for (Component c : popup.getComponents ()) {
							offered.add (((JMenuItem) c).getText ());
						}
						// Hidden so that it does not stay open after the test.
						popup.setVisible (false);
					}
				}
			});
		} finally {
			// Disposed on the event thread even when a check inside fails.
			SwingUtilities.invokeAndWait (frame::dispose);
		}
		assertEquals (10, offered.size ());
		for (String tag : offered) {
			assertEquals (tag, true, tag.startsWith ("often"));
		}
	}

	/**
	 * Depth-first search that returns the first component of the type, c itself included, or null
	 * when there is none.
	 */
	private static <T extends Component> T find (Component c, Class<T> type) {
		if (type.isInstance (c)) {
			return type.cast (c);
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents ()) {
				T found = find (child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void aListControllerVetoesRemovingAnItem () throws Exception {
		SwingUtilities.invokeAndWait (() -> {
			ListManager<String> manager = new ListManager<> (List.of ("fest", "frei"));
			manager.addController (manager.new Controller () {
				@Override
				protected boolean mayBeRemoved (int index, String item) {
					return !item.equals ("fest");
				}
			});
			// The list component is a scroll pane whose viewport view is the JList.
			JList<?> list = (JList<?>) ((JScrollPane) manager.getListComponent ()).getViewport ().getView ();
			list.setSelectedIndex (0);
			// Index 0 is fest, which the controller forbids removing.
			assertFalse (manager.getRemoveAction ().isEnabled ());
			list.setSelectedIndex (1);
			assertTrue (manager.getRemoveAction ().isEnabled ());
		});
	}
}
