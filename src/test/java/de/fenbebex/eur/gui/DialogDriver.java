package de.fenbebex.eur.gui;

import static org.junit.Assert.assertNotNull;

import de.fenbebex.guitools.StandardButtonLabel;

import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.Timer;

/**
 * Works the modal dialogs that a test opens, from Swing timers: each handler runs once, on the
 * first showing dialog that matches. A handler that fails closes its dialog, and {@link #close()}
 * throws the failure, so that no test waits on a dialog. Create and close it on the event thread.
 */
public final class DialogDriver implements AutoCloseable {

	private final List<Timer> timers = new ArrayList<> ();
	private Throwable failure;

	/**
	 * Runs {@code handler} once on the first showing dialog that {@code which} accepts. If none
	 * shows within 20 seconds, every showing dialog is closed and the test fails.
	 */
	public void on (Predicate<JDialog> which, Consumer<JDialog> handler) {
		// The deadline is 20 seconds from now.
		long end = System.currentTimeMillis () + 20000;
		// The listener is added after the timer is created, because the lambda has to refer to the
		// timer to stop it.
		Timer timer = new Timer (50, null);
		timer.addActionListener (e -> {
			if (System.currentTimeMillis () > end) {
				timer.stop ();
				// Only the first failure is kept; close() throws that one.
				failure = failure == null ? new AssertionError ("expected dialog did not show") : failure;
				// Closing every showing dialog makes the blocked modal call return, so the test
				// reaches close() and fails instead of hanging.
				for (Window window : Window.getWindows ()) {
					if (window instanceof JDialog && window.isShowing ()) {
						window.dispose ();
					}
				}
				return;
			}
			for (Window window : Window.getWindows ()) {
				if (window instanceof JDialog && window.isShowing () && which.test ((JDialog) window)) {
					// The timer stops before the handler runs. A handler that opens a nested modal
					// dialog keeps the event loop running, and this timer would otherwise match
					// the same dialog again.
					timer.stop ();
					try {
						handler.accept ((JDialog) window);
					} catch (Throwable t) {
						failure = failure == null ? t : failure;
						// The failing dialog is disposed so that the modal call that opened it
						// returns.
						window.dispose ();
					}
					return;
				}
			}
		});
		timers.add (timer);
		timer.start ();
	}

	@Override
	public void close () throws Exception {
		// Timers whose dialog never showed would otherwise go on polling.
		timers.forEach (Timer::stop);
		// Exceptions are rethrown as they are, and any other failure is thrown as an Error.
		if (failure instanceof Exception) {
			throw (Exception) failure;
		}
		if (failure != null) {
			throw (Error) failure;
		}
	}

	public static Predicate<JDialog> titled (String title) {
		return dialog -> title.equals (dialog.getTitle ());
	}

	/** Clicks the button with the given text below {@code container}; OK if text is null. */
	public static void press (Container container, String text) {
		// Null stands for the OK button of the standard labels.
		String label = text == null ? StandardButtonLabel.OK.toString () : text;
		JButton button = DialogAnswerer.find (JButton.class, container, b -> label.equals (b.getText ()));
		// If the button is missing, the failure message names the label that was looked for.
		assertNotNull (label, button);
		button.doClick ();
	}

	/** The text fields below {@code container}, in the order of the component tree. */
	public static List<JTextField> textFields (Container container) {
		return ModalAnswer.findAll (JTextField.class, container);
	}

	/** The item of the menu bar's menu {@code menuKey} whose text is {@code itemKey}, both text keys. */
	public static JMenuItem menuItem (JFrame window, String menuKey, String itemKey) {
		for (int i = 0; i < window.getJMenuBar ().getMenuCount (); i++) {
			JMenu menu = window.getJMenuBar ().getMenu (i);
			// getMenu returns null for menu bar entries that are not menus.
			if (menu != null && TextPool.getString (menuKey).equals (menu.getText ())) {
				for (int j = 0; j < menu.getItemCount (); j++) {
					JMenuItem item = menu.getItem (j);
					if (item != null && TextPool.getString (itemKey).equals (item.getText ())) {
						return item;
					}
				}
			}
		}
		throw new AssertionError ("no menu item " + itemKey);
	}
}
