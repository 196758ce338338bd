package de.fenbebex.guitools.dialogs;

import java.awt.Component;

import javax.swing.Action;

/**
 * A single panel to be displayed in a standard dialogs panel.
 *
 */
public interface StandardDialogPanel {
	
	/**
	 * Default ignores the owner; panels needing the dialog override both this and getFrame.
	 */
	default void setFrame(StandardDialog owner) { 
		
	}
	
	default StandardDialog getFrame() {
		return null;
	}

	/**
	 * The dialog fires this once the dialog has been created to allow a late arrangement of elements.
	 */
	default void setupPanel() {
		// do nothing from scratch
	}
	
	/**
	 * The dialog fires this method, whenever it is opened.
	 */
	void dialogOpens();
	
	/**
	 * The dialog fires this method when the user presses the ok button.
	 */
	void saveDialogData();
	
	/**
	 * @return the GUI component of this panel
	 */
	Component getComponent();
	
	/**
	 * @return the panel title
	 */
	String getTitle();

	/**
	 * Panels with input may adjust defaults (like blocking invalid inputs). 
	 * @param okAction
	 */
	void setOkAction(Action okAction);
	
	/**
	 * Only called in situations like handling of a window close event. 
	 * @return true if dialog may be cancelled, false if cancel operation is to be blocked
	 */
	boolean mayBeCancelled();
	
	/**
	 * Finally remove references and clean up of neccessary.
	 */
	void dispose();
	
	/**
	 * @return true if input is valid, false otherwise
	 */
	default boolean inputValid() {
		return true;
	}

}
