/*
 * Imports a tax list from a user-chosen file into the shared DataCenter. A file chooser filtered
 * to tax files picks the file. A FileContext supplies its XML data, which a StAX reader scans
 * until a "taxlist" start element; that element is handed to TaxList.readFromXML. Read errors end
 * in an error dialog. Otherwise the user confirms the number of settings read before the list goes
 * to DataCenter.setTaxList, or is told that no list was found.
 */
package de.fenbebex.eur.gui.actions;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.FileContext;
import de.fenbebex.eur.data.FilenameExtensions;
import de.fenbebex.eur.data.TaxList;
import de.fenbebex.eur.gui.JesFileChooser;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.xmltools.XmlTools;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Import of tax settings.
 * 
 */
public class ActionImportTaxSettings extends AbstractAction {

	/**
	 * Owner frame of the file chooser and of every message and confirm dialog this action shows.
	 */
	private Frame parent;
	
	/**
	 * Sets the parent for dialogs and name of the action
	 * @param parent The parent for dialogs
	 */
	public ActionImportTaxSettings(Frame parent) {
		super(TextPool.getString("buttonImport"));
		this.parent = parent;
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// open file chooser and wait for whether a file was selected
		// only when a valid filename is given then proceed
		JesFileChooser fileChooser = new JesFileChooser();
		fileChooser.setFileFilter(FilenameExtensions.fileFilterTaxFiles);
		if(fileChooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
			String filename = fileChooser.getSelectedFile().getAbsolutePath();

			// The reader and stream references are declared outside the try so that the finally
			// block can close whatever was opened before a failure.
			if(filename != null) {
				Logger logger = Logger.getLogger("de.fenbebex.eur.ActionImportTaxSettings");
				
				TaxList newTaxList = null;
		
				XMLStreamReader reader = null;
				Reader xmlReaderFromFileContext = null;
				FileInputStream fileInputStream = null;
				
				try {
					FileContext context = new FileContext(filename);
					xmlReaderFromFileContext = context.getXMLDataStream();
					XMLInputFactory inputFactory = XMLInputFactory.newInstance();
					// do not resolve external entities of the imported file
					inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
					reader = inputFactory.createXMLStreamReader(xmlReaderFromFileContext);
					
					// Walks through every event of the document; each matching "taxlist" element
					// overwrites newTaxList, so with several such elements the last one read is
					// kept.
					do {
						if(reader.hasName() && reader.isStartElement() &&
							(XmlTools.isStartElement(reader, "taxlist"))) {
							logger.finer("Found tax list");
							newTaxList = TaxList.readFromXML(reader);
						}
						// Stops at the end of the document; otherwise it advances one event so
						// that the next pass tests a new position.
						if(reader.hasNext()) reader.next(); else break;
					} while(true);
				} catch(FileNotFoundException ex) {
					JOptionPane.showMessageDialog(parent, TextPool.getString("msgFileNotFound"),
												  TextPool.getString("titleErrorMessage"), JOptionPane.ERROR_MESSAGE);
					// The finally block still runs after this return, so the reader is closed even
					// when reading fails.
					return;
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(parent, TextPool.getString("msgGeneralDataReadError"),
												  TextPool.getString("titleErrorMessage"), JOptionPane.ERROR_MESSAGE);
					return;
				} finally {
					if(reader != null) {
						try {
							reader.close();
						} catch(XMLStreamException ex) {
							ex.printStackTrace();
						}
					}
					
					if(fileInputStream != null) {
						try {
							fileInputStream.close();
						} catch(IOException ex) {
							ex.printStackTrace();
						}
					}
				}
				
				// Stays null when no "taxlist" element was found or readFromXML returned null.
				if(newTaxList != null) {
					String message = String.format(TextPool.getString("msgTaxSettingsRead"), newTaxList.size());
					int res = JOptionPane.showConfirmDialog(parent, message,
															TextPool.getString("titleAboutToImportTaxSettings"), JOptionPane.YES_NO_OPTION);
					// Only a Yes answer hands the list to DataCenter; No or closing the dialog
					// leaves it untouched.
					if(res == JOptionPane.YES_OPTION) {
						DataCenter.getInstance().setTaxList(newTaxList);
					}
				} else {
					// file was read but did not produce a valid tax list, therefore inform the user
					JOptionPane.showMessageDialog(parent, TextPool.getString("msgTaxSettingsNotFound"),
							                      TextPool.getString("titleInformation"), JOptionPane.INFORMATION_MESSAGE);
				}
			}
		}
	}
}
