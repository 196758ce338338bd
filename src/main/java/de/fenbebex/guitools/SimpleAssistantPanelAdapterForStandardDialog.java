/*
 * Wraps a SimpleAssistantPanel so it can serve as a StandardDialogPanel, forwarding saving,
 * component, title and cancel checks to it.
 */
package de.fenbebex.guitools;

import java.awt.Component;

import javax.swing.Action;

/**
 * Damit kann ein <code>SimpleAssistantPanel</code> in einem <code>StandardDialog</code>
 * verwendet werden.
 */
public class SimpleAssistantPanelAdapterForStandardDialog implements StandardDialogPanel{
	
	private SimpleAssistantPanel panel;
	
	public SimpleAssistantPanelAdapterForStandardDialog(SimpleAssistantPanel panel) {
		this.panel = panel;
	}

	public void dialogOpens() {
	}

	public void saveDialogData() {
		this.panel.saveDialogData();
	}

	public Component getComponent() {
		return this.panel.getComponent();
	}

	public String getTitle() {
		return this.panel.getTitle();
	}

	public void setOkAction(Action okAction) {
		// The dialog's OK action is handed over as the panel's next action.
		this.panel.setNextAction(okAction);
	}

	/**
	 * Does nothing, so the wrapped panel's dispose is not called through this adapter.
	 */
	public void dispose() {
	}

	public boolean mayBeCancelled() {
		return this.panel.mayBeCancelled();
	}

}
