package de.fenbebex.eur.gui.actions;

import de.fenbebex.eur.data.DirectoryManager;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.guitools.ActionForLambda;
import de.fenbebex.guitools.dialogs.SimpleTextDisplayDialog;
import de.fenbebex.tools.io.StreamTools;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Action that opens a dialog to display the errors file, if any.
 */
public class ActionDisplayErrorsFile extends AbstractAction {

	// Only show up to 50kB
	private static final int MAX_DISPLAY_SIZE = 50 * 1024;

	private final JFrame parent;
	private SimpleTextDisplayDialog displayDialog;

	/**
	 * Create the action.
	 * @param parent The parent of the dialog for modality.
	 */
	public ActionDisplayErrorsFile(JFrame parent) {
		super(TextPool.getString("buttonDisplayErrorsFile"));
		this.parent = parent;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String errorsFileContents = getErrorsFileContents();
		List<Action> extraActions = new ArrayList<>();
		extraActions.add(getDeleteAction());
		Optional<Action> emailAction = getEmailAction();
		if (emailAction.isPresent()) {
			extraActions.add(emailAction.get());
		}
		// The dialog shows the text as HTML, so line breaks become <br> tags.
		displayDialog = new SimpleTextDisplayDialog(parent, TextPool.getString("titleDisplayErrorsFile"), errorsFileContents.replace("\n", "<br>"), extraActions.toArray(new Action[0]));
		displayDialog.setVisible(true);
	}

	/**
	 * Create the action for deleting the errors file.
	 * @return Action to delete the errors file.
	 */
	private Action getDeleteAction() {
		Action deleteAction = new ActionForLambda(TextPool.getString("buttonDeleteErrorsFile"), this::deleteErrorsFile);
		return deleteAction;
	}

	/**
	 * Create the action for sending the contents of the errors file by email, if the current platform supports "Mailto:" URIs.
	 * If not, this action will be empty.
	 * @return Action for sending the contents of the errors file by email, or an empty optional if the "Mailto:" URI is not supported by the current platform.
	 */
	private Optional<Action> getEmailAction() {
		// The mail button is only offered when the desktop API supports MAIL, so sendErrorsFile
		// can call getDesktop().mail.
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.MAIL)) {
			Action emaildeleteAction = new ActionForLambda(TextPool.getString("msgErrorsFileSendByMail"), this::sendErrorsFile);
			return Optional.of(emaildeleteAction);
		}
		return Optional.empty();
	}

	/**
	 * Return the contents of the errors file.
	 * @return Contents of the file if the file is non-empty, a "file empty" message otherwise.
	 */
	private String getErrorsFileContents() {
		// Reads only the last MAX_DISPLAY_SIZE bytes, so a large file shows only its newest part.
		String errorsFileContents = StreamTools.tail(new File(DirectoryManager.ERRORS_FILE_NAME), MAX_DISPLAY_SIZE);
		// An empty string, whether from an empty or a missing file, is replaced by a message text.
		if (errorsFileContents.isEmpty()) {
			errorsFileContents = TextPool.getString("textErrorsFileEmpty");
		}
		return errorsFileContents;
	}

	/**
	 * Deletes the errors file after confirmation by the user.
	 */
	private void deleteErrorsFile() {
		int result = JOptionPane.showConfirmDialog(parent, TextPool.getString("msgErrorsFileReallyDelete"),
				TextPool.getString("buttonDeleteErrorsFile"), JOptionPane.YES_NO_OPTION);
		if (result == JOptionPane.YES_OPTION) {
			File f = new File(DirectoryManager.ERRORS_FILE_NAME);
			if (f.delete()) {
				// Closes the display dialog only after a successful delete. The content it shows
				// is out of date at that point.
				displayDialog.dispose();
			} else {
				JOptionPane.showMessageDialog(parent, TextPool.getString("msgErrorsFileCouldNotDelete"), TextPool.getString("buttonDeleteErrorsFile"),
						JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Sends the contents of the error file to a fixed email address using the platform's email application.
	 */
	private void sendErrorsFile() {
		try {
			// URLEncoder turns spaces into '+', which mail URIs would keep as a literal character.
			// Replacing it with %20 keeps the spaces in the body.
			URI uri = new URI("mailto:" + "support@bugreports.example" + "?subject=" + "Jes-Fehlermeldung" + "&body=" + URLEncoder.encode(getErrorsFileContents(), "UTF-8").replace("+", "%20"));
			Desktop.getDesktop().mail(uri);
		} catch (Exception exception) {
			// Failures are only printed, so the user sees no message if the mail client cannot be
			// opened.
			exception.printStackTrace();
		}
	}

}
