package de.fenbebex.eur.data;

import de.fenbebex.tools.LoggingManager;
import de.fenbebex.tools.Numbers;
import de.fenbebex.xmltools.XmlTools;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * An attachment whose data lives in the EUR zip file. The checksum has the form "TYPE:hex", and
 * getCurrentChecksum reuses TYPE as the digest algorithm.
 */
public class AttachmentInZip implements Attachment
{
    private final static Logger log = Logger.getLogger(AttachmentInZip.class.getName());

    public static final String NO_DIGEST = "NONE";

    private static final String FILE_SEPARATOR = System.getProperty("file.separator");
    private static final String HASH_SHA1 = "SHA1";
    private static final String HASH_MD5 = "MD5";

    private final String filename;
    private String filenameInZip;
    private String checksum;
    private String digestType;

    /**
     * Creates a new attachment instance for a file. This constructor should be used when a new file is used as
     * attachment, e.g. when a new attachment file is read into the accounting software.
     *
     * @param filename  The file name where the file is located.
     *
     * @throws IOException  If there is trouble reading the file to calculate the digest.
     */
    public AttachmentInZip(final String filename, final String filenameInZip) throws IOException
    {
        // extract the file name from the full path
        this.filename = filename.substring(filename.lastIndexOf(FILE_SEPARATOR) + 1);
        this.filenameInZip = filenameInZip;

        MessageDigest digest = null;
        try
        {
            // SHA1 is preferred; MD5 is tried only when SHA1 is unavailable.
            digest = MessageDigest.getInstance(HASH_SHA1);
            digestType = HASH_SHA1;
        }
        catch (NoSuchAlgorithmException e)
        {
            LoggingManager.logException(getClass(), e);
        }

        if (digest == null)
        {
            try
            {
                digest = MessageDigest.getInstance(HASH_MD5);
                digestType = HASH_MD5;
            }
            catch (NoSuchAlgorithmException e)
            {
                LoggingManager.logException(getClass(), e);
            }
        }

        if (digest != null)
        {
            FileInputStream fis = new FileInputStream(filename);
            BufferedInputStream bis = new BufferedInputStream(fis);
            DigestInputStream dis = new DigestInputStream(bis, digest);

            // consume all data from the stream
            while (dis.read() != -1);

            // complete the digest
            byte[] hash = digest.digest();

            // close all streams
            dis.close();
            bis.close();
            fis.close();

            checksum = digestType + ":" + Numbers.convertToHex(hash);
        }
        else
        {
            // With no algorithm available the checksum is empty and the type is NO_DIGEST, so a
            // later check cannot rebuild a digest.
            checksum = "";
            digestType = NO_DIGEST;
        }
    }

    /**
     * Creates a new attachment instance for a file that is located inside a zip file.
     *
     * @param filename      The file name of the attachment.
     * @param filenameInZip The file name of the attachment as it is located in the EUR zip file.
     * @param checksum      The checksum of the attachment. This is the checksum that was calculated when the file was
     *                      added to the accounting system.
     */
    public AttachmentInZip(final String filename, final String filenameInZip, final String checksum)
    {
        this.filename = filename;
        this.filenameInZip = filenameInZip;
        this.checksum = checksum;

        // The type is the text before the first colon; a missing or leading colon gives NO_DIGEST.
        // For example, "MD5:ab12" gives "MD5".
        if (checksum != null && checksum.indexOf(":") > 0)
            this.digestType = checksum.substring(0, checksum.indexOf(":"));
        else
            this.digestType = NO_DIGEST;
    }

    @Override
    public String getFilename()
    {
        return filename;
    }

    @Override
    public String getStorageFilename()
    {
        return filenameInZip;
    }

    @Override
    public void setStorageFilename(String filename)
    {
        this.filenameInZip = filename;
    }

    @Override
    public String getOriginalChecksum()
    {
        return checksum;
    }

