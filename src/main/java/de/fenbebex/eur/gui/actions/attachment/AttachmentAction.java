package de.fenbebex.eur.gui.actions.attachment;

import de.fenbebex.eur.data.Attachment;

import javax.swing.AbstractAction;

/**
 * Basic class for all attachment handling actions.
 *
 */
public abstract class AttachmentAction extends AbstractAction {

	/** The current attachment. */
	private Attachment attachment;

	/**
	 * Creates a new attachment action instance.
	 * 
	 * @param menuLabel
	 *            The text for the menu item.
	 * @param attachment
	 *            The attachment to handle.
	 */
	public AttachmentAction(String menuLabel, Attachment attachment) {
		// The label becomes the action's name, which Swing uses as the menu item text.
		super(menuLabel);

		// Fixed for the lifetime of the action; subclasses only read it through getAttachment().
		this.attachment = attachment;
	}

	/**
	 * Gets the attachment.
	 * 
	 * @return The attachment.
	 */
	public Attachment getAttachment() {
		return attachment;
	}

}
