package de.fenbebex.eur.gui;

import de.fenbebex.guitools.StandardButtonLabel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Answers the next window of a given type that shows up, from a Swing timer, so a test can go
 * through modal dialogs one by one, each answer with its own steps. Register an answer on the event
 * thread before the step that opens the window. A failure inside an answer closes the window and
 * is thrown again by {@link #check()}.
 */
public final class ModalAnswer<W extends Window> {

	/**
	 * 400 ticks of 50 ms give a window 20 seconds to appear before the answer gives up.
	 */
	private static final int MAX_TICKS = 400;

	private final Timer timer;
	private final List<Window> before;
	private Throwable failure;
	private boolean answered;
	private String message;
	private int ticks;

	private ModalAnswer (Class<W> type, Predicate<W> which, Consumer<W> how) {
		// Windows open at registration are never answered, so an older window of the same type is
		// not mistaken for the next one.
		before = Arrays.asList (Window.getWindows ());
		timer = new Timer (50, null);
		timer.addActionListener (e -> {
			// Past the limit the timer stops quietly; check then reports that no window showed up.
			if (++ticks > MAX_TICKS) {
				timer.stop ();
				return;
			}
			for (Window window : Window.getWindows ()) {
				if (type.isInstance (window) && window.isShowing () && !before.contains (window) && which.test (type.cast (window))) {
					// Stopped before answering, because an answer that opens a nested modal dialog
					// keeps events running and the timer would answer the same window again.
					timer.stop ();
					answered = true;
					// The message is taken before the answer closes the pane.
					JOptionPane pane = find (JOptionPane.class, window, p -> true);
					if (pane != null) {
						message = String.valueOf (pane.getMessage ());
					}
					try {
						how.accept (type.cast (window));
					} catch (Throwable t) {
						failure = t;
						// Closing the window lets the modal call that opened it return, so the
						// test fails instead of hanging.
						window.dispose ();
					}
					return;
				}
			}
		});
		timer.start ();
	}

	/** Answers the next window of {@code type} with {@code how}. */
	public static <W extends Window> ModalAnswer<W> next (Class<W> type, Consumer<W> how) {
		return new ModalAnswer<> (type, w -> true, how);
	}

	/** Answers the next option pane with {@code option} (e.g. {@link JOptionPane#YES_OPTION}). */
	public static ModalAnswer<JDialog> option (int option) {
		// Only dialogs holding an option pane match; setting the value closes the pane with that
		// option.
		return new ModalAnswer<> (JDialog.class, d -> find (JOptionPane.class, d, p -> true) != null,
				d -> find (JOptionPane.class, d, p -> true).setValue (Integer.valueOf (option)));
	}

	/** Throws what went wrong in the answer, or fails if the window never showed. */
	public void check () {
		// Unchecked failures come back unchanged; checked ones are wrapped.
		if (failure instanceof RuntimeException) {
			throw (RuntimeException) failure;
		}
		if (failure instanceof Error) {
			throw (Error) failure;
		}
		if (failure != null) {
			throw new IllegalStateException (failure);
		}
		if (!answered) {
			throw new AssertionError ("no window to answer showed up");
		}
	}

	/** The message of the option pane that was answered, or null. */
	public String getMessage () {
		return message;
	}

	/** Clicks the button (or menu item) below {@code container} whose text starts with {@code text}. */
	public static void click (Container container, String text) {
		AbstractButton button = find (AbstractButton.class, container, b -> b.getText () != null && b.getText ().startsWith (text));
		if (button == null) {
			throw new AssertionError ("no button " + text);
		}
		button.doClick ();
	}

	/** Clicks OK in a StandardDialog. */
	public static void ok (Container dialog) {
		click (dialog, StandardButtonLabel.OK.toString ());
	}

	/** The first component of {@code type} below {@code container} that matches, or null. */
	public static <T extends Component> T find (Class<T> type, Container container, Predicate<T> matches) {
		List<T> all = findAll (type, container);
		return all.stream ().filter (matches).findFirst ().orElse (null);
	}

	/** All components of {@code type} below {@code container}, in tree order; popup menus included. */
	public static <T extends Component> List<T> findAll (Class<T> type, Container container) {
		List<T> result = new ArrayList<> ();
		// A JMenu keeps its items in its popup, not among its own components, so they are reached
		// through getMenuComponents.
		Component[] children = container instanceof javax.swing.JMenu
				? ((javax.swing.JMenu) container).getMenuComponents () : container.getComponents ();
		for (Component c : children) {
			if (type.isInstance (c)) {
				result.add (type.cast (c));
			}
			if (c instanceof Container) {
				result.addAll (findAll (type, (Container) c));
			}
		}
		return result;
	}

	/** Runs {@code step} on the event thread and waits for it, also when it opens modal dialogs. */
	public static void onEventThread (Runnable step) throws Exception {
		// invokeAndWait throws an Error when called on the event thread itself, so this must be
		// called from the test thread.
		SwingUtilities.invokeAndWait (step);
	}
}
