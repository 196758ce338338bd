package de.fenbebex.guitools;

import java.awt.Component;

import javax.swing.Action;

/**
 * A component in a StandardDialog.
 * 
 */
public interface StandardDialogPanel
{
	/**
	 * This method is called when the dialog opens. The component should now reflect 
	 * the data currently in the software system.
	 */
    void dialogOpens();

	/**
	 * This method is called when the OK button of the StandardDialog is pressed.
	 * The component should now save the changes of the user and store them in the software system.
	 */
    void saveDialogData();

	/**
	 * Gives access to the panel's top component. The parent StandardDialog will
	 * add this component to itself.
	 * @return the component
	 */
    Component getComponent();

    /** Returns the title for this panel or null if no such title exists (e.g., for container panels).
     * @return the title
     */
    String getTitle();
    
    /**
     * Stores the OK action of the surrounding windows in this object so that it can
     * be used at a suitable time (e.g., when an ENTER key is entered). 
     * @param okAction the OK action
     */
    void setOkAction( Action okAction );
    
    /**
     * A StandardDialog calls this method to determine whether closing it
     * is allowed (otherwise there may be unsaved data).
     * This must be true to allow closing the StandardDialog.
     * @return true if the StandardDialog may be closed
     */
    boolean mayBeCancelled();
    
    /**
     * When a StandardDialog is disposed, this method is called on all its panels so that
     * they can be freed from possible circular references.
     */
    void dispose();
}
