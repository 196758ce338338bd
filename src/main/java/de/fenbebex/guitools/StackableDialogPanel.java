package de.fenbebex.guitools;

import java.awt.Component;

/**
 * An implementer of this interface can be part of a PanelStackDialog instance. By
 * doing so, it will be added to a container of all panels to be added within the
 * PanelStackDialog.
 *
 */
public interface StackableDialogPanel {
	
	/**
	 * Tells the panel to do whatever needs to be done when the dialog container
	 * is closed by clicking 'OK'.
	 */
	public void dialogDone();
	
	/**
	 * Offers the access to the component that represents the panel to be added.
	 * 
	 * @return Component to add to the dialog container.
	 */
	public Component getComponent();
	
}
