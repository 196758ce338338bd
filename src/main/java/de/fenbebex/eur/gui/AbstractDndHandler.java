/*
 * Accepts drops of files, plain text, HTML or URI lists and turns each into file paths queued
 * against the receipt the subclass resolves from the drop location. File lists and URI lists
 * contribute only existing, readable, regular files. Text or HTML content is first written into a
 * UTF-8 temporary file that is deleted on JVM exit. Paths gather in a shared buffer keyed by
 * receipt. A task queued on the Swing event thread passes each receipt's paths to
 * processAttachments and then empties the buffer. Every buffer access is synchronized on the map,
 * so files from several drops can be handled in one pass.
 */
package de.fenbebex.eur.gui;

import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.tools.LoggingManager;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.apache.commons.io.output.FileWriterWithEncoding;

public abstract class AbstractDndHandler extends TransferHandler {

    private static final String MIMETYPE_TEXT_PLAIN = "text/plain";
    private static final String MIMETYPE_TEXT_HTML = "text/html";

    /**
     * Maps each receipt to the absolute paths still waiting to be processed. It is guarded by
     * synchronizing on the map itself.
     */
    private final Map<AbstractReceipt, Collection<String>> dragAndDropBuffer = new HashMap<>();

    @Override
    public boolean canImport(TransferSupport support) {
        // The global attachments setting is checked first, so when it is off no drop is accepted,
        // whatever the flavor.
        if (!SettingsManager.getInstance().attachmentsAllowed()) {
            return false;
        }

        if (support.isDataFlavorSupported(DataFlavor.stringFlavor)) {
            return true;
        }

        if (support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            return true;
        }

        return false;
    }

    /**
     * Callers must hold the buffer lock. The list for a receipt is created on its first file, and
     * the same path dropped twice is stored twice.
     */
    private void addToDNDBuffer(AbstractReceipt r, File f) {
        Collection<String> receiptCollection = dragAndDropBuffer.get(r);
        if (receiptCollection == null) {
            receiptCollection = new ArrayList<>();
            dragAndDropBuffer.put(r, receiptCollection);
        }
        receiptCollection.add(f.getAbsolutePath());
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean importData(TransferSupport support) {
        // Rechecked here so that a call to importData without a prior canImport still respects the
        // setting and the flavors.
        if (!canImport(support)) {
            return false;
        }

        // The receipt is resolved once, before any data is read, so every file of this drop goes
        // to the same receipt.
        AbstractReceipt receipt = getDropReceipt(support);

        Transferable t = support.getTransferable();

        // Reaction on the datatype,
        // File-List:
        if (t.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            try {
                List<File> files = (List<File>) t.getTransferData(DataFlavor.javaFileListFlavor);
                for (File f : files) {
                    Path path = Paths.get(f.getAbsolutePath());
                    // Missing paths, directories and unreadable files are skipped silently. The
                    // drop still returns true and schedules a processing pass.
                    if (Files.exists(path) && Files.isRegularFile(path) && Files.isReadable(path)) {
                        synchronized (dragAndDropBuffer) {
                            addToDNDBuffer(receipt, f);
                        }
                    }
                }

                // Deferring to the event thread lets the drop finish before the subclass handles
                // the attachments.
                SwingUtilities.invokeLater(() -> processAttachmentStack());
                return true;
            } catch (UnsupportedFlavorException e) {
                return false;
            } catch (IOException e) {
                return false;
            }
        }

        // Chooses the best of the offered text flavors. Its MIME type decides between saving the
        // text to a file and reading it as a URI list.
        DataFlavor bestTextFlavor = DataFlavor.selectBestTextFlavor(t.getTransferDataFlavors());
        if (bestTextFlavor.getMimeType().startsWith(AbstractDndHandler.MIMETYPE_TEXT_PLAIN)
                || bestTextFlavor.getMimeType().startsWith(AbstractDndHandler.MIMETYPE_TEXT_HTML)) {
            // Reaction on the datatype,
            // String:
            FileWriterWithEncoding writer = null;
            File tempFile = null;
            try (Reader reader = bestTextFlavor.getReaderForText(t)) {
                String extension = ".txt";
                if (bestTextFlavor.getMimeType().startsWith(AbstractDndHandler.MIMETYPE_TEXT_HTML)) {
                    extension = ".html";
                }
                // The temporary file gets a .html suffix for HTML content and .txt otherwise.
                tempFile = File.createTempFile("jes_import_", extension);
                tempFile.deleteOnExit();
                writer = new FileWriterWithEncoding(tempFile, StandardCharsets.UTF_8);

                int c = -1;
                // Characters are copied one by one. Whatever the source charset, the file is
                // written as UTF-8.
                while ((c = reader.read()) >= 0) {
                    writer.write(c);
                }
            } catch (UnsupportedFlavorException e) {
                return false;
            } catch (IOException e) {
                return false;
            } finally {
                // The writer is closed here so the temporary file is complete before it is queued.
                // The reader is closed by the try-with-resources.
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        LoggingManager.logException(getClass(), e);
                    }
                }
            }
            // Queued only after the copy has succeeded. A read failure has already returned false.
            synchronized (dragAndDropBuffer) {
                addToDNDBuffer(receipt, tempFile);
                SwingUtilities.invokeLater(() -> processAttachmentStack());
            }

            return true;
        } else if (bestTextFlavor.getMimeType().startsWith("text/uri-list")) {
            try (BufferedReader buffer = new BufferedReader(bestTextFlavor.getReaderForText(t))) {
                String line;
                do {
                    line = buffer.readLine();
                    if (line != null) {
                        try {
                            URI uri = new URI(line);
                            File f = new File(uri);
                            if (f.exists() && f.isFile() && f.canRead()) {
                                synchronized (dragAndDropBuffer) {
                                    addToDNDBuffer(receipt, f);
                                }
                            }
                        } catch (URISyntaxException ex) {
                        }
                    }
                } while (line != null);

                SwingUtilities.invokeLater(() -> processAttachmentStack());
                return true;
            } catch (UnsupportedFlavorException ex) {
                return false;
            } catch (IOException ex) {
                return false;
            }
        }

        // Any other best text flavor ends here with true and nothing queued.
        return true;
    }

    /**
     * Runs on the event thread and holds the lock while processAttachments runs for every receipt.
     * Clearing afterwards makes each path processed once. When several passes are queued, the
     * later ones find the buffer empty.
     */
    private void processAttachmentStack() {
        synchronized (dragAndDropBuffer) {
            for (Map.Entry<AbstractReceipt, Collection<String>> entry : dragAndDropBuffer.entrySet()) {
                processAttachments(entry.getKey(), entry.getValue());
            }
            dragAndDropBuffer.clear();
        }
    }

    /**
     * Subclasses map the drop location to the receipt that should receive the files.
     */
    protected abstract AbstractReceipt getDropReceipt(TransferSupport support);

    /**
     * Receives the absolute paths gathered for one receipt. It is called on the event thread while
     * the buffer lock is held.
     */
    protected abstract void processAttachments(AbstractReceipt receipt, Collection<String> filenames);
}
