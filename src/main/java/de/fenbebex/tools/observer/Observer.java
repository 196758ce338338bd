/*
 * Declares one callback, update, receiving an Observable and an arbitrary argument object.
 */
package de.fenbebex.tools.observer;

public interface Observer {
	
	void update(Observable o, Object arg);

}