    @Override
    public String getCurrentChecksum(FileContext context)
    {
        boolean loggerIsLoggingFine = log.isLoggable(Level.FINE);

        if (loggerIsLoggingFine)
            log.fine("About to calculate checksum for " + filenameInZip);

        MessageDigest digest = null;

        try
        {
            // NO_DIGEST is not an algorithm name, so attachments without a stored type end up in
            // the catch and return NO_DIGEST.
            digest = MessageDigest.getInstance(digestType);
        }
        catch (NoSuchAlgorithmException e)
        {
            if (loggerIsLoggingFine)
                log.fine("Digest type " + digestType + " not available. Exit.");
            return NO_DIGEST; // we do not know how to read this type of hashed file
        }

        if (digest != null)
        {
            File tempFile = null;

            try
            {
                // extract the attachment into a temporary file to calculate the digest from it
                log.fine("Creating temporary file");
                // The original extension is kept on the temp file; with no dot the suffix is null,
                // and createTempFile then uses ".tmp".
                int extensionStart = filename.lastIndexOf(".");
                String suffix = extensionStart >= 0 ? filename.substring(extensionStart) : null;
                tempFile = File.createTempFile("attachment", suffix);
                log.fine("Extracting from ZIP to temporary file");
                this.saveAs(context, tempFile.getAbsolutePath());
                log.fine("Done. Now calculating digest.");
            }
            catch (IOException | AttachmentMissingException e)
            {
                LoggingManager.logException(getClass(), e);
                return NO_DIGEST;
            }

            // Reads in 4096-byte blocks; only the bytes actually read are added to the digest.
            try (BufferedInputStream buffer = new BufferedInputStream(new FileInputStream(tempFile)))
            {
                byte[] bytes = new byte[4096];
                int read;
                while ((read = buffer.read(bytes, 0, bytes.length)) != -1)
                {
                    digest.update(bytes, 0, read);
                }

                byte[] hash = digest.digest();
                String result = digestType + ":" + Numbers.convertToHex(hash);
                if (loggerIsLoggingFine)
                    log.fine("Done. Result = " + result);
                return result;
            }
            catch (Exception e)
            {
                LoggingManager.logException(getClass(), e);
            }
            finally
            {
                // The temp file is deleted on every path after it was created, including after a
                // failed read.
                if (tempFile != null)
                {
                    if (! tempFile.delete())
                        log.fine("Could not delete temporary file");
                }
            }
        }

        // Reached only when reading the temp file failed.
        return NO_DIGEST;
    }

    @Override
    public void save(FileContext context) throws IOException, AttachmentMissingException
    {
        // Extracts using the original file name only, not a full path.
        this.saveAs(context, this.filename);
    }

    @Override
    public void saveAs(FileContext context, String filename) throws IOException, AttachmentMissingException
    {
        context.extractAttachment(this, filename);
    }

    @Override
    public void writeToXML(XMLStreamWriter writer) throws XMLStreamException
    {
        log.fine("Creating attachment tag...");

        writer.writeEmptyElement(XML_ATTACHMENT_ATTACHMENT);
        // The original checksum is written, not a recomputed one, so a changed file keeps its
        // stored checksum.
        writer.writeAttribute(XML_ATTACHMENT_ATTR_CHECKSUM, checksum);
        writer.writeAttribute(XML_ATTACHMENT_ATTR_FILENAME, filename);
        writer.writeAttribute(XML_ATTACHMENT_ATTR_FILENAME_IN_STORAGE, filenameInZip);

        log.fine("Attachment tag done.");
    }

    /**
     * Reads the attachment data from the XML input stream for attachments stored in a zip file.
     *
     * @param reader    The input stream to use. Precondition is that the parser is currently at the attachment
     *                  start element.
     *
     * @return  The attachment data from the XML input stream or <code>null</code> if the data is missing or incomplete.
     *
     * @throws XMLStreamException   Usually thrown if there is a problem with the XML parser.
     */
    public static AttachmentInZip readFromXml(XMLStreamReader reader) throws XMLStreamException
    {
        log.fine("Reading attachment tag...");

        final String filename;
        final String filenameInZip;
        final String checksum;

        // can only read data from an attachment start element that has attributes
        if (! XmlTools.isStartElement(reader, XML_ATTACHMENT_ATTACHMENT) || reader.getAttributeCount() == 0)
        {
            log.fine("Attributes missing. Quit.");
            return null;
        }

        Map<String,String> atts = XmlTools.getAttributes(reader);

        filename = atts.get(XML_ATTACHMENT_ATTR_FILENAME);
        filenameInZip = atts.get(XML_ATTACHMENT_ATTR_FILENAME_IN_STORAGE);
        checksum = atts.get(XML_ATTACHMENT_ATTR_CHECKSUM);

        // All three attributes are required; if any is missing, null is returned rather than a
        // partial attachment.
        if (filename != null && filenameInZip != null && checksum != null)
        {
            log.fine("Attachment info found. Creating instance.");
            return new AttachmentInZip(filename, filenameInZip, checksum);
        }
        else
        {
            log.fine("Attachment info incomplete. Returning null.");
            return null;
        }
    }
}
