package de.fenbebex.guitools;

import javax.swing.Action;
import javax.swing.JPanel;

/**
 * An easy to use abstract implementation of
 * {@link SimpleAssistantPanel}.
 * 
 * @see AbstractStandardDialogPanel
 */
public abstract class AbstractSimpleAssistantPanel extends JPanel implements SimpleAssistantPanel {
	@Override
	public void setNextAction(Action okAction) {
		// Do nothing
	}

	@Override
	public void panelNowShowing(boolean isNowShowing) {
		// Do nothing
	}

	@Override
	public void setFinished(boolean finished) {
		// Do nothing
	}

	@Override
	public boolean isFinished() {
		// Reports unfinished by default, so a subclass must override this for the assistant to
		// treat the panel as done.
		return false;
	}

	@Override
	public void saveDialogData() {
		// Do nothing
	}

	@Override
	public String getTitle() {
		return null;
	}

	@Override
	public JPanel getComponent() {
		// The panel itself is the component shown, so subclasses only need to add their own
		// children.
		return this;
	}

	@Override
	public String getInformationText() {
		return null;
	}

	@Override
	public boolean mayBeCancelled() {
		// Cancelling is allowed by default; override to block it while input is incomplete.
		return true;
	}

	@Override
	public void dispose() {
		// Do nothing
	}
}
