package de.fenbebex.eur.data;

/**
 * Signals that the data of an attachment cannot be found in its file context. Deliberately not an
 * IOException, so callers can tell a missing attachment from a failed read or write.
 */
public class AttachmentMissingException extends Exception {

    /**
     * Transient because Attachment need not be serializable; after deserialization this is null.
     */
    private final transient Attachment attachment;

    public AttachmentMissingException (Attachment attachment) {
        // A null attachment gives a null message instead of failing.
        super (attachment != null ? "Attachment missing: " + attachment.getFilename () : null);
        this.attachment = attachment;
    }

    public Attachment getAttachment () {
        return attachment;
    }
}
