package de.fenbebex.eur.data;

import java.io.IOException;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public interface Attachment extends Comparable<Attachment>
{
    /**
     * XML tag for attachment data.
     */
    public static final String XML_ATTACHMENT_ATTACHMENT = "attachment";

    /**
     * XML attribute for attachment checksum.
     */
    public static final String XML_ATTACHMENT_ATTR_CHECKSUM = "checksum";

    /**
     * XML attribute for attachment original file name.
     */
    public static final String XML_ATTACHMENT_ATTR_FILENAME = "filename";

    /**
     * XML attribute for attachment file name used when putting it into the EUR zip-file.
     */
    public static final String XML_ATTACHMENT_ATTR_FILENAME_IN_STORAGE = "storagename";

    /**
     * Returns the original file name of the attachment.
     *
     * @return  The original file name.
     */
    public String getFilename();

    /**
     * Returns the file name used for the attachment in the zip file. It should be unique for the zip
     * file.
     *
     * @return  The filename used for the attachment in the zip file.
     */
    public String getStorageFilename();

    /**
     * Used by {@link AttachmentContext} to remove multiple copies of identical files from the accounting
     * system.
     *
     * @param filename  The new file name for the attachment inside the EUR zip file.
     */
    public void setStorageFilename(String filename);

    /**
     * Returns the checksum that was stored for the attachment when the attachment object was created.
     *
     * @return  The stored checksum.
     */
    public String getOriginalChecksum();

    /**
     * Calculates the current checksum for the attachment. This can be used to make sure that the file data
     * has not been changed since the attachment has been added to the accounting system.
     *
     * @param context    The file context to use. This may come into play when an {@link AttachmentInZip attachment in zip format}
     *                   needs to be extracted into a temporary file.
     *
     * @return  The checksum. This can be used to check whether the file has changed since it has been added to the
     * accounting system.
     */
    public String getCurrentChecksum(FileContext context);

    /**
     * Saves the attachment file to the internally stored path using the current file name.
     *
     * @param   context     The file context to use. This may come into play when an {@link AttachmentInZip attachment in zip format}
     *                      needs to be extracted into a temporary file.
     * @throws   IOException    Usually thrown if there is a problem with the path.
     * @throws   AttachmentMissingException   In case the attachment data cannot be found inside some {@link FileContext context}.
     */
    public void save(FileContext context) throws IOException, AttachmentMissingException;

    /**
     * Saves the attachment file under the given file name.
     *
     * @param context   The file context to use.
     * @param filename  The file name to save the attachment to.
     * @throws IOException  Usually thrown if there is a problem with the path.
     * @throws AttachmentMissingException   In case the attachment data cannot be found inside the context.
     */
    public void saveAs(FileContext context, String filename) throws IOException, AttachmentMissingException;

    /**
     * Writes the attachment data as an XML element.
     *
     * @param writer    The stream writer to use.
     *
     * @throws XMLStreamException   Thrown in case of problems with the XML writer.
     */
    public void writeToXML(XMLStreamWriter writer) throws XMLStreamException;

    /**
     * Orders attachments by original file name, ignoring case, so "A.pdf" and "a.pdf" compare as
     * equal; a null name throws.
     */
    @Override
    default int compareTo(Attachment o)
    {
        return String.CASE_INSENSITIVE_ORDER.compare(this.getFilename(), o.getFilename());
    }
}
