package de.fenbebex.guitools.menus;

/**
 * Interface to put in to listen to look & feel changes made by users via GUI
 * 
 */
public interface LookAndFeelListener {
	/**
	 * Gets called when a user selected a different look & feel. Will receive the changed look & feel's class name
	 * as parameter
	 * 
	 * @param className
	 */
	public void lafHasChanged( String className );
}
