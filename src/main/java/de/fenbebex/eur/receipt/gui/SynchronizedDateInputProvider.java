package de.fenbebex.eur.receipt.gui;

import java.util.Calendar;

/**
 * An interface defining that modifications to a component's date input are communicated
 * to other Objects implementing this interface, so all of them remain synchronized.
 */
public interface SynchronizedDateInputProvider {
	
	/**
	 * Sets the date in the date input to a new value.
	 * @param value the new value
	 */
	public void setDateInputValue(Calendar value);

}
