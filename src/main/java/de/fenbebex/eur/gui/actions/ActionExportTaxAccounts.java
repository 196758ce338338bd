package de.fenbebex.eur.gui.actions;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.gui.JesFileChooser;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.tools.LoggingManager;
import de.fenbebex.xmltools.AutoclosingXMLStreamWriter;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.xml.stream.XMLStreamException;

/**
 * Swing action that writes the tax account list to an XML file with the ".eut" extension, asking
 * before it overwrites and optionally keeping a "~" backup.
 */
public class ActionExportTaxAccounts extends AbstractAction {

	private static final Logger log = Logger.getLogger(ActionExportTaxAccounts.class.getName());

	private static final String CHARSET_UTF_8 = "UTF-8";

	/** Parent window. */
	private final JFrame parent;
	/** Underlying data storage. */
	private final DataCenter dataCenter;

	/**
	 * Creates an instance of this class.
	 *
	 * @param parent
	 *            Parent window
	 * @param dataCenter
	 *            Underlying data storage
	 */
	public ActionExportTaxAccounts(JFrame parent, DataCenter dataCenter) {
		super(TextPool.getString("menuExportTaxes"));
		this.parent = parent;
		this.dataCenter = dataCenter;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		JesFileChooser d = new JesFileChooser(dataCenter);
		final int choice = d.showSaveDialog(parent);
		// Only an approved dialog proceeds; choosing a directory does nothing.
		if ((JFileChooser.APPROVE_OPTION == choice) && (null != d.getSelectedFile())
				&& !d.getSelectedFile().isDirectory()) {
			// Write the file
			String filename = d.getSelectedFile().getAbsolutePath();
			log.finest("User entered filename " + filename);
			// Append file extension if user didn't
			if (!filename.endsWith(".eut")) {
				// The suffix check is case-sensitive, so "taxes.EUT" becomes "taxes.EUT.eut".
				filename += ".eut";
			}
			log.finest("Filename with extension: " + filename);
			// When user selects to overwrite an existing file, a backup file
			// may be created (depending on settings):
			File file = new File(filename);
			if (file.exists()) {
				// Ask user
				log.finest("File exists; will ask user what to do...");
				final String text = TextPool.getString("msgFileExists");
				final String heading = TextPool.getString("titleOverwriteMessage");
				final int res = JOptionPane.showConfirmDialog(parent, text, heading, JOptionPane.YES_NO_OPTION);
				// Only an explicit "Yes" overwrites; "No" or closing the dialog (CLOSED_OPTION)
				// aborts.
				if (res != JOptionPane.YES_OPTION) {
					return;
				}
				log.finest("User says: overwrite.");
			}
			File canonicalFile;
			try {
				// The canonical path is used for both the backup and the output, so a symlink or
				// relative name resolves to the same real file.
				canonicalFile = file.getCanonicalFile();
				log.finest("About to write file " + filename + " as " + canonicalFile.getCanonicalPath());
				// Create backup of most recent version
				if (SettingsManager.getInstance().doCreateBackup() && file.exists()) {
					log.finest("File exists; trying to create backup file.");
					// The backup sits beside the target with "~" appended, e.g. "/a/taxes.eut~",
					// and holds only the most recent previous version.
					File fileBackup = new File(canonicalFile.getCanonicalPath() + "~");
					if (fileBackup.exists()) {
						if (!fileBackup.delete()) {
							log.finest("Deleting the backup file failed");
						}
					}
					// Deletion or renaming can fail. If it does, the old file stays in place and
					// the write below still overwrites it.
					if (!fileBackup.exists()) {
						if (!canonicalFile.renameTo(fileBackup)) {
							log.finest("Renaming the previous file failed");
						}
					}
				}
			} catch (IOException ex) {
				LoggingManager.logException(getClass(), ex);
				JOptionPane.showMessageDialog(parent, TextPool.getString("msgFileNotAccessible"),
						TextPool.getString("titleErrorMessage"), JOptionPane.ERROR_MESSAGE);
				return;
			}

			log.finest("About to create XML stream...");
			// The writer is closed before the stream, because try-with-resources closes in reverse
			// order. A partially written file is left on disk when an error occurs.
			try (FileOutputStream fileOutputStream = new FileOutputStream(canonicalFile)) {
				try (AutoclosingXMLStreamWriter writer = AutoclosingXMLStreamWriter.createWriter(fileOutputStream)) {
					log.finest("Starting to write on XML stream...");
					// Create XML doc
					writer.writeStartDocument(CHARSET_UTF_8, "1.0"); //$NON-NLS-1$
					// Create main element
					writer.writeStartElement("eur"); //$NON-NLS-1$

					log.finest("Writing taxes...");
					// Write data
					dataCenter.getTaxAccountList().writeToXml(writer, "tax"); //$NON-NLS-1$

					// Close element
					writer.writeEndElement(); // End "eur"
					log.finest("Done writing.");
					writer.writeEndDocument();
				}
			} catch (IOException ex) {
				LoggingManager.logException(getClass(), ex);
				JOptionPane.showMessageDialog(parent, TextPool.getString("msgFileNotAccessible"),
						TextPool.getString("titleErrorMessage"), JOptionPane.ERROR_MESSAGE);
			} catch (XMLStreamException ex) {
				LoggingManager.logException(getClass(), ex);
				JOptionPane.showMessageDialog(parent, TextPool.getString("msgWriteError"),
						TextPool.getString("titleErrorMessage"), JOptionPane.ERROR_MESSAGE);
			}
		}
	}
}
