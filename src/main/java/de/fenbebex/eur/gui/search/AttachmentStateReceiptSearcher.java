/*
 * Lets the user choose, from a two-entry combo box, whether receipts with or without attachments
 * should match, and tests each receipt against that choice. An item listener copies the combo box
 * selection into a boolean, and selectReceipt reads only that boolean. getSearcherSettings stores
 * the boolean under its own key. putSearcherSettings reads it back and moves the combo box to the
 * matching entry. getCopy carries the selection, the boolean and the inversion flag over to a
 * fresh instance.
 */
package de.fenbebex.eur.gui.search;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.Receipt;
import de.fenbebex.xmltools.Attribute;

import java.awt.BorderLayout;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Class for selecting receipts by their attachment state: with or without attachments.
 */
@Searcher(
		index = 11,
		attribute = "attachmentstate"
)
public class AttachmentStateReceiptSearcher extends AbstractReceiptSearcher {
	/**
	 * Key of the boolean in the settings map; it is separate from the "attachmentstate" value
	 * given in the annotation.
	 */
	private static final String ATTRIBUTE_ATTACHMENT_STATE = "hasattachment";
	/**
	 * Combo box indices; the entries of the "SEARCH_RELATION_ATTACHMENTSTATE" text array must come
	 * in this order, so index 0 means without and index 1 means with attachments.
	 */
	private static final int ASKING_FOR_RECEIPTS_WITHOUT_ATTACHMENTS = 0;
	private static final int ASKING_FOR_RECEIPTS_WITH_ATTACHMENTS = 1;
	private JComboBox<String> desiredState;
	
	/**
	 * true means this predicate currently looks for receipts that have attachments,
	 * false means it is currently looking for receipts without attachments.
	 */
	private boolean askingForReceiptsWithAttachments;
	
	/**
	 * Components are built before the listener is attached, because connectListeners needs the
	 * combo box.
	 */
	public AttachmentStateReceiptSearcher(DataCenter dataCenter) {
		super(dataCenter);
		createComponentTree();
		connectListeners();
	}
	
	private void createComponentTree() {
		// The combo box starts on its first entry (index 0, without attachments), which agrees
		// with the boolean's default of false.
		desiredState = new JComboBox<>(TextPool.getArray("SEARCH_RELATION_ATTACHMENTSTATE"));
		JPanel componentsPanel = new JPanel(new BorderLayout(10, 0));
		componentsPanel.add("West", new JLabel(TextPool.getString("labelSearchAre")));
		componentsPanel.add("East", desiredState);
		setLayout(new BorderLayout());
		add("West", componentsPanel);
		add("Center", Box.createHorizontalGlue());
	}
	
	private void connectListeners() {
		// Every item event recomputes the boolean from the current index, so it follows the combo
		// box; for example, choosing index 1 sets it to true.
		desiredState.addItemListener(e -> 
				askingForReceiptsWithAttachments = desiredState.getSelectedIndex() == ASKING_FOR_RECEIPTS_WITH_ATTACHMENTS
		);
	}
	
	@Override
	public boolean selectReceipt(Receipt r) {
		// A receipt that is not an AbstractReceipt never matches, whatever state is asked for;
		// inversion is applied later by the caller.
		if(r instanceof AbstractReceipt) {
			AbstractReceipt ar = (AbstractReceipt) r;
			return ar.hasAttachments() == askingForReceiptsWithAttachments;
		} else
			return false;
	}
	
	@Override
	public String getDescription(LocalizationManager localizationManager) {
		return super.getDescription(localizationManager) + TextPool.getString("labelSearchAttachments") + " " + TextPool.getString("labelSearchAre") + " " + desiredState.getSelectedItem().toString();
	}
	
	@Override
	public AbstractReceiptSearcher getCopy() {
		AttachmentStateReceiptSearcher result = new AttachmentStateReceiptSearcher(getDataCenter());
		// Setting the index fires the listener only when the index changes, so the boolean is also
		// copied explicitly on the next line.
		result.desiredState.setSelectedIndex(desiredState.getSelectedIndex());
		result.askingForReceiptsWithAttachments = askingForReceiptsWithAttachments;
		result.setInverted(isInverted());
		return result;
	}
	
	@Override
	public Map<String, String> getSearcherSettings() {
		Map<String, String> result = super.getSearcherSettings();
		result.put(ATTRIBUTE_ATTACHMENT_STATE, Boolean.toString(askingForReceiptsWithAttachments));
		return result;
	}

	@Override
	void putSearcherSettings(Map<String, String> attributes) {
		// Settings without the expected type attribute are ignored, and the current state stays as
		// it is.
		if(!hasCorrectTypeAttribute(attributes))
			return;
		
		String state = attributes.get(ATTRIBUTE_ATTACHMENT_STATE);
		if(state != null) {
			askingForReceiptsWithAttachments = Attribute.getBooleanValue(state);
			// The combo box is moved to the index matching the loaded value; its listener then
			// derives the same boolean again.
			if(askingForReceiptsWithAttachments)
				desiredState.setSelectedIndex(ASKING_FOR_RECEIPTS_WITH_ATTACHMENTS);
			else
				desiredState.setSelectedIndex(ASKING_FOR_RECEIPTS_WITHOUT_ATTACHMENTS);
		}
	}
}
