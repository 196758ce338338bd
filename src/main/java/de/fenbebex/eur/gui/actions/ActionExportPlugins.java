/*
 * Lets the user choose plugins from the data center's plugin list and stores the chosen ones in an
 * XML file. getPanel provides the selection panel. processResult takes the first panel back, keeps
 * the chosen items in pluginsToExport, and then runs the save dialog, the suffix and overwrite
 * checks, an optional backup and the writing, one step after another. The document's root element
 * eur holds one plugins element, and each chosen plugin writes its own XML inside it. A cancel
 * returns silently, and each caught error is logged and shown in an error dialog.
 */
package de.fenbebex.eur.gui.actions;

import de.fenbebex.eur.calculation.plugins.AbstractEurPlugin;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.gui.JesFileChooser;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.guitools.components.SelectFromListStandardDialogPanel;
import de.fenbebex.guitools.dialogs.StandardDialogAction;
import de.fenbebex.guitools.dialogs.StandardDialogPanel;
import de.fenbebex.tools.LoggingManager;
import de.fenbebex.xmltools.AutoclosingXMLStreamWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.xml.stream.XMLStreamException;

/**
 * Class that handles an action to export one or more plugins to an XML file.
 *
 * @see AbstractEurPlugin
 */
public class ActionExportPlugins extends StandardDialogAction {

    private static final Logger LOG = Logger.getLogger(ActionExportPlugins.class.getName());
    private static final String CHARSET_UTF_8 = "UTF-8";
    /**
     * This is set at the start of each processResult call and used only by that call's writing
     * loop.
     */
    private List<AbstractEurPlugin> pluginsToExport;
    private final DataCenter dataCenter;

    /**
     * Creates an instance of this class.
     */
    public ActionExportPlugins(final JFrame parent, final DataCenter dataCenter) {
        super(
                TextPool.getString("menuExportPlugins"),
                parent,
                TextPool.getString("titleSelectPlugins")
        );
        this.dataCenter = dataCenter;
    }

    @Override
    protected StandardDialogPanel getPanel() {
        // The data center's plugin list is shown with the column headers from the pooled array
        // COLUMNS_PLUGIN_SELECTION.
        return new SelectFromListStandardDialogPanel<>(
                dataCenter.getPluginList(),
                TextPool.getArray("COLUMNS_PLUGIN_SELECTION")
        );
    }

    @Override
    protected void processResult(final List<StandardDialogPanel> panels) {
        // The cast depends on the first panel being the one from getPanel. The generic argument is
        // unchecked, so a wrong element type would surface only as a failure in the writing loop.
        @SuppressWarnings("unchecked")
        final SelectFromListStandardDialogPanel<AbstractEurPlugin> sdp
                = (SelectFromListStandardDialogPanel<AbstractEurPlugin>) panels.get(0);
        pluginsToExport = sdp.getSelectedItems();
        // Null stops the action before the file dialog appears. An empty selection continues and
        // writes an empty plugins element.
        if (pluginsToExport == null) {
            return;
        }

        final JesFileChooser d = new JesFileChooser(dataCenter);
        final int choice = d.showSaveDialog(this.getParent());

        // A cancelled dialog is detected by its return value, or by a null or directory
        // selection.
        if (choice != JFileChooser.APPROVE_OPTION
                || d.getSelectedFile() == null || d.getSelectedFile().isDirectory()) {
            // no file was selected
            return;
        }

        // Only the exact lower-case suffix is recognised: "tax" becomes "tax.eup", and "tax.EUP"
        // becomes "tax.EUP.eup".
        String filename = d.getSelectedFile().getAbsolutePath();
        LOG.finest("User entered filename " + filename);
        if (!filename.endsWith(".eup")) {
            filename += ".eup";
        }
        LOG.finest("Filename with extension: " + filename);
        final File file = new File(filename);
        // The check uses the name with its suffix, so the user is asked about the very file that
        // will be written.
        if (file.exists()) {
            LOG.finest("File exists; will ask user what to do...");
            // display warning message that asks user what to do now
            final int res = JOptionPane.showConfirmDialog(
                    this.getParent(),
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
            // The canonical file is what both the backup and the output stream use. Failing to
            // resolve it ends the action with an error dialog before any change on disk.
            canonicalFile = file.getCanonicalFile();
            LOG.finest("About to write file " + filename + " as " + canonicalFile.getCanonicalPath());

            // Backup "old" data file
            if (SettingsManager.getInstance().doCreateBackup() && canonicalFile.exists()) {
                LOG.finest("File exists; trying to create backup file.");
                // A file "/data/tax.eup" is backed up as "/data/tax.eup~".
                File fileBackup = new File(canonicalFile.getCanonicalPath() + "~");
                if (fileBackup.exists()) {
                    if (!fileBackup.delete()) {
                        // Deleting the backup file failed
                        LOG.finest("Deleting the backup file failed");
                    }
                }
                // If the old backup survived a failed delete, this check skips the rename. The old
                // backup then stays unchanged while the file itself is overwritten; a failed
                // rename is only logged.
                if (!fileBackup.exists()) {
                    if (!canonicalFile.renameTo(fileBackup)) {
                        // Renaming the previous file failed
                        LOG.finest("Renaming the previous file failed");
                    }
                }
            }
        } catch (final IOException ex) {
            LoggingManager.logException(this.getClass(), ex);
            JOptionPane.showMessageDialog(
                    this.getParent(),
                    TextPool.getString("msgFileNotAccessible"),
                    TextPool.getString("titleErrorMessage"),
                    JOptionPane.ERROR_MESSAGE
            );
            return;
        }

        // Write XML file
        LOG.finest("About to create XML stream...");
        // The output stream truncates the target file when it is opened. Try-with-resources closes
        // the writer and then the stream on every path.
        try (
                final FileOutputStream fos = new FileOutputStream(canonicalFile);
                final AutoclosingXMLStreamWriter writer
                = AutoclosingXMLStreamWriter.createWriter(fos)) {
            LOG.finest("Starting to write on XML stream...");
            writer.writeStartDocument(CHARSET_UTF_8, "1.0");
            writer.writeStartElement("eur");
            LOG.finest("Writing selected plugins...");
            // The plugins element is written even when no plugin was chosen.
            writer.writeStartElement("plugins");
            for (AbstractEurPlugin p : pluginsToExport) {
                // Each plugin appends its own XML to the shared writer, which keeps writing
                // between the plugins start and end elements.
                p.writeToXML(writer);
            }
            // This end element closes plugins, and the next one closes eur; they must stay in the
            // reverse of the opening order.
            writer.writeEndElement();

            writer.writeEndElement();
            LOG.finest("Done writing.");
            writer.writeEndDocument();
        } catch (final IOException ex) {
            LoggingManager.logException(this.getClass(), ex);
            JOptionPane.showMessageDialog(
                    this.getParent(),
                    TextPool.getString("msgFileNotAccessible"),
                    TextPool.getString("titleErrorMessage"),
                    JOptionPane.ERROR_MESSAGE
            );
        } catch (final XMLStreamException ex) {
            // XML errors show the write-error text, while I/O errors show the not-accessible text.
            LoggingManager.logException(this.getClass(), ex);
            JOptionPane.showMessageDialog(
                    this.getParent(),
                    TextPool.getString("msgWriteError"),
                    TextPool.getString("titleErrorMessage"),
                    JOptionPane.ERROR_MESSAGE
            );
        }
    }
}
