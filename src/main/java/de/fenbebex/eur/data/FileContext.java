package de.fenbebex.eur.data;

import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.tools.CryptoInfo;
import de.fenbebex.tools.LoggingManager;
import de.fenbebex.tools.Numbers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Keeps one document as a temporary ZIP holding "data.xml" plus attachment entries. Every change
 * writes a complete new temp ZIP, then points tempZipFile at it and deletes the old one, so the
 * field always names a finished archive. Identical attachments are stored once and counted by
 * digest in attachmentContext.
 */
@SuppressWarnings("CallToPrintStackTrace")
public final class FileContext implements AutoCloseable {

    /**
     * The logger instance.
     */
    private static final Logger log = Logger.getLogger(FileContext.class.getName());
    /**
     * The initial size of the StringBuilder temporarily keeping the XML document
     * when it is being opened in editor.
     */
    private static final int XML_STREAM_BUFFER_SIZE = 1024 * 100;
    /**
     * The filename of the data.xml in the Zip file.
     */
    public static final String XML_FILENAME = "data.xml";
    /**
     * The default compression level.
     */
    private static final int DEFAULT_COMPRESSION = 1;
    /**
     * The file buffer size; it is the preferred size for streams.
     */
    private static final int BUFFER_SIZE = 1024 * 16;
    /**
     * The extension of the temporary file when writing to disk.
     */
    private static final String NEW_FILE_EXTENSION = ".new";
    /**
     * Best message digest algorithm available on this system
     */
    private static final String MESSAGE_DIGEST_ALGORITHM;

    static {
        // A missing algorithm is only logged; the class still loads.
        MESSAGE_DIGEST_ALGORITHM = CryptoInfo.getBestMessageDigestAlgorithm();
        if (MESSAGE_DIGEST_ALGORITHM == null) {
            log.severe("No message digest algorithm found!");
        } else {
            log.fine("FileContext selected " + MESSAGE_DIGEST_ALGORITHM + " message digest algorithm");
        }
    }
    /**
     * The operating system-dependent file separator.
     */
    private static final String FILE_SEPARATOR = System.getProperty("file.separator");
    /**
     * The ZIP file containing this FileContext's attachments as well as its XML
     * settings and content data.
     */
    private volatile File tempZipFile;
    /**
     * The attachment context.
     */
    private AttachmentContext attachmentContext;
    /**
     * This thread watches the temp ZIP file and refreshes it after a certain
     * period of time.
     */
    private Thread fileGuardThread;
    /**
     * Lock guarding all access to the temp ZIP file.
     */
    private final Object synchronizer = new Object();

    /**
     * Instances of this class reconstruct the temporary ZIP file on a regular
     * basis.
     */
    private class TempFileGuard implements Runnable {

        /**
         * Sleep time until next check in milliseconds: 1000 ms = 1 second
         */
        private static final long ONE_SECOND = 1000L;
        /**
         * How many milliseconds make one hour?
         */
        private static final long ONE_HOUR = 1000L * 60L * 60L;
        /**
         * Maximum age of temp ZIP file in milliseconds
         */
        private static final long MAX_ZIP_AGE = ONE_HOUR * 5L;
        /**
         * Time of last 'access' to temp ZIP file
         */
        private long lastAccess = System.currentTimeMillis();

