package de.fenbebex.guitools.components;

import de.fenbebex.guitools.GuiTools;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentListener;

/**
 * A component that allows the user to select a folder (or to change a displayed folder). The panel contains a text field displaying
 * the currently chosen folder, and there is a "Browse" button which let the user enter a new folder using a file chooser dialog.
 * <p>
 * The initial directory (for the file chooser dialog) is that of the text field, i.e. the folder passed in the constructor.
 * After entering a folder in the file chooser, the new folder becomes the initial folder.
 */
public class FolderPanel extends JPanel {

	private final JTextField folderInput = new JTextField();

	private final JButton browseButton;
	
	/**
	 * Creates a GUI component with a button and a text field to enter a folder.
	 * The button opens a sub-dialog with a folder chooser.
	 * @param leftComponent An optional additional component that is put on the left side. If this argument is not given then there is no additional left side component.
	 * @param directory The folder to display initially (the folder origin for the *Browse* button).
	 * @param title The title for the *Browse* button.
	 */
	public FolderPanel(JComponent leftComponent, File directory, String title) {
		// The horizontal gap of 10 pixels separates the left component, the text field and the
		// button; the text field takes all remaining width in the center.
		setLayout(new BorderLayout(10, 0));
		if(leftComponent!=null) {
			add(BorderLayout.WEST, leftComponent);
		}		
		add(BorderLayout.CENTER, folderInput);
		// The browse button is created after the text field exists because it is wired to that
		// field; the second constructor relies on this field being assigned here.
		browseButton = GuiTools.getFolderBrowseButton(this, folderInput, directory, title);
		add(BorderLayout.EAST, browseButton);
		// A null directory fails here with a NullPointerException, after the button was already
		// built from it.
		folderInput.setText(directory.getAbsolutePath());
	}

	/**
	 * Creates a GUI component with a button and a text field to enter a folder.
	 * The button opens a sub-dialog with a folder chooser.
	 * @param leftComponent An optional additional component that is put on the left side. If this argument is not given then there is no additional left side component.
	 * @param directory The folder to display initially (the folder origin for the *Browse* button).
	 * @param title The title for the *Browse* button.
	 * @param buttonText The button text.
	 */
	public FolderPanel(JComponent leftComponent, File directory, String title, String buttonText) {
		this(leftComponent, directory, title);
		// Runs after the delegated constructor, so it replaces whatever text the browse button was
		// given there.
		browseButton.setText(buttonText);
	}

	/**
	 * Get the current folder name.
	 * @return The name of the folder.
	 */
	public String getFolderName() {
		// Returns the raw text of the field, so it may name a folder that does not exist or be
		// empty if the user cleared it.
		return folderInput.getText();
	}

	/**
	 * Adds a document listener to folder input text field.
	 * @param l The listener.
	 */
	public void addDocumentListener(DocumentListener l) {
		// The listener is attached to the current document; if the field's document is replaced
		// later, listeners added here stay on the old one.
		folderInput.getDocument().addDocumentListener(l);
	}

	/**
	 * Removes a document listener from the folder input text field.
	 * @param l The listener.
	 */
	public void removeDocumentListener(DocumentListener l) {
		folderInput.getDocument().removeDocumentListener(l);
	}

	@Override
	public void setEnabled(boolean enabled) {
		folderInput.setEnabled(enabled);
		browseButton.setEnabled(enabled);
	}
}
