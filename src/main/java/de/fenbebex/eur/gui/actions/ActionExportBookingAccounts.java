/*
 * Exports the data center's booking account list to an XML file chosen by the user.
 * actionPerformed does all the work in a fixed order: a save dialog, appending the file suffix, an
 * overwrite prompt if the file exists, an optional backup of the old file, and finally the XML
 * writing. The document's root element eur wraps what the list writes under the name booking. Each
 * cancel returns without touching the disk. Each caught failure is logged and then shown to the
 * user in an error dialog.
 */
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
 * Class that handles an action to export booking accounts to an XML file.
 *
 * @see BookingAccount
 */
public class ActionExportBookingAccounts extends AbstractAction {

    private static final Logger LOG = Logger.getLogger(ActionExportBookingAccounts.class.getName());
    private final JFrame parent;
    private final DataCenter dataCenter;

    /**
     * Creates an instance of this class.
     */
    public ActionExportBookingAccounts(final JFrame parent, final DataCenter dataCenter) {
        super(TextPool.getString("menuExportAccounts"));
        this.parent = parent;
        this.dataCenter = dataCenter;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // A cancelled dialog is detected by its return value, or by a null or directory
        // selection.
        final JesFileChooser d = new JesFileChooser(dataCenter);
        // The save dialog is modal, so the selection below is read only after the user has closed
        // it.
        final int choice = d.showSaveDialog(parent);

        if (choice != JFileChooser.APPROVE_OPTION
                || d.getSelectedFile() == null || d.getSelectedFile().isDirectory()) {
            // no file was selected
            return;
        }

        // The suffix check is exact and case-sensitive: "accounts" becomes "accounts.eua", and
        // "accounts.EUA" becomes "accounts.EUA.eua".
        String filename = d.getSelectedFile().getAbsolutePath();
        LOG.finest("User entered filename " + filename);
        if (!filename.endsWith(".eua")) {
            filename += ".eua";
        }
        LOG.finest("Filename with extension: " + filename);
        final File file = new File(filename);
        // The existence test runs on the name with the suffix already appended, so the prompt
        // concerns the file that will really be written.
        if (file.exists()) {
            LOG.finest("File exists; will ask user what to do...");
            // display warning message that asks user what to do now
            final int res = JOptionPane.showConfirmDialog(
                    parent,
                    TextPool.getString("msgFileExists"),
                    TextPool.getString("titleOverwriteMessage"),
                    JOptionPane.YES_NO_OPTION);
            // Only an explicit YES overwrites. Closing the confirm dialog yields CLOSED_OPTION,
            // which aborts like NO.
            if (res != JOptionPane.YES_OPTION) {
                return;
            } else {
                LOG.finest("User says: overwrite.");
            }
        }

        final File canonicalFile;
        try {
            // The canonical form resolves relative parts and symbolic links, so the backup name
            // and the output stream both refer to the same real path. An IOException here aborts
            // before any file is changed.
            canonicalFile = file.getCanonicalFile();
            LOG.finest("About to write file " + filename + " as " + canonicalFile.getCanonicalPath());

            // Backup "old" data file
            if (SettingsManager.getInstance().doCreateBackup() && canonicalFile.exists()) {
                LOG.finest("File exists; trying to create backup file.");
                // The backup sits next to the file with a trailing tilde: "/data/accounts.eua"
                // gets the backup "/data/accounts.eua~".
                final File fileBackup = new File(canonicalFile.getCanonicalPath() + "~");
                if (fileBackup.exists()) {
                    if (!fileBackup.delete()) {
                        // Deleting the backup file failed
                        LOG.finest("Deleting the backup file failed");
                    }
                }
                // The second check matters when the old backup could not be deleted: the rename is
                // then skipped, the stale backup stays, and the current file is still overwritten
                // below. A failed rename is only logged, and writing continues.
                if (!fileBackup.exists()) {
                    if (!canonicalFile.renameTo(fileBackup)) {
                        // Renaming the previous file failed
                        LOG.finest("Renaming the previous file failed");
                    }
                }
            }
        } catch (final IOException ex) {
            LoggingManager.logException(this.getClass(), ex);
            JOptionPane.showMessageDialog(parent,
                    TextPool.getString("msgFileNotAccessible"),
                    TextPool.getString("titleErrorMessage"),
                    JOptionPane.ERROR_MESSAGE
            );
            return;
        }

        // Write XML file
        LOG.finest("About to create XML stream...");
        // The FileOutputStream truncates an existing file. Try-with-resources closes the writer
        // before the stream, even when writing throws.
        try (
                final FileOutputStream fos = new FileOutputStream(canonicalFile);
                final AutoclosingXMLStreamWriter writer
                = AutoclosingXMLStreamWriter.createWriter(fos);) {
            LOG.finest("Starting to write on XML stream...");
            writer.writeStartDocument("UTF-8", "1.0");
            writer.writeStartElement("eur");
            LOG.finest("Writing booking accounts...");
            // The second argument is the element name that the list's own writer uses for the
            // accounts.
            dataCenter.getBookingAccountList().writeToXml(writer, "booking");

            // This closes eur. writeEndDocument then finishes the document after all open elements
            // are closed.
            writer.writeEndElement();
            LOG.finest("Done writing.");
            writer.writeEndDocument();
        } catch (final IOException ex) {
            LoggingManager.logException(this.getClass(), ex);
            JOptionPane.showMessageDialog(parent,
                    TextPool.getString("msgFileNotAccessible"),
                    TextPool.getString("titleErrorMessage"),
                    JOptionPane.ERROR_MESSAGE
            );
        } catch (final XMLStreamException ex) {
            // XML errors get their own write-error text, which is separate from the not-accessible
            // text used for I/O failures.
            LoggingManager.logException(this.getClass(), ex);
            JOptionPane.showMessageDialog(parent,
                    TextPool.getString("msgWriteError"),
                    TextPool.getString("titleErrorMessage"),
                    JOptionPane.ERROR_MESSAGE
            );
        }
    }
}
