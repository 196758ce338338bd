package de.fenbebex.eur.gui.actions.attachment;

import de.fenbebex.eur.data.Attachment;

import java.util.List;

/**
 * Interface for handling attachments.
 *
 */
public interface AttachmentContainer {

	/**
	 * Gets all attachments contained in the container.
	 * 
	 * @return The attachments.
	 */
	public List<Attachment> getAttachments();

	/**
	 * Adds a new attachment to the container.
	 * 
	 * <b>Note: </b>This interface is for maintaining the list only. It will
	 * not add the file to the file system.
	 * 
	 * @param attachment
	 *            The attachment to add.
	 */
	public void addAttachment(Attachment attachment);
	
	/**
	 * Deletes an attachment from the container.
	 * 
	 * <b>Note: </b>This interface is for maintaining the lists only. It will
	 * not delete the file from the file system.
	 * 
	 * @param attachment
	 *            The attachment to delete.
	 */
	public void deleteAttachment(Attachment attachment);

}
