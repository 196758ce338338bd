package de.fenbebex.eur.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.Timer;

/**
 * Answers the option panes and file choosers that a test opens, from a Swing timer, so that no
 * modal dialog waits on a person. Create and close it on the event thread.
 */
public final class DialogAnswerer implements AutoCloseable {

	private final Timer timer;
	private final int answer;
	private final File fileToChoose;
	private final List<String> messages = new ArrayList<> ();

	/**
	 * @param answer the option to choose: an index into the pane's own options if it has any,
	 * otherwise the value, e.g. {@link JOptionPane#YES_OPTION} (which is also OK)
	 * @param fileToChoose the file chosen in every file chooser, or null to leave choosers alone
	 */
	public DialogAnswerer (int answer, File fileToChoose) {
		this.answer = answer;
		this.fileToChoose = fileToChoose;
		// The timer polls every 50 ms on the event thread. It still fires while a modal dialog
		// blocks, because the modal dialog keeps handling events.
		timer = new Timer (50, e -> answerShowingDialogs ());
		timer.start ();
	}

	private void answerShowingDialogs () {
		for (Window window : Window.getWindows ()) {
			// Frames and hidden dialogs are skipped.
			if (!(window instanceof JDialog) || !window.isShowing ()) {
				continue;
			}
			JOptionPane pane = find (JOptionPane.class, window, p -> true);
			if (pane != null) {
				messages.add (String.valueOf (pane.getMessage ()));
				Object[] options = pane.getOptions ();
				// With its own options, the pane gets options[answer], so answer must be a valid
				// index into them. Otherwise the pane gets the number itself.
				pane.setValue (options != null ? options[answer] : Integer.valueOf (answer));
				// A dialog that holds an option pane is not searched for a file chooser.
				continue;
			}
			JFileChooser chooser = find (JFileChooser.class, window, c -> true);
			// With a null file, choosers stay open for the test to handle.
			if (chooser != null && fileToChoose != null) {
				chooser.setSelectedFile (fileToChoose);
				chooser.approveSelection ();
			}
		}
	}

	/** The messages of the option panes answered so far, in order. */
	public List<String> getMessages () {
		// This is the live list, not a copy; it grows while the timer runs.
		return messages;
	}

	@Override
	public void close () {
		// Until it is stopped, the timer keeps answering every dialog, including those of later
		// tests.
		timer.stop ();
	}

	/**
	 * The first component of the given type below {@code container} that matches, or null.
	 */
	public static <T extends Component> T find (Class<T> type, Container container, Predicate<T> matches) {
		return ModalAnswer.find (type, container, matches);
	}
}
