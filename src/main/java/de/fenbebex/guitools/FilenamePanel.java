package de.fenbebex.guitools;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;

/**
 * Panel mit Eingabefeld für einen Dateinamen und einem Feld für ein weiteres, zusätzliches Control links. Der eingegebene
 * Pfad besteht aus einem Textfeld, in dem der Pfad eingetragten wird oder durch ein Dateiauswahldialog erzeugt werden
 * kann. Maximal sind dann genau drei Controls vorhanden (optionales Control links, Textfeld in der Mitte und
 * Auswahldialog-Button rechts). Die Klasse übernimmt die Verwaltung eines Datenauswahl-Dialogs.
 *
 */
@SuppressWarnings("serial")
public class FilenamePanel extends JPanel {

	private JTextField filenameInput;
	private JButton browseButton;

	/**
	 * Initialisiert das Panel.
	 *
	 * @param leftComponent
	 *            ein optionales erweiterndes Control links im Panel
	 * @param filter
	 *            der zu verwendende Dateityp-Filter
	 * @param directory
	 *            das Startverzeichnis
	 */
	public FilenamePanel(final JComponent leftComponent, FileFilter filter, File directory) {
		// Layout is WEST for the optional control, CENTER for the text field, which takes the
		// extra width, and EAST for the browse button, with a 10 px horizontal gap.
		super();

		filenameInput = new JTextField();

		setLayout(new BorderLayout(10, 0));
		if (leftComponent != null)
			add(BorderLayout.WEST, leftComponent);
		add(BorderLayout.CENTER, filenameInput);

		// The browse button writes the chosen file's canonical path into filenameInput.
		browseButton = GuiTools.getBrowseButton(this, filenameInput, filter, directory);
		add(BorderLayout.EAST, browseButton);
	}

	/**
	 * Initialisiert das Panel.
	 *
	 * @param leftComponent
	 *            ein optionales erweiterndes Control links im Panel
	 * @param filter
	 *            der zu verwendende Dateityp-Filter
	 * @param directory
	 *            das Startverzeichnis
	 * @param buttonText
	 *            der Beschriftungstext des Buttons
	 */
	public FilenamePanel(final JComponent leftComponent, FileFilter filter, File directory, String buttonText) {
		this(leftComponent, filter, directory);
		// Any text set before this point is replaced.
		browseButton.setText(buttonText);
	}

	/**
	 * Liefert den im Panel eingestellten Dateinamen.
	 *
	 * @return der Dateiname
	 */
	public String getFilename() {
		return filenameInput.getText();
	}

	/**
	 * Fügt dem Dateinamen-Feld einen DocumentListener hinzu.
	 *
	 * @param l
	 *            der hinzuzufügende DocumentListener
	 */
	public void addDocumentListener(DocumentListener l) {
		filenameInput.getDocument().addDocumentListener(l);
	}

	/**
	 * Entfernt den DocumentListener vom Dateinamen-Feld.
	 *
	 * @param l
	 *            der zu entfernende DocumentListener
	 */
	public void removeDocumentListener(DocumentListener l) {
		filenameInput.getDocument().removeDocumentListener(l);
	}

	/**
	 * Enables or disables the whole component.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		// Only the field and the button are switched; the optional left component and this panel's
		// own enabled state stay unchanged.
		filenameInput.setEnabled(enabled);
		browseButton.setEnabled(enabled);
	}
}
