package de.fenbebex.guitools;

import java.awt.Frame;

/**
 * Standard dialog which hosts a {@link SimpleAssistantPanel}.
 * @see SimpleAssistantPanel
 */
public class AssistantPanelDialog extends StandardDialog {
	/**
	 * Create a new assistant dialog with the given panel.
	 * @param parent The Frame from which the dialog is displayed
	 * @param title The dialog's title
	 * @param panel A panel to be used
	 * @see SimpleAssistantPanel
	 */
	public AssistantPanelDialog(Frame parent, String title, SimpleAssistantPanel panel) {
		super(parent, title);

		// The assistant panel is wrapped so the standard dialog can drive it through its own panel
		// interface.
		addPanel(new SimpleAssistantPanelAdapterForStandardDialog(panel));
	}
}
