/*
 * Swing action that exports the tax list from DataCenter to a user-chosen file, adding ".eut" when
 * it is missing. The user must confirm before an existing file is overwritten, and when backups
 * are enabled in SettingsManager the previous file is first renamed with a trailing "~". The data
 * is written as UTF-8 XML inside an "eur" root element. Errors are logged and reported in a
 * dialog, and the writer and stream are always flushed and closed in finally.
 */
package de.fenbebex.eur.gui.actions;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.gui.JesFileChooser;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.tools.LoggingManager;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Exports the TaxList to a file.
 * 
 */
public class ActionExportTaxes extends AbstractAction {
	
	/**
	 * Window that owns every dialog opened by this action.
	 */
	private JFrame parent;
	
	/**
	 * The constructor.
	 * 
	 * @param parent
	 *            The gui element the dialog will be attached to.
	 */
	public ActionExportTaxes(final JFrame parent) {
		// The menu label is taken from TextPool under "menuExportTaxes".
		super(TextPool.getString("menuExportTaxes"));
		this.parent = parent;
	}
	
	public void actionPerformed(ActionEvent e) {
		
		final Logger logger = Logger.getLogger("de.fenbebex.eur.ActionExportTaxes");
		
		final JesFileChooser chooser = new JesFileChooser();
		// Anything but an approved selection ends the action.
		if (chooser.showSaveDialog(this.parent) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		
		// A null or directory selection does nothing and shows no message.
		if (chooser.getSelectedFile() != null && !chooser.getSelectedFile().isDirectory()) {
			
			String filename = chooser.getSelectedFile().getAbsolutePath();
			
			logger.finest("User entered filename " + filename);
			
			// Example: "steuer" becomes "steuer.eut"; the match is case-sensitive, so "steuer.EUT"
			// gets a second extension.
			if (!filename.endsWith(".eut")) {
				filename += ".eut"; //$NON-NLS-1$
			}
			
			logger.finest("Filename with extension: " + filename);
			
			File file = new File(filename);
			
			// The test uses the name with its extension, so the confirmation matches the file that
			// is written.
			if (file.exists()) {
				
				logger.finest("File exists; will ask user what to do..."); //$NON-NLS-1$
				
				int res = JOptionPane.showConfirmDialog(this.parent, TextPool.getString("msgFileExists"),
						TextPool.getString("titleOverwriteMessage"), JOptionPane.YES_NO_OPTION);
				
				// Only an explicit Yes overwrites; No or closing the dialog cancels.
				if (res != JOptionPane.YES_OPTION) {
					return;
				}
				
				logger.finest("User says: overwrite."); //$NON-NLS-1$
			}
			
			XMLStreamWriter writer = null;
			FileOutputStream fileOutputStream = null;
			
			try {
				
				/*
				 * Setup writer and stream
				 */

				file = file.getCanonicalFile();

				// Canonicalization above may throw IOException, which ends in the
				// inaccessible-file dialog; both the entered and the resolved path are logged.
				logger.finest("About to write file " + filename + " as " + file.getCanonicalPath());

				// Runs only when backups are on and the target exists, e.g. "steuer.eut" becomes
				// "steuer.eut~". Failed steps are just logged, and the original is then
				// overwritten.
				if (SettingsManager.getInstance().doCreateBackup() && file.exists()) {

					logger.finest("File exists; trying to create backup file."); //$NON-NLS-1$

					File fileBackup = new File(file.getCanonicalPath() + "~"); //$NON-NLS-1$
					
					// The stale backup is removed first so that the rename is not blocked by an
					// existing file.
					if (fileBackup.exists()) {
						
						if (!fileBackup.delete()) {
							logger.finest("Deleting the backup file failed"); //$NON-NLS-1$
						}
					}
					
					// Checked again so the rename is skipped when the old backup could not be
					// deleted.
					if (!fileBackup.exists()) {
						if (!file.renameTo(fileBackup)) {
							logger.finest("Renaming the previous file failed"); //$NON-NLS-1$
						}
					}
				}

				logger.finest("About to create XML stream..."); //$NON-NLS-1$

				XMLOutputFactory factory = XMLOutputFactory.newInstance();

				// Creates the file, or truncates it if it still exists.
				fileOutputStream = new FileOutputStream(file);
				
				// Must use the same encoding as declared in writeStartDocument.
				writer = factory.createXMLStreamWriter(fileOutputStream, "UTF-8"); //$NON-NLS-1$

				/*
				 * Write data to the stream
				 */
				
				logger.finest("Starting to write on XML stream..."); //$NON-NLS-1$

				writer.writeStartDocument("UTF-8", "1.0"); //$NON-NLS-1$ //$NON-NLS-2$
				
				writer.writeStartElement("eur"); //$NON-NLS-1$
				
				logger.finest("Writing taxes..."); //$NON-NLS-1$
				
				// The tax list writes its elements inside the "eur" root; an XMLStreamException
				// from it shows the write-error dialog.
				DataCenter.getInstance().getTaxList().writeToXML(writer);
				
				writer.writeEndElement();
				
				logger.finest("Done writing."); //$NON-NLS-1$
				
				writer.writeEndDocument();
				
			} catch (IOException ex) {
				
				// This is reached when resolving the path or opening the stream fails.
				LoggingManager.logException(getClass(), ex);
				
				JOptionPane.showMessageDialog(this.parent, TextPool.getString("msgFileNotAccessible"),
						TextPool.getString("titleErrorMessage"), JOptionPane.ERROR_MESSAGE);
				
			} catch (XMLStreamException ex) {
				
				LoggingManager.logException(getClass(), ex);
				
				JOptionPane.showMessageDialog(this.parent, TextPool.getString("msgWriteError"),
						TextPool.getString("titleErrorMessage"), JOptionPane.ERROR_MESSAGE);
				
			} finally {
				
				/*
				 * Ensure it is flushed and closed.
				 */

				if (writer != null) {
					// The writer is closed before the stream so its buffered XML is pushed out;
					// closing the writer leaves the underlying stream open.
					try {
						writer.flush();
						writer.close();
					} catch (XMLStreamException ex) {
						// nothing to do...
					}
				}

				// Close failures are ignored and reported to nobody.
				if (fileOutputStream != null) {
					try {
						fileOutputStream.flush();
						fileOutputStream.close();
					} catch (IOException ex) {
						// nothing to do...
					}
				}
			}
		}
	}
}
