/*
 * Declares read, add and delete access to an object's list of attachments.
 */
package de.fenbebex.eur.receipt;

import de.fenbebex.eur.data.Attachment;

import java.util.List;

public interface AttachmentContainer {
	public List<Attachment> getAttachments();
	public void addAttachment(Attachment attachment);
	public void deleteAttachment(Attachment attachment);
}
