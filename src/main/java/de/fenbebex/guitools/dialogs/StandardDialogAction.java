/*
 * An abstract Swing action that opens a new modal StandardDialog each time it fires. Subclasses
 * supply the title, either a single panel or a list of panels, an optional cancel strategy and,
 * required, processResult. processResult runs only if the dialog was not cancelled, and the dialog
 * is disposed in both cases.
 */
package de.fenbebex.guitools.dialogs;

import de.fenbebex.guitools.AbstractToolbarAction;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JFrame;

/**
 * An action that launches a standard dialog on demand.
 * 
 *
 */
public abstract class StandardDialogAction extends AbstractToolbarAction {
	
	private final JFrame parent;
	private String dialogTitle;
	/**
	 * The default is the stacked arrangement; it is applied to every dialog this action opens.
	 */
	private StandardDialog.Arrangement arrangement = StandardDialog.Arrangement.ARRANGE_STACKED;

	public StandardDialogAction(String actionTitle, JFrame parent) {
		// The casts select the superclass constructor that takes Icon arguments, here with no
		// icons.
		super((String)actionTitle, (Icon)null, (Icon)null);
		// Swing buttons show SHORT_DESCRIPTION as the tooltip; "Name" is the key behind
		// Action.NAME, so the tooltip repeats the action title.
		this.putValue(SHORT_DESCRIPTION, this.getValue("Name"));
		this.parent = parent;
	}
	
	public StandardDialogAction(String actionTitle, JFrame parent, String dialogTitle) {
		this(actionTitle, parent);
		this.dialogTitle = dialogTitle;
	}
	
	public StandardDialogAction(String actionTitle, String resourceIconSmall, String resourceIconLarge, JFrame parent) {
		super(actionTitle, resourceIconSmall, resourceIconLarge);
		this.putValue(SHORT_DESCRIPTION, this.getValue("Name"));
		this.parent = parent;
	}
	
	public StandardDialogAction(String actionTitle, Icon resourceIconSmall, Icon resourceIconLarge, JFrame parent) {
		super(actionTitle, resourceIconSmall, resourceIconLarge);
		this.putValue(SHORT_DESCRIPTION, this.getValue("Name"));
		this.parent = parent;
	}
	
	public StandardDialogAction(String actionTitle, String resourceIconSmall, String resourceIconLarge, JFrame parent, String dialogTitle) {
		this(actionTitle, resourceIconSmall, resourceIconLarge, parent);
		this.dialogTitle = dialogTitle;
	}
	
	public StandardDialogAction(String actionTitle, Icon resourceIconSmall, Icon resourceIconLarge, JFrame parent, String dialogTitle) {
		this(actionTitle, resourceIconSmall, resourceIconLarge, parent);
		this.dialogTitle = dialogTitle;
	}

	public void setArrangement(StandardDialog.Arrangement arrangement) {
		// Null is ignored, which keeps the previous arrangement.
		if (arrangement != null) 
			this.arrangement = arrangement;
	}
	
	public JFrame getParent() {
		return parent;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		String dialogTitle = getDialogTitle();
		// A null title becomes an empty string before it reaches the dialog.
		if (dialogTitle == null) {
			dialogTitle = "";
		}
		List<StandardDialogPanel> panels = getPanels();
		StandardDialogPanel panel = getPanel();
		// A non-null single panel takes precedence and is wrapped in a one-element list; otherwise
		// getPanels is used.
		if (panel != null) {
			panels = new ArrayList<StandardDialogPanel>(1);
			panels.add(panel);
		} else {
			panels = getPanels();
		}
		// If neither hook provides panels, the action does nothing.
		if (panels == null) {
			return;
		}
		StandardDialog dialog = new StandardDialog(parent, dialogTitle, panels);
		DialogCancelStrategy cancelStrategy = getDialogCancelStrategy(panels);
		if (cancelStrategy != null) {
			dialog.setCancelStrategy(cancelStrategy);
		}
		dialog.setArrangement(arrangement);
		// This blocks until the modal dialog is hidden.
		dialog.setVisible(true);
		// On cancel, the dialog and its panels are disposed without calling processResult.
		if (dialog.isCancelled()) {
			dialog.dispose();
			return;
		}
		// Results are processed before dispose, while the panels still hold their saved data.
		processResult(panels);
		dialog.dispose();		
	}

	/**
	 * To be overwritten by subclasses.
	 * 
	 * @return the dialog title
	 */
	protected String getDialogTitle() {
		return dialogTitle;
	}
	
	/**
	 * To be overwritten by subclasses with single-panel dialogs.
	 * 
	 * @return a single-panel
	 */
	protected StandardDialogPanel getPanel() {
		return null;
	}

	/**
	 * To be overwritten by subclasses with multi-panel dialogs.
	 * 
	 * @return a list of panels
	 */
	protected List<StandardDialogPanel> getPanels() {
		return null;
	}
	
	/**
	 * To be overwritten by subclasses.
	 * 
	 * @param panels
	 */
	protected DialogCancelStrategy getDialogCancelStrategy(List<StandardDialogPanel> panels) {
		return null;
	}

	/**
	 * To be overwritten by subclasses.
	 * 
	 * @param panels
	 */
	protected abstract void processResult(List<StandardDialogPanel> panels);

}