        @Override
        public void run() {
            while (true) {
                try {
                    Thread.sleep(ONE_SECOND);
                } catch (InterruptedException ex) {
                    // Nothing to do here
                }
                synchronized (synchronizer) {
                    // close() sets the field to null under the same lock, so the guard stops
                    // within about a second of closing. It is never interrupted.
                    if (tempZipFile == null) {
                        // The FileContext has been closed, so stop the thread
                        return;
                    }
                    long now = System.currentTimeMillis();
                    // Refreshes only once MAX_ZIP_AGE (5 h = 18,000,000 ms) has passed since
                    // construction or the last attempt; the check runs about once a second. No
                    // other operation resets lastAccess.
                    if (now - lastAccess >= MAX_ZIP_AGE) {
                        // Reconstruct temp ZIP file
                        if (!tempZipFile.exists()) {
                            // If the file has vanished, the guard ends for good. Later operations
                            // that open the file then fail with TempZipFileMissingException.
                            log.finest("File does not exist");
                            // The temp ZIP file does not exist anymore;
                            // cancel
                            return;
                        }
                        byte[] copybuffer = new byte[BUFFER_SIZE];
                        ZipInputStream in = null;
                        File newTempZipFile = null;
                        ZipOutputStream out = null;
                        try {
                            in = openTempZipInputStream();
                            // A ZipInputStream cannot rewind, so after this probe for at least one
                            // entry the file is opened again to copy from the start. An archive
                            // with no entries is left untouched.
                            if (in.getNextEntry() != null) { // Safety net
                                // Still not empty, so reconstruct
                                in.close();
                                in = openTempZipInputStream();
                                newTempZipFile = createTempZipFile();
                                out = new ZipOutputStream(new FileOutputStream(newTempZipFile));
                                out.setLevel(DEFAULT_COMPRESSION);
                                if (log.isLoggable(Level.FINEST)) {
                                    log.finest("About to refresh temp file " + tempZipFile + " to " + newTempZipFile.getCanonicalPath());
                                }
                                // Each entry is re-created from its name alone, so size, CRC and
                                // time are recomputed. putNextEntry closes the previous entry.
                                for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                                    String name = entry.getName();
                                    out.putNextEntry(new ZipEntry(name));
                                    copy(in, out, copybuffer);
                                }
                                in.close();
                                out.closeEntry();
                                out.close();
                                if (!tempZipFile.delete()) {
                                    log.fine("Could not delete temporary ZIP file after refreshing temporary ZIP file");
                                }
                                // The swap happens only after both streams are closed, so other
                                // lock holders never see a partly written file. On IOException
                                // tempZipFile keeps naming the old file.
                                tempZipFile = newTempZipFile;
                                log.finest("Refreshed temporary ZIP file");
                            }
                        } catch (IOException ex) {
                            LoggingManager.logException(getClass(), ex);
                            if (in != null) {
                                try {
                                    in.close();
                                } catch (IOException ex2) {
                                    // Nothing to do here
                                }
                            }
                            if (out != null) {
                                try {
                                    out.close();
                                } catch (IOException ex2) {
                                    // Nothing to do here
                                }
                            }
                        }
                        // Set even after a failure or an empty archive, so the next attempt waits
                        // another full MAX_ZIP_AGE.
                        lastAccess = now;
                    }
                }
            }
        }
    }

    /**
     * Creates a new, empty file context.
     *
     * @throws java.io.IOException if creating temp file(s) fails
     */
    public FileContext() throws IOException {
        // Fields are set under the lock before the guard starts, so its first round sees a
        // complete object.
        synchronized (synchronizer) {
            tempZipFile = createTempZipFile();
            attachmentContext = new AttachmentContext();
            fileGuardThread = new Thread(new TempFileGuard(), "Jes.TempFileGuard");
            fileGuardThread.start();
        }
    }

    /**
     * Creates a new file context from a file on disk. If the file is a zip file,
     * it is used as is. Otherwise the file is stored as the XML data file,
     * gunzipped first if its name ends with ".gz".
     *
     * @param filename the filename
     * @throws java.io.IOException on I/O errors
     */
    @SuppressWarnings("NestedAssignment")
    public FileContext(String filename) throws IOException {
        // this() has already created the empty temp file and started the guard, which cannot touch
        // the file while this lock is held.
        this();
        /* Put file contents into temp ZIP file */
        try {
        synchronized (synchronizer) {
            // Any file that ZipFile cannot open, including a missing one, is treated as plain XML.
            // A missing file then fails in the FileInputStream below.
            if (isZipFile(filename)) {
                try (FileInputStream in = new FileInputStream(filename);
                        FileOutputStream out = new FileOutputStream(tempZipFile)) {
                    // The archive is copied byte for byte and keeps its own compression; the
                    // digests of its entries are registered afterwards.
                    copy(in, out);
                }
                calculateDigests();
            } else {
                InputStream in = new FileInputStream(filename);
                // The suffix check is case-sensitive: "doc.GZ" is stored without unzipping.
                if (filename.endsWith(".gz")) {
                    in = new GZIPInputStream(in);
                }
                try (InputStream source = in;
                        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(tempZipFile))) {
                    ZipEntry entry = new ZipEntry(XML_FILENAME);
                    out.setLevel(DEFAULT_COMPRESSION);
                    out.putNextEntry(entry);
                    copy(source, out);
                    out.closeEntry();
                }
            }
        }
        } catch (IOException | RuntimeException ex) {
            close();
            throw ex;
        }
    }

    /**
     * Discards all existing attachments by switching to a new, empty temp ZIP
     * file.
     *
     * @throws java.io.IOException on I/O errors
     */
    public void reset() throws IOException {
        tempZipFile = createTempZipFile();
        // Attachment usage counts start over together with the new archive.
        attachmentContext = new AttachmentContext();
    }

    /**
     * Returns a {@code StringReader} for reading the embedded XML file. So the
     * XML file is embedded in the ZIP archive.
     *
     * @return the reader
     * @throws IOException on I/O erros
     * @throws TempZipFileMissingException if the temp ZIP file is not available
     * anymore
     */
    public Reader getXMLDataStream() throws IOException, TempZipFileMissingException {
        synchronized (synchronizer) {
            ZipFile zip = openTempZipFile();
            ZipEntry entry = zip.getEntry(XML_FILENAME);
            StringBuilder contents;
            try (InputStreamReader in = new InputStreamReader(zip.getInputStream(entry), StandardCharsets.UTF_8)) {
                long builderSize = entry.getSize();
                // getSize() is the uncompressed byte count, or -1 when unknown. UTF-8 never yields
                // more chars than bytes, so 250,000 bytes gives a capacity of 250,000; unknown or
                // oversized sizes fall back to 102,400.
                if (builderSize > 0 && builderSize < Integer.MAX_VALUE) {
                    contents = new StringBuilder((int) builderSize);
                } else {
                    contents = new StringBuilder(XML_STREAM_BUFFER_SIZE);
                }

                char[] buffer = new char[BUFFER_SIZE];
                int read;
                while ((read = in.read(buffer, 0, buffer.length)) != -1) {
                    contents.append(buffer, 0, read);
                }
            }
            // Important: close ZIP file
            zip.close();
            // The whole document is buffered so the ZIP can be closed before returning. The
            // returned reader holds no file handle.
            return new StringReader(contents.toString());
        }
    }

    /**
     * Puts an XML collection data file into this file context. If there is one
     * already, it will be replaced.
     *
     * @param buffer A buffer containing the complete data file.
     * @throws java.io.IOException if errors occurred.
     */
    public void putXMLData(ByteArrayOutputStream buffer) throws IOException {
        synchronized (synchronizer) {
            File newTempZipFile = createTempZipFile();
            try (ZipInputStream in = openTempZipInputStream();
                    ZipOutputStream out = new ZipOutputStream(new FileOutputStream(newTempZipFile))) {
                out.setLevel(DEFAULT_COMPRESSION);
                // data.xml is written first and the old copy is skipped below, so afterwards it is
                // the first entry and appears exactly once.
                ZipEntry entry = new ZipEntry(XML_FILENAME);
                out.putNextEntry(entry);
                buffer.writeTo(out);
                out.closeEntry();
                byte[] copybuffer = new byte[BUFFER_SIZE];
                entry = in.getNextEntry();
                while (entry != null) {
                    String name = entry.getName();
                    if (!XML_FILENAME.equals(name)) {
                        out.putNextEntry(new ZipEntry(name));
                        copy(in, out, copybuffer);
                        out.closeEntry();
                    }
                    entry = in.getNextEntry();
                }
            }
            // Reached only after both streams are closed. If anything above throws, tempZipFile
            // still names the old archive, and the new temp file is removed at JVM exit.
            if (!tempZipFile.delete()) {
                log.fine("Could not delete temporary ZIP file after adding XML data file");
            }
            tempZipFile = newTempZipFile;
        }
    }

    /**
     * Takes a list of local files, adds them to the internal Zip file and
     * returns a collection of attachment instances. For every file successfully
     * added to the Zip file or already there, the file is removed from the file
     * list.
     *
     * @param files a list of local files.
     * @return a collection of attachment instances.
     * @throws java.io.IOException if the ZIP file could not be written
     */
    public Collection<Attachment> addAttachments(List<File> files) throws IOException {
        synchronized (synchronizer) {
            log.fine("About to add " + files.size() + " attachments");
            Collection<Attachment> result = new ArrayList<>();
            // Calculate digests for new files
            Map<String, String> newFilesDigests = new HashMap<>(files.size());
            Iterator<File> filesIterator = files.iterator();
            while (filesIterator.hasNext()) {
                File file = filesIterator.next();
                String digest = getMessageDigest(file);
                String filenameInZip = attachmentContext.getFilenameFromDigest(digest);
                // A stored copy is reused only when the digest is known and still in use. A known
                // digest with no remaining users gets a fresh entry below.
                if ((filenameInZip == null) || !attachmentContext.isUsed(digest)) {
                    newFilesDigests.put(file.getAbsolutePath(), digest);
                    if (log.isLoggable(Level.FINEST)) {
                        log.finest("File " + file.getAbsolutePath() + " is new in ZIP file");
                    }
                } else {
                    // File already exists in Zip file -> don't add it again
                    result.add(new AttachmentInZip(file.getAbsolutePath(), filenameInZip));
                    attachmentContext.incrementUsageCount(digest);
                    // Reused files leave the caller's list at once; files actually written leave
                    // it after the swap below. Whatever stays in the list was skipped or failed.
                    filesIterator.remove();
                    if (log.isLoggable(Level.FINEST)) {
                        log.finest("File with same digest as " + file.getAbsolutePath() + " found in ZIP file: " + filenameInZip);
                    }
                }
            }
            if (files.isEmpty()) {
                // All files are already in the Zip file -> we are done
                log.fine("No files left to add. Done.");
                return result;
            }
            log.fine("Copy current ZIP contents");
            // Copy contents of existing ZIP file
            List<File> filesReallyAdded = new ArrayList<>();
            byte[] copybuffer = new byte[BUFFER_SIZE];
            File newTempZipFile = createTempZipFile();
            try (ZipInputStream in = openTempZipInputStream();
                    ZipOutputStream out = new ZipOutputStream(new FileOutputStream(newTempZipFile))) {
                out.setLevel(DEFAULT_COMPRESSION);
                // Collects every name already in the archive, data.xml included, so new entries
                // never reuse one.
                Set<String> filenamesInZip = new HashSet<>();
                ZipEntry entry = in.getNextEntry();
                while (entry != null) {
                    String name = entry.getName();
                    filenamesInZip.add(name);
                    // putNextEntry closes the previous entry, so this loop needs no closeEntry.
                    out.putNextEntry(new ZipEntry(name));
                    copy(in, out, copybuffer);
                    entry = in.getNextEntry();
                }
                // Add files
                log.fine("Adding remaining files");
                for (File file : files) {
                    if (!file.isFile() || !file.canRead()) {
                        continue;
                    }
                    // getAbsolutePath uses the platform separator, so the prefix below is the bare
                    // file name. With no separator, lastIndexOf gives -1 and the whole string is
                    // used.
                    String filename = file.getAbsolutePath();
                    // Use file name only, but add a unique suffix if necessary
                    String filenameInZipPrefix = filename.substring(filename.lastIndexOf(FILE_SEPARATOR)
                            + 1);
                    String filenameInZip = filenameInZipPrefix;
                    boolean isUnique = true;
                    int uniquenessSuffix = 0;
                    // Collisions get "." plus a hex counter. A second "scan.pdf" becomes
                    // "scan.pdf.1", the tenth extra one "scan.pdf.a", the sixteenth "scan.pdf.10".
                    // The set also holds "data.xml", so an attachment of that name is stored as
                    // "data.xml.1" and cannot replace the document.
                    do {
                        isUnique = !filenamesInZip.contains(filenameInZip);
                        if (!isUnique) {
                            uniquenessSuffix++;
                            filenameInZip = filenameInZipPrefix + "." + Integer.toHexString(uniquenessSuffix);
                        }
                    } while (!isUnique);
                    if (log.isLoggable(Level.FINEST)) {
                        log.finest("*** Adding " + filename + " as " + filenameInZip);
                    }
                    try {
                        entry = new ZipEntry(filenameInZip);
                        out.putNextEntry(entry);
                        FileInputStream newFileIn = new FileInputStream(filename);
                        copy(newFileIn, out, copybuffer);
                        newFileIn.close();
                        out.closeEntry();
                        log.finest("Written to ZIP");
                        result.add(new AttachmentInZip(filename, filenameInZip));
                        // The map is keyed by absolute path, the same key used in the first loop.
                        String digest = newFilesDigests.get(filename);
                        attachmentContext.registerNewAttachment(filenameInZip, digest);
                        log.finest("Attachment registered");
                        filesReallyAdded.add(file);
                        filenamesInZip.add(filenameInZip);
                    } catch (Exception ex) {
                        // One failing file is logged and skipped, so the rest of the batch and the
                        // already copied entries still reach the new archive.
                        LoggingManager.logException(FileContext.class, ex);
                        ex.printStackTrace();
                    }
                }
            }
            if (!tempZipFile.delete()) {
                log.fine("Could not delete temporary ZIP file after adding attachments");
            }
            tempZipFile = newTempZipFile;
            // Remove copied files from "files" list
            for (File addedFile : filesReallyAdded) {
                files.remove(addedFile);
            }
            if (log.isLoggable(Level.FINEST)) {
                log.finest("Added " + filesReallyAdded.size() + " files to ZIP file");
                log.finest("Result contains " + result.size() + " attachment instances");
                log.finest(files.size() + " files remain in list of attachments to be added");
            }
            log.fine("Done.");
            return result;
        }
    }

    /**
     * Convenience method for array input.
     *
     * @param files a list of local files.
     * @return a collection of attachment instances.
     * @throws java.io.IOException if the ZIP file could not be written
     */
    Collection<Attachment> addAttachments(File[] files) throws IOException {
        List<File> filesList = new ArrayList<>(files.length);
        for (File f : files) {
            filesList.add(f);
        }
        Collection<Attachment> result = addAttachments(filesList);
        for (int index = 0; index < files.length; index++) {
            // Uses File.equals, which compares paths. Every file written or reused is set to null;
            // anything left was not added.
            if (!filesList.contains(files[index])) {
                // File was copied -> reset to null
                files[index] = null;
            }
        }
        return result;
    }

    /**
     * Deletes this attachment from the Zip file.
     *
     * @param attachment the attachment to delete
     * @throws java.io.IOException if the ZIP file could not be written
     */
    public void deleteAttachment(Attachment attachment) throws IOException {
        synchronized (synchronizer) {
            String digest = attachmentContext.getDigestFromFilename(attachment.getStorageFilename());
            // Reference counting: the count is decremented first, and the entry is removed only
            // when no user is left.
            attachmentContext.decrementUsageCount(digest);
            if (attachmentContext.isUsed(digest)) {
                // There are still other files in document with same contents,
                // so do not delete the file from Zip file yet.
                return;
            }
            File newTempZipFile = createTempZipFile();
            try (ZipInputStream in = openTempZipInputStream();
                    ZipOutputStream out = new ZipOutputStream(new FileOutputStream(newTempZipFile))) {
                out.setLevel(DEFAULT_COMPRESSION);
                byte[] copybuffer = new byte[BUFFER_SIZE];
                String filenameToDelete = attachment.getStorageFilename();
                ZipEntry entry = in.getNextEntry();
                while (entry != null) {
                    String name = entry.getName();
                    // Matching is on the exact storage name; all other entries are copied
                    // unchanged.
                    if (!filenameToDelete.equals(name)) {
                        out.putNextEntry(new ZipEntry(name));
                        copy(in, out, copybuffer);
                        out.closeEntry();
                    }
                    entry = in.getNextEntry();
                }
                out.closeEntry();
            }
            if (!tempZipFile.delete()) {
                log.fine("Could not delete temporary ZIP file after deleting attachments");
            }
            tempZipFile = newTempZipFile;
        }
    }

    /**
     * Extracts this attachment to the given local filename.
     *
     * @param attachment the attachments to extract.
     * @param targetFilename the local filename.
     * @throws java.io.IOException if a local file could not be written.
     * @throws de.fenbebex.eur.data.AttachmentMissingException if the attachment
     * is missing.
     */
    public void extractAttachment(Attachment attachment, String targetFilename) throws IOException, AttachmentMissingException {
        synchronized (synchronizer) {
            ZipFile zip;
            try {
                zip = openTempZipFile();
            } catch (TempZipFileMissingException ex) {
                // A missing temp ZIP is reported to the caller as a missing attachment.
                throw new AttachmentMissingException(attachment);
            }
            ZipEntry entry = zip.getEntry(attachment.getStorageFilename());
            if (entry == null) {
                zip.close();
                throw new AttachmentMissingException(attachment);
            }
            // An existing target file is overwritten.
            try (InputStream in = zip.getInputStream(entry);
                    FileOutputStream out = new FileOutputStream(targetFilename)) {
                copy(in, out);
            }
            zip.close();
        }
    }

    /**
     * Writes the internal Zip file to the specified local filename.
     *
     * @param filename the target filename.
     * @param createBackup if true, the old file is renamed first; if false, the
     * old file is deleted before the new file is created.
     * @throws java.io.IOException if writing the file fails.
     */
    public void writeToFile(String filename, boolean createBackup) throws IOException {
        synchronized (synchronizer) {
            File origFile = new File(filename);
            String originalFilenameCanonical = origFile.getCanonicalPath();
            // The archive is first written to "<canonical path>.new", and the existing file is
            // touched only after that copy is complete. For report.zip the copy goes to
            // report.zip.new, the old file becomes report.zip~ or is deleted, then report.zip.new
            // is renamed to report.zip.
            String tempFilename = originalFilenameCanonical + NEW_FILE_EXTENSION;
            File tempFile = new File(tempFilename);
            if (log.isLoggable(Level.FINEST)) {
                log.finest("About to write file " + filename + " as " + tempFile.getCanonicalPath());
            }
            // Delete new file (if it exists)
            if (tempFile.exists()) {
                log.finest("Deleting file as it already exists...");
                if (tempFile.delete()) {
                    log.finest("Deleted...");
                } else {
                    log.finest("Could not delete file!");
                }
            }
            // Then copy the internal Zip file to the new file
            log.finest("About to create streams...");
            try (FileInputStream in = openTempFileInputStream();
                    FileOutputStream out = new FileOutputStream(tempFilename)) {
                log.finest("Copying...");
                copy(in, out);
            }
            log.finest("Prepare to rename temp file...");
            // Create a backup (if requested) and delete the old file
            File oldFile = new File(originalFilenameCanonical);
            if (oldFile.exists()) {
                log.finest("File exists.");
                if (createBackup) {
                    log.finest("Backup requested; trying to rename old file to backup file.");
                    // Only one backup generation is kept; an existing "~" file is deleted first.
                    File fileBackup = new File(originalFilenameCanonical + "~");
                    if (fileBackup.exists()) {
                        if (!fileBackup.delete()) {
                            log.finest("Deleting the backup file failed");
                        }
                    }
                    // If the old backup could not be deleted, the previous file stays in place.
                    // The final rename may then fail where renameTo does not replace an existing
                    // file.
                    if (!fileBackup.exists()) {
                        if (!oldFile.renameTo(fileBackup)) {
                            log.finest("Renaming the previous file failed");
                        }
                    }
                } else {
                    log.finest("Backup not requested; trying to delete old file.");
                    if (!oldFile.delete()) {
                        log.finest("Deleting the backup file failed");
                    }
                }
            }
            // Rename the new file
            log.finest("Renaming temp file...");
            // On failure the complete copy is still on disk under the ".new" name.
            if (!tempFile.renameTo(new File(originalFilenameCanonical))) {
                log.finest("Renaming temp file failed...");
                throw new IOException(TextPool.getString("msgRenamingNewFileFailed"));
            }
            log.finest("Done...");
        }
    }

    /**
     * Determines whether a file is a zip file.
     *
     * @param filename the filename.
     * @return true if the file is a zip file.
     */
    public static boolean isZipFile(String filename) {
        boolean result = true;
        try {
            ZipFile zip = new ZipFile(filename);
            zip.close();
        } catch (IOException ex) {
            result = false;
        }
        return result;
    }

    /**
     * Creates a new {@code ZipInputStream} for reading the temp zip file.
     *
     * @return the ZipInputStream.
     * @throws TempZipFileMissingException if the temp ZIP file is not available
     * anymore
     */
    private ZipInputStream openTempZipInputStream() throws TempZipFileMissingException {
        return new ZipInputStream(openTempFileInputStream());
    }

    /**
     * Creates a new {@code FileInputStream} for reading the temp zip file.
     *
     * @return the FileInputStream.
     * @throws TempZipFileMissingException if the temp ZIP file is not available
     * anymore
     */
    private FileInputStream openTempFileInputStream() throws TempZipFileMissingException {
        try {
            return new FileInputStream(tempZipFile);
        } catch (FileNotFoundException ex) {
            // The FileNotFoundException is kept as the cause.
            TempZipFileMissingException exception = new TempZipFileMissingException(TextPool.getString("msgTempZipFileNotFound"));
            exception.initCause(ex);
            throw exception;
        }
    }

    /**
     * Creates a new {@code ZipFile} for the temp zip file.
     *
     * @return the ZipFile.
     * @throws TempZipFileMissingException if the temp ZIP file is not available
     * anymore
     * @throws IOException if any other I/O error occurred
     */
    private ZipFile openTempZipFile() throws TempZipFileMissingException, IOException {
        try {
            // Only FileNotFoundException is translated; other IOExceptions from opening the ZIP
            // pass through unchanged.
            return new ZipFile(tempZipFile);
        } catch (FileNotFoundException ex) {
            TempZipFileMissingException exception = new TempZipFileMissingException(TextPool.getString("msgTempZipFileNotFound"));
            exception.initCause(ex);
            throw exception;
        }
    }

    /**
     * Deletes the internal temp ZIP file.
     */
    @Override
    public void close() {
        synchronized (synchronizer) {
            // Calling close() again does nothing. The null field is also the guard thread's stop
            // signal.
            if (tempZipFile != null) {
                if (!tempZipFile.delete()) {
                    log.fine("Could not delete temporary ZIP file after closing FileContext");
                }
                tempZipFile = null;
            }
        }
    }

    /**
     * Creates a new temporary zip file in the default temp directory.
     * <strong>This temp file will be deleted when the JVM is shut down
     * properly.</strong>
     *
     * @return the temp file.
     * @throws IOException if creating the file fails.
     */
    private static File createTempZipFile() throws IOException {
        // Creates an empty file with prefix "jes" and suffix ".zip" in the default temp directory.
        File tempZipFile = File.createTempFile("jes", ".zip");
        // Covers files never deleted explicitly, such as a new temp file left behind when a
        // rewrite throws.
        tempZipFile.deleteOnExit();
        return tempZipFile;
    }

    /**
     * Copies an input stream to an output stream.
     *
     * @param in the input stream
     * @param out the output stream
     * @throws java.io.IOException on I/O errors
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] data = new byte[BUFFER_SIZE];
        copy(in, out, data);
    }

    /**
     * Copies an input stream to an output stream.
     *
     * @param in the input stream
     * @param out the output stream
     * @param data A byte array as transition buffer
     * @throws java.io.IOException on I/O errors
     */
    private static void copy(InputStream in, OutputStream out, byte[] data)
            throws IOException {
        int length = 0;
        // On a ZipInputStream, read returns -1 at the end of the current entry, so there this
        // copies exactly one entry.
        while ((length = in.read(data)) != -1) {
            out.write(data, 0, length);
        }
    }

    /**
     * Returns the digest for a file on the file system.
     *
     * @param file the file.
     * @return the digest in hexadecimal notation
     * @throws java.io.IOException on I/O errors
     */
    private static String getMessageDigest(File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        String result = getMessageDigest(in);
        in.close();
        return result;
    }

    /**
     * Returns the digest for an input stream.
     *
     * @param in the input stream.
     * @return the digest in hexadecimal notation.
     */
    private static String getMessageDigest(InputStream in) {
        // The stream is not closed here, because calculateDigests keeps reading later entries from
        // it. There, reading to -1 consumes only the current entry.
        byte[] data = new byte[BUFFER_SIZE];
        int length = 0;
        try {
            MessageDigest md = MessageDigest.getInstance(MESSAGE_DIGEST_ALGORITHM);
            while ((length = in.read(data)) != -1) {
                md.update(data, 0, length);
            }
            byte[] mb = md.digest();
            return Numbers.convertToHex(mb);
        } catch (NoSuchAlgorithmException e) {
            log.log(Level.WARNING, "ERROR: " + e.getMessage());
        } catch (IOException e) {
            LoggingManager.logException(FileContext.class, e);
        }
        // Reached when the algorithm is unavailable or reading fails; callers get null instead of
        // an exception.
        return null;
    }

    /**
     * Calculates digests of all attachments existing in the ZIP file. This is
     * typically done after opening an existing ZIP file.
     *
     * @throws java.io.IOException on I/O errors
     */
    private void calculateDigests() throws IOException {
        synchronized (synchronizer) {
            try (ZipInputStream in = openTempZipInputStream()) {
                for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                    String filename = entry.getName();
                    // data.xml is the document itself and is never counted as an attachment.
                    if (!filename.equals(XML_FILENAME)) {
                        // Get digest and store it
                        String digest = getMessageDigest(in);
                        attachmentContext.registerDigest(filename, digest);
                    }
                }
            }
        }
    }

    /**
     * Deletes all files considered as obsolete.
     *
     * @throws IOException on I/O errors
     */
    void cleanupAttachments() throws IOException {
        // Nothing is rewritten when no files are obsolete.
        Collection<String> obsoleteFiles = attachmentContext.getObsoleteFiles();
        if (!obsoleteFiles.isEmpty()) {
            File newTempZipFile = createTempZipFile();
            // Keep all files not considered as obsolete
            try (ZipInputStream in = openTempZipInputStream();
                    ZipOutputStream out = new ZipOutputStream(new FileOutputStream(newTempZipFile))) {
                out.setLevel(DEFAULT_COMPRESSION);
                byte[] copybuffer = new byte[BUFFER_SIZE];
                ZipEntry entry = in.getNextEntry();
                while (entry != null) {
                    String name = entry.getName();
                    if (!obsoleteFiles.contains(name)) {
                        out.putNextEntry(new ZipEntry(name));
                        copy(in, out, copybuffer);
                        out.closeEntry();
                    }
                    entry = in.getNextEntry();
                }
                out.closeEntry();
            }
            if (!tempZipFile.delete()) {
                log.fine("Could not delete temporary ZIP file after deleting attachments");
            }
            // The obsolete list is cleared only after the rewrite succeeded, so after an exception
            // it is still there for the next call.
            attachmentContext.clearObsoleteFiles();
            tempZipFile = newTempZipFile;
        }
    }

    void registerAttachmentUsage(Attachment attachment) {
        attachmentContext.registerAttachmentUsage(attachment);
    }
}
