package de.fenbebex.guitools.dialogs;

import de.fenbebex.guitools.components.PushUpPanel;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * A panel that stacks other panels cut off by a glue at the bottom edge.
 * 
 *
 */
public class StandardDialogStackPanel implements StandardDialogPanel {

	private String title;	
	private final PushUpPanel pushUpPanel;
	private final JPanel contentsPanel;
	/**
	 * Order of addition is the order of display and of the forwarded callbacks.
	 */
	private final Collection<StandardDialogPanel> panels = new ArrayList<StandardDialogPanel>();
	
	public StandardDialogStackPanel() {
		this.contentsPanel = new JPanel();
		this.pushUpPanel = new PushUpPanel(this.contentsPanel);
		this.contentsPanel.setLayout(new BoxLayout(contentsPanel, BoxLayout.Y_AXIS));
	}

	public StandardDialogStackPanel(String title) {
		this();
		this.title = title;
	}
	
	/**
	 * Adds a new panel.
	 * If a new panel is added while the dialog is open, the current dialogOpens() method is not called.
	 * 
	 * @param panel
	 */
	public void addPanel(StandardDialogPanel panel) {
		this.panels.add(panel);
		// The child component goes into the box column, which the push-up panel keeps at the top.
		contentsPanel.add(panel.getComponent());	
	}
	
	/**
	 * Removes a new panel.
	 * Has no effect while the dialog is open.
	 * 
	 * @param panel
	 */
	public void removePanel(StandardDialogPanel panel) {
		this.panels.remove(panel);
		// Child panels stay out of the dialog's own list, so only this panel forwards callbacks to
		// them.
		contentsPanel.remove(panel.getComponent());	
	}

	@Override
	public void dialogOpens() {
		for (final StandardDialogPanel panel : panels) {
			panel.dialogOpens();
		}
	}

	@Override
	public void saveDialogData() {
		for (final StandardDialogPanel panel : panels) {
			panel.saveDialogData();
		}

	}

	@Override
	public JPanel getComponent() {
		return pushUpPanel;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setOkAction(Action okAction) {
		// Forwarding lets empty-input validators in child panels block the dialog's OK action.
		for (final StandardDialogPanel panel : panels) {
			panel.setOkAction(okAction);
		}
	}

	/**
	 * Child panels are not disposed here.
	 */
	@Override
	public void dispose() {
		
	}

	@Override
	public boolean mayBeCancelled() {
		for (final StandardDialogPanel panel : panels) {
			if (!panel.mayBeCancelled()) {
				return false;
			}
		}
		return true;
	}

}
