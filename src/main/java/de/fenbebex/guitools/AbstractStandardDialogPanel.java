package de.fenbebex.guitools;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.JPanel;

/**
 * This class implements the empty methods of the interface
 * {@link StandardDialogPanel}.
 * 
 * Extend this class by a class whose objects will be contained by e.g.
 * {@link StandardDialog} and it suffices to override only those methods of
 * this class that are needed.
 * @see AbstractSimpleAssistantPanel
 */
public abstract class AbstractStandardDialogPanel extends JPanel implements StandardDialogPanel {
	@Override
	public Component getComponent() {
		// The panel itself is what the hosting dialog displays.
		return this;
	}

	@Override
	public String getTitle() {
		// No title by default; the host decides what to show for null.
		return null;
	}

	@Override
	public void dialogOpens() {
		// Do nothing
	}

	@Override
	public void setOkAction(Action okAction) {
		// Do nothing
	}

	@Override
	public void saveDialogData() {
		// Do nothing
	}

	@Override
	public boolean mayBeCancelled() {
		// Cancelling is allowed by default; override to veto it.
		return true;
	}

	@Override
	public void dispose() {
		// Do nothing
	}
}
